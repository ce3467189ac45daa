/*
 * Tracks per-account play time, play counts, coin flows and install counters, persists them to a
 * per-account stat file, and mirrors the totals into numbered attributes through
 * AttributePersistence. total is the live record. daily, weekly and monthly are copies of it,
 * taken when total.date enters a new day, week or month. stat is a copy taken when an account is
 * loaded and again when it is left. setAccount loads state first; startSession and endSession
 * bracket foreground time, and addElapsed credits seconds only while resumed.
 */
package com.norratro.utils.service;

import com.norratro.config.RuntimeConstants;
import com.norratro.utils.android.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;

final class UsageStats
{
    /**
     * Name of the current account, which also names the stat file and the install-count file; null
     * means no account is loaded.
     */
    private static String accountKey = null;
    
    private static final StatsRecord total = new StatsRecord();

    private static final StatsRecord stat = new StatsRecord();

    private static final StatsRecord daily = new StatsRecord();

    private static final StatsRecord weekly = new StatsRecord();

    private static final StatsRecord monthly = new StatsRecord();

    private static long sessionMillis = 0;
    
    /**
     * Start of the open session, or zero when none is open.
     */
    private static long sessionStart = 0;
    
    /**
     * Whether time since total.date is credited as play time by addElapsed.
     */
    private static boolean resumed = false;
   
    /**
     * Leaves the calendar unchanged, so period indexes follow the default zone of
     * Calendar.getInstance().
     */
    private static void normalize(Calendar c)
    {
        // Does nothing.
    }

    private static long countDays(long i)
    {
        final Calendar b = Calendar.getInstance();
        b.setTimeInMillis(i);
        UsageStats.normalize(b);
        // 366 slots per year keep every day index distinct, so day 32 of year Y maps to Y*366+31.
        // Only equality is compared, so the unused slot in short years does not matter.
        return b.get(Calendar.YEAR) * 366 + b.get(Calendar.DAY_OF_YEAR) - 1;
    }

    private static long countWeeks(long i)
    {
        final Calendar b = Calendar.getInstance();
        b.setTimeInMillis(i);
        UsageStats.normalize(b);
        // WEEK_OF_YEAR never exceeds 53, so 54 slots per year keep the indexes distinct; week 1 of
        // year Y gives Y*54.
        return b.get(Calendar.YEAR) * 54 + b.get(Calendar.WEEK_OF_YEAR) - 1;
    }

    private static long countMonths(long i)
    {
        final Calendar b = Calendar.getInstance();
        b.setTimeInMillis(i);
        UsageStats.normalize(b);
        // MONTH is zero-based, so months stay consecutive across a year end: the last month of Y
        // is Y*12+11 and the first month of Y+1 is Y*12+12.
        return b.get(Calendar.YEAR) * 12 + b.get(Calendar.MONTH);
    }

    static void startSession(boolean resume)
    {
        // The last recorded time becomes the session start. refresh then credits time under the
        // previous resumed flag and saves, and only after that is the new flag applied.
        UsageStats.sessionStart = UsageStats.total.date;
        UsageStats.refresh(false, true);
        UsageStats.resumed = resume;
    }

    static void endSession(boolean resume)
    {
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        // Zero means no session is open, so a repeated endSession adds nothing to sessionMillis.
        if (UsageStats.sessionStart != 0)
        {
            UsageStats.sessionMillis += currentTime - UsageStats.sessionStart;
            UsageStats.sessionStart = 0;
        }
        // Credits seconds under the old resumed flag before it is replaced; refresh then saves
        // immediately.
        UsageStats.addElapsed();
        UsageStats.total.date = currentTime;
        UsageStats.resumed = resume;
        UsageStats.refresh(false, true);
    }

    static void addElapsed()
    {
        final long currentTime = Calendar.getInstance().getTimeInMillis();
        // Time is credited only when resumed and a previous date exists. total.date always moves
        // to now, so the same interval is never counted twice. For example, 10,500 ms elapsed
        // credits 10 seconds, and the 500 ms remainder is dropped.
        if (UsageStats.total.date != 0 && UsageStats.resumed)
        {
            UsageStats.addPlaySeconds((int) ((currentTime - UsageStats.total.date) / 1000));
        }
        UsageStats.total.date = currentTime;
    }

    static void addPlaySeconds(int delta)
    {
        // Zero or negative deltas, such as after the clock is set back, are ignored.
        if (delta > 0)
        {
            UsageStats.total.playTime += delta;
            // Pushes the new total under the id that load registers as PlayTime.
            AttributePersistence.setAttributeInt(32768,
                    AttributeType.SECOND, UsageStats.total.playTime);
        }
    }

    static void setAccount(String name)
    {
        if (UsageStats.accountKey != null)
        {
            // Leaving an account, or passing null, forces stat to be archived and a save under the
            // old account before the switch.
            if (name == null || !UsageStats.accountKey.equals(name))
            {
                UsageStats.refresh(true, true);
            }
            else
            {
                // For the same account, only a refresh runs, which saves just when a period
                // boundary was crossed.
                UsageStats.refresh(false, false);
                return;
            }
        }

        // Replace accounts and load the values
        UsageStats.accountKey = name;
        // Session bookkeeping does not carry over between accounts.
        UsageStats.sessionMillis = UsageStats.sessionStart = 0;
        if (UsageStats.accountKey != null)
        {
            UsageStats.load();
            // stat starts as a copy of the freshly loaded total.
            UsageStats.stat.copyFrom(UsageStats.total);
            UsageStats.refresh(false, false);
        }
    }
    
    static void recordPlay() {
        UsageStats.total.playCount += 1 ;
        AttributePersistence.setAttributeInt(32769, AttributeType.COUNT, UsageStats.total.playCount); 
    }
    
    static void recordPlayDay() {
        UsageStats.total.playDay += 1 ;
        AttributePersistence.setAttributeInt(32772, AttributeType.COUNT, UsageStats.total.playDay);
    }
    
    static void recordCoinSpent(int coins) {
        // Non-positive amounts are ignored. Each positive call counts one item purchase and
        // credits elapsed time.
        if( coins > 0 ) {
            UsageStats.total.coinConsumption += coins ;
            UsageStats.total.purchaseItemCount += 1;
            AttributePersistence.setAttributeInt(32770, AttributeType.COUNT, UsageStats.total.coinConsumption);
            
            addElapsed();
        }
    }
    
    static void recordCoinEarned(int coins) {
        // Unlike recordCoinSpent, the amount is not checked, so the purchase count rises on every
        // call.
        UsageStats.total.purchaseGCoinCount += 1;
        UsageStats.total.coinRevenue += coins ;
        AttributePersistence.setAttributeInt(32771, AttributeType.COUNT, UsageStats.total.coinRevenue);
    
        addElapsed();
    }
    
    static void updateInstallDay() {
        // The first call anchors installDate to total.date and sets installDay to 0.
        if ( UsageStats.total.installDate == 0 ) {
            // 初回
            UsageStats.total.installDate = UsageStats.total.date ;
            UsageStats.total.installDay = 0 ;
        } else {
            // Dividing by 86,400,000 ms gives whole days, so 302,400,000 ms (3.5 days) gives
            // installDay 3.
            long diffDate = UsageStats.total.date - UsageStats.total.installDate ;
            // A date earlier than the anchor clears installDate, so the next call re-anchors to
            // the then-current date and the count starts again from 0.
            if ( diffDate < 0 ) {
                // 時間が戻された
                UsageStats.total.installDate = 0 ;
            } else {
                // インストール日からの経過日数
                UsageStats.total.installDay = (int) ( diffDate / (long)(24*60*60*1000) );
                // The attribute is pushed only in this branch; the first-call branch leaves it as
                // load set it.
                AttributePersistence.setAttributeInt(32773, AttributeType.COUNT, UsageStats.total.installDay);
            }
        }
    }

    private static void refresh(boolean sync, boolean immediate)
    {
        // Moves total.date to now first, so the period comparisons below use the current time.
        UsageStats.addElapsed();
        // sync or immediate forces a save even when no period boundary is crossed.
        boolean changed = sync || immediate;

        // A daily snapshot that was never filled (date 0) is set up without counting a play day.
        // The install day is updated before total is copied into daily, so the snapshot carries
        // the new value.
        if ( UsageStats.countDays(UsageStats.daily.date) != UsageStats.countDays(UsageStats.total.date))
        {
            
            // 日時跨をまたいだらプレイ日数をカウント
            if (UsageStats.daily.date != 0) 
            {
                UsageStats.recordPlayDay();
            }
            
            UsageStats.updateInstallDay();
            UsageStats.total.archive("daily", UsageStats.daily);
            changed = true;
        }
        if ( UsageStats.countWeeks(UsageStats.weekly.date) != UsageStats.countWeeks(UsageStats.total.date))
        {
            UsageStats.total.archive("weekly", UsageStats.weekly);
            changed = true;
        }
        if ( UsageStats.countMonths(UsageStats.monthly.date) != UsageStats.countMonths(UsageStats.total.date))
        {
            UsageStats.total.archive("monthly", UsageStats.monthly);
            changed = true;
        }
        // Only a sync copies total into stat, firing the stat event when stat already had data.
        if (sync)
        {
            UsageStats.total.archive("stat", UsageStats.stat);
        }
        if (changed)
        {
            save();
        }
    }

    static void save()
    {
        try
        {
            // The file name comes from the account key, and a null stream skips the write.
            FileOutputStream os = AnalyticsHub.openAttributeOutput("stat." + UsageStats.accountKey);
            if (os != null)
            {
                final ObjectOutputStream op = new ObjectOutputStream(os);
                // The write order of total, daily, weekly, monthly must match the read order in
                // load; stat is not saved.
                op.writeObject(UsageStats.total.toMap());
                op.writeObject(UsageStats.daily.toMap());
                op.writeObject(UsageStats.weekly.toMap());
                op.writeObject(UsageStats.monthly.toMap());
                op.close();
            }
        }
        catch (Throwable t)
        {
            // Errors are only logged, and the in-memory values are kept.
            Logger.logException(t);
        }
    }

    @SuppressWarnings({"unchecked", "finally"})
    private static void load()
    {
        // Set only after all four maps have been read, so a missing file or a failure part-way
        // leads to the reset below.
        boolean usedPersistedValue = false;
        try
        {
            FileInputStream is = AnalyticsHub.openAttributeInput("stat." + UsageStats.accountKey);
            if (is != null)
            {
                final ObjectInputStream ip = new ObjectInputStream(is);
                UsageStats.total.loadFromMap((HashMap<String, String>) ip.readObject());
                UsageStats.daily.loadFromMap((HashMap<String, String>) ip.readObject());
                UsageStats.weekly.loadFromMap((HashMap<String, String>) ip.readObject());
                UsageStats.monthly.loadFromMap((HashMap<String, String>) ip.readObject());
                ip.close();
                usedPersistedValue = true;
            }
        }
        catch (Throwable tt)
        {
            Logger.logException(tt);
        }
        
        try 
        {
            // First-run path: zeroed records, a "first" event, and one more terminal install
            // counted.
            if (!usedPersistedValue)
            {
                UsageStats.total.reset();
                UsageStats.daily.reset();
                UsageStats.weekly.reset();
                UsageStats.monthly.reset();
                
                Logger.logDebug("Track: First time");
                AnalyticsHub.trackEventInternal("first");
                UsageStats.recordTerminalInstall() ;
            }
   
            // Always reset the current date to now.
            UsageStats.total.date = Calendar.getInstance().getTimeInMillis();
            
            // 属性名登録
            AttributePersistence.setAttributeString(32768, "PlayTime");
            // Ids 32768 to 32774 are paired with names here, and the record methods above push
            // values under the same ids.
            AttributePersistence.setAttributeString(32769, "PlayCount");
            AttributePersistence.setAttributeString(32770, "CoinConsumption");
            AttributePersistence.setAttributeString(32771, "CoinRevenue");
            AttributePersistence.setAttributeString(32772, "PlayDay");
            AttributePersistence.setAttributeString(32773, "InstallDay");
            AttributePersistence.setAttributeString(32774, "TerminalInstallCount");
            
            // 値登録
            AttributePersistence.setAttributeInt(32768, AttributeType.SECOND, UsageStats.total.playTime);
            // Every counter is republished on each load, so the attributes reflect the values just
            // read or reset.
            AttributePersistence.setAttributeInt(32769, AttributeType.COUNT, UsageStats.total.playCount);
            AttributePersistence.setAttributeInt(32770, AttributeType.COUNT, UsageStats.total.coinConsumption);
            AttributePersistence.setAttributeInt(32771, AttributeType.COUNT, UsageStats.total.coinRevenue);
            AttributePersistence.setAttributeInt(32772, AttributeType.COUNT, UsageStats.total.playDay);
            AttributePersistence.setAttributeInt(32773, AttributeType.COUNT, UsageStats.total.installDay);
            AttributePersistence.setAttributeInt(32774, AttributeType.COUNT, UsageStats.total.terminalInstallCount);
        }
        catch( Throwable tt ) 
        {
            Logger.logException(tt);
        }
    }
    
    private static void recordTerminalInstall(){
    	BufferedReader reader = null;
        OutputStream stream = null;
        try {

            // ファイルを開く
            String ggeedir = RuntimeConstants.ggeeDir+"t/";
            // The count lives in its own file under the t/ subdirectory of ggeeDir, named by the
            // account key and kept apart from the stat file.
            File dirFile = new File(ggeedir);
            if(!dirFile.isDirectory()){
            	dirFile.mkdirs();
            }
            File file = new File(dirFile,accountKey);
            if(file.exists()){

            	// ファイル読み込み
            	reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            	StringBuffer sb = new StringBuffer();
            	int t;
            	// Reads the whole file as text and parses it as one integer, so a file holding 2
            	// gives a count of 3 after the increment below.
            	while ((t = reader.read()) != -1) {
            		sb.append((char)t);
            	}
            	UsageStats.total.terminalInstallCount = Integer.parseInt(sb.toString());
            }
            
            // 端末個別インストール回数をカウント
            UsageStats.total.terminalInstallCount += 1 ;
            
            // カウントしたのでファイル保存
        	stream = new FileOutputStream(file);
        	// Writes the new count back as decimal UTF-8 text, replacing the old contents.
        	stream.write(Integer.toString(UsageStats.total.terminalInstallCount).getBytes("UTF-8"));
        	stream.close();
        	
        }catch(Exception e){
        	
        }
        finally {
        	try{reader.close();}catch(Exception e){}
        }
    }
}
