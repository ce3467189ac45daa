/*
 * Fans out analytics calls from the game to tracker objects loaded by class name, while keeping
 * shared static state: the Android context, the account root tag, a lock reference count, the
 * current page and the last game view. Trackers are created and started by initialize once a
 * context and a root tag are set and lockCount is above zero. unlock2 stops them when the count
 * falls to zero. Page and game-view calls go through changePage or the session helpers, which
 * update UsageStats and AttributePersistence and then flush every tracker through dispatch. Every
 * public entry point holds the shared lock, and the helpers here are called from inside those
 * blocks.
 */
package com.norratro.utils.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;

import com.norratro.utils.android.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * Central coordinator for all analytics backends.
 *
 * <p>This class acts as a facade that fans out calls to every registered
 * tracker implementation (log, GA, Apsalar, Flurry, Mars, the game's original
 * tracker). Each tracker is instantiated once from a fixed list of fully
 * qualified class names; classes that cannot be loaded simply do not
 * produce a tracker instance.</p>
 *
 * <p>All public event-tracking methods acquire the shared lock object.
 * Trackers are started once a context and a root tag are set and the lock
 * count is non-zero, and stopped when the lock count drops to zero.</p>
 */
public final class AnalyticsHub
{
    /**
     * Monitor held by every public entry point; the helper methods below read and write the static
     * fields without synchronizing themselves.
     */
    private static Object lock = new Object();

    private static Context context = null;
    private static String rootTag = null;
    /**
     * Filled by initialize with the trackers that loaded, in list order; null until then and never
     * reset, so later starts reuse the same instances.
     */
    private static TrackerApi[] trackers = null;
    /**
     * Shortcuts into trackers for the classes that get special handling; each stays null if its
     * class failed to load or set up.
     */
    private static TrackerApi gaTracker = null;
    private static TrackerApi marsTracker = null;
    private static TrackerApi gameOriginalTracker = null;
    /**
     * Number of lock2 calls not yet matched by unlock2; unlock2 clamps it back to zero, so it
     * never stays negative.
     */
    private static int lockCount = 0;
    /**
     * True from a successful initialize until stopSessions; tracker fan-out is skipped while it is
     * false.
     */
    private static boolean started = false;

    /**
     * Read from the package info in initialize; if the lookup fails, the trackers do not start.
     */
    private static String versionName = null;
    /**
     * Page the trackers were last told about; cleared on a root tag change, so the next page view
     * always counts as a change.
     */
    private static String currentPage = null;
    /**
     * Last game page, reused when trackGameScreen gets a null view name.
     */
    private static String currentGameView = "game/top";

    // Time-bucket boundaries (seconds).
    // Ranges are [previous threshold, threshold); -1 = open-ended.
    static final LabeledRange[] TIME_BUCKETS = {
        new LabeledRange(4, "0-3 secs"),
        new LabeledRange(10, "3-10 secs"),
        new LabeledRange(30, "10-30 secs"),
        new LabeledRange(60, "30-60 secs"),
        new LabeledRange(180, "1-3 mins"),
        new LabeledRange(600, "3-10 mins"),
        new LabeledRange(1800, "10-30 mins"),
        new LabeledRange(3600, "30-60 mins"),
        new LabeledRange(10800, "1-3 hours"),
        new LabeledRange(28800, "3-8 hours"),
        new LabeledRange(43200, "8-12 hours"),
        new LabeledRange(86400, "12-24 hours"),
        new LabeledRange(259200, "1-3 days"),
        new LabeledRange(604800, "3-7 days"),
        new LabeledRange(2592000, "7-30 days"),
        new LabeledRange(-1, "30days-"),
    };

    // Magnitude-bucket boundaries for counts.
    // Ranges are [previous threshold, threshold); -1 = open-ended.
    static final LabeledRange[] COUNT_BUCKETS = {
        new LabeledRange(1, "0"),
        new LabeledRange(2, "1"),
        new LabeledRange(3, "2"),
        new LabeledRange(4, "3"),
        new LabeledRange(10, "4-9"),
        new LabeledRange(30, "10-29"),
        new LabeledRange(100, "30-99"),
        new LabeledRange(300, "100-299"),
        new LabeledRange(1000, "300-1000"),
        new LabeledRange(10000, "1-10 K"),
        new LabeledRange(100000, "10-100 K"),
        new LabeledRange(1000000, "100-1000 K"),
        new LabeledRange(10000000, "1-10 M"),
        new LabeledRange(100000000, "10-100 M"),
        new LabeledRange(1000000000, "100-1000 M"),
        new LabeledRange(-1, "1 G-"),
    };

    /**
     * Records a play, moves to the game/top page and sends a launch event to the Mars tracker.
     * This checks only that marsTracker exists, not whether the trackers are started.
     */
    public static void launchGame2()
    {
        synchronized (lock) {
            Logger.logDebug("launchGame()");
            UsageStats.recordPlay();
            trackGameScreen("top");
            if (marsTracker != null) {
                marsTracker.trackEvent("launch");
            }
        }
    }

    /**
     * Calls onCreate(Activity) on the game-original tracker through reflection; any lookup or
     * invocation failure is logged and otherwise ignored.
     */
    public static void onActivityCreate(Activity activity)
    {
        synchronized (lock) {
            Logger.logDebug("onCreate()");
            try {
                if (gameOriginalTracker != null) {
                    Class<?> c = Class.forName("com.norratro.utils.service.TrackerGameOriginal");
                    Method m = c.getMethod("onCreate", Activity.class);
                    if (m != null) {
                        m.invoke(gameOriginalTracker, activity);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Keeps the first context given, so later calls do not replace it, then tries to start the
     * trackers.
     */
    public static void setContext2(Context ctx)
    {
        synchronized (lock) {
            Logger.logDebug("setContext()");
            if (context == null) {
                context = ctx;
            }
            initialize();
        }
    }

    /**
     * A new non-null tag resets the page state and detaches UsageStats and AttributePersistence
     * from the old account, which saves its attributes. It then pushes the tag to the trackers or
     * tries to start them, and attaches both to the new account. Passing the current tag,
     * including null when none is set, only reasserts the UsageStats account. A null tag while one
     * is set does nothing.
     */
    public static void setRootTag2(String s)
    {
        synchronized (lock) {
            try {
                Logger.logDebug("setRootTag(" + s + ")");
                if (!sameString(rootTag, s) && s != null) {
                    rootTag = s;
                    currentPage = null;
                    currentGameView = "game/top";
                    UsageStats.setAccount(null);
                    AttributePersistence.changeRootTag(null);
                    // Running trackers get the new tag directly; otherwise initialize may start
                    // them, and starting already hands rootTag to each tracker.
                    if (started) {
                        setRootTagAsync();
                    } else {
                        initialize();
                    }
                    UsageStats.setAccount(rootTag);
                    AttributePersistence.changeRootTag(rootTag);
                } else
                if (sameString(rootTag, s)) {
                    UsageStats.setAccount(rootTag);
                }
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
    }

    /**
     * The Mars tracker receives coinCount, while every other tracker and UsageStats receive count.
     * For example, ("iap", 100, 120, id) sends 100 to Mars and 120 elsewhere. An exception from
     * one tracker ends the loop, so the trackers after it are skipped.
     */
    public static void trackPurchaseCoin2(String purchaseType, int coinCount, int count, String transactionId)
    {
        synchronized (lock) {
            Logger.logDebug("trackPurchaseCoin(" + purchaseType + "," + coinCount + "," + count + "," + transactionId + ")");
            UsageStats.recordCoinEarned(count);
            if (started) {
                try {
                    for (TrackerApi trackerapi : trackers) {
                        if (marsTracker != null && trackerapi == marsTracker) {
                            trackerapi.trackPurchaseCoin(purchaseType, coinCount, transactionId);
                        } else {
                            trackerapi.trackPurchaseCoin(purchaseType, count, transactionId);
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Shortcut for trackPurchaseCoin2 when Mars and the other trackers should get the same amount.
     */
    public static void trackPurchaseCoinUniform(String purchaseType, int coinCount, String transactionId) {
        trackPurchaseCoin2(purchaseType, coinCount, coinCount, transactionId);
    }

    /**
     * Dispatches a named event with a string value to all registered trackers.
     *
     * @param eventName name of the event
     * @param value value associated with the event
     */
    public static void trackEvent2(String eventName, String value)
    {
        synchronized (lock) {
            Logger.logDebug("trackEvent(" + eventName + "," + value + ")");
            dispatchEventWithString(eventName, value);
        }
    }

    /**
     * Dispatches an item-purchase event to all registered trackers.
     *
     * @param categoryId category of the item
     * @param itemId identifier of the item being purchased
     * @param coinCost cost of the item in coins
     * @param itemCount quantity of the item purchased
     * @param transactionId identifier for the transaction
     */
    public static void trackPurchaseItem2(String categoryId, String itemId, int coinCost, int itemCount, String transactionId)
    {
        synchronized (lock) {
            Logger.logDebug("trackPurchaseItem(" + categoryId + "," + itemId + "," + coinCost + "," + itemCount + "," + transactionId + ")");
            // Spent coins go into UsageStats even when the trackers are not started.
            UsageStats.recordCoinSpent(coinCost);
            if (started) {
                for (TrackerApi trackerapi : trackers) {
                    trackerapi.trackPurchaseItem(categoryId, itemId, coinCost, itemCount, transactionId);
                }
            }
        }
    }

    /**
     * Begins a UsageStats session, saves the persistent attributes and flushes the trackers;
     * reached from the two pause methods.
     */
    private static void startUsageSession(boolean isGameView) {
        UsageStats.startSession(isGameView);
        AttributePersistence.saveAttributes();
        dispatch();
    }

    /**
     * Acts only when the current page is the last game view.
     */
    public static void pauseGameView2()
    {
        synchronized (lock) {
            Logger.logDebug("pauseGameView()");
            if (sameString(currentPage, currentGameView)) {
                startUsageSession(true);
            }
        }
    }

    /**
     * Increments the lock reference count and starts the trackers once the
     * context and the root tag are set. Safe to call multiple times.
     *
     * @param reason short human-readable label for debug logging
     */
    public static void lock2(String reason)
    {
        synchronized (lock) {
            Logger.logDebug("lock(" + reason + ") ref=" + Integer.toString(lockCount) + AnalyticsHub.trafficSummary());
            // The count is raised before initialize, which refuses to start while lockCount is
            // zero.
            lockCount += 1;
            initialize();
        }
    }

    private static void dispatchEventWithString(String eventName, String value)
    {
        // Elapsed time is added before the started check, so UsageStats advances even while the
        // trackers are stopped.
        UsageStats.addElapsed();
        if (started) {
            for (TrackerApi trackerapi : trackers) {
                trackerapi.trackEventWithString(eventName, value);
            }
        }
    }

    /**
     * Ends the UsageStats session and flushes the trackers; called when the page already current
     * is reported again.
     */
    private static void endUsageSession(boolean isGameView) {
        UsageStats.endSession(isGameView);
        dispatch();
    }

    /**
     * Sends the initial event only to the Mars tracker, and only while started.
     */
    public static void trackInitialStartup2() {
        synchronized (lock) {
            Logger.logDebug("trackInitialStartup()");
            if (started && marsTracker != null) {
                marsTracker.trackEvent("initial");
            }
        }
    }

    /**
     * When the count reaches zero or below, the trackers stop and the count resets to zero. For
     * example, lock2, unlock2, unlock2 stops once and leaves zero, because the second stop finds
     * started already false.
     */
    public static void unlock2(String reason)
    {
        synchronized (lock) {
            lockCount -= 1;
            Logger.logDebug("unlock(" + reason + ") ref=" + Integer.toString(lockCount) + AnalyticsHub.trafficSummary());
            if (lockCount <= 0) {
                stopSessions();
                lockCount = 0;
            }
            Logger.logDebug(".. unlock(" + reason + ") done" + AnalyticsHub.trafficSummary());
        }
    }

    /**
     * Null-aware equality: two nulls are equal, and a null never equals a non-null.
     */
    private static final boolean sameString(String a, String b) {
        return (a == null && b == null) || (a != null && b != null && a.equals(b));
    }

    /**
     * Byte counters captured by the first trafficSummary call; later summaries report traffic
     * since that moment.
     */
    static long txBytesBaseline;
    static long rxBytesBaseline;
    static boolean trafficBaselineSet = false;

    /**
     * Returns an empty string before Froyo and on its first call, which only records the baseline.
     * After that it returns e.g. " RX=2048 TX=512" for this app's uid since the baseline.
     */
    static final String trafficSummary() {
        String str = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            int uid = android.os.Process.myUid();
            long rxBytes = TrafficStats.getUidRxBytes(uid);
            long txBytes = TrafficStats.getUidTxBytes(uid);
            if (!trafficBaselineSet) {
                txBytesBaseline = txBytes;
                rxBytesBaseline = rxBytes;
                trafficBaselineSet = true;
            } else {
                str = " RX=" + Long.toString(rxBytes - rxBytesBaseline) + " TX=" + Long.toString(txBytes - txBytesBaseline);
            }
        }
        return str;
    }

    /**
     * Reporting the page already current ends the usage session; any other page switches to it
     * through changePage.
     */
    public static void trackPageView2(String pageName)
    {
        synchronized (lock) {
            Logger.logDebug("trackPageView(" + pageName + ") src=" + currentPage);
            if (sameString(currentPage, pageName)) {
                endUsageSession(false);
            } else {
                changePage(pageName);
            }
        }
    }

    /**
     * Runs setRootTag on every tracker in its own thread and joins them all, so the caller, still
     * holding lock, waits for the slowest tracker. An interrupt or thread failure is logged, and
     * threads already started keep running.
     */
    private static void setRootTagAsync() {
        try {
            Thread[] threads = new Thread[trackers.length];
            for (int ti = 0; ti < trackers.length; ++ti) {
                threads[ti] = new Thread(new SetRootTagTask(trackers[ti], rootTag));
                threads[ti].start();
            }
            for (Thread t : threads) {
                t.join();
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Ignored unless pageName is the current page; otherwise starts a UsageStats session as
     * pauseGameView2 does.
     */
    public static void pausePageView2(String pageName)
    {
        synchronized (lock) {
            Logger.logDebug("pausePageView(" + pageName + ")");
            if (sameString(currentPage, pageName)) {
                AnalyticsHub.startUsageSession(false);
            }
        }
    }

    /**
     * Called after every state change; the guard makes it a no-op until the context, the root tag
     * and a positive lockCount are all present, and again once started.
     */
    private static void initialize()
    {
        // Skip if already started or guard conditions not met
        if (started || context == null || rootTag == null || lockCount == 0) {
            return;
        }

        try {
            // The tracker list is built only on the first start; a restart after stopSessions
            // keeps the existing instances.
            if (trackers == null) {
                String[] trackerNames = new String[] {
                    "com.norratro.utils.service.TrackerLog",
                    "com.norratro.utils.service.TrackerGA",
                    "com.norratro.utils.service.TrackerApsalar",
                    "com.norratro.utils.service.TrackerFlurry",
                    "com.norratro.utils.service.TrackerMars",
                    "com.norratro.utils.service.TrackerGameOriginal",
                };
                // Sized for every name. ok counts only successes, so a class that fails to load
                // leaves its slot to be overwritten by the next class.
                TrackerApi[] newTrackers = new TrackerApi[trackerNames.length];
                int ok = 0;
                for (String clsName : trackerNames) {
                    try {
                        newTrackers[ok] = (TrackerApi)Class.forName(clsName).newInstance();
                        if (newTrackers[ok] == null) continue;
                        // setContext runs before the special references and ok are updated, so a
                        // tracker whose setContext throws is dropped entirely.
                        newTrackers[ok].setContext(context);
                        if (sameString(clsName, "com.norratro.utils.service.TrackerGA")) {
                            gaTracker = newTrackers[ok];
                        }
                        if (sameString(clsName, "com.norratro.utils.service.TrackerMars")) {
                            marsTracker = newTrackers[ok];
                        }
                        if (sameString(clsName, "com.norratro.utils.service.TrackerGameOriginal")) {
                            gameOriginalTracker = newTrackers[ok];
                        }
                        ok += 1;
                        try {
                            Logger.logDebug("setContext() +" + clsName);
                        } catch (Throwable thr) {}
                    }
                    catch (Throwable thr) {}
                }
                // Trims the array to the trackers that loaded, keeping the list order.
                trackers = new TrackerApi[ok];
                System.arraycopy(newTrackers, 0, trackers, 0, ok);
            }

            // A null package manager or package info returns without setting started, so the next
            // initialize call retries.
            if (versionName == null) {
                PackageManager pm = context.getPackageManager();
                if (pm == null) return;
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi == null) return;
                versionName = pi.versionName;
            }
        } catch (Throwable t) {
            Logger.logException(t);
            return;
        }

        // Marks the trackers as running, then hands the current root tag to each of them.
        started = true;
        setRootTagAsync();
    }

    /**
     * A null viewName returns to the last game view.
     */
    public static void trackGameView2(String viewName)
    {
        synchronized (lock) {
            AnalyticsHub.trackGameScreen(viewName);
        }
    }

    /**
     * Stops every tracker's session in parallel threads and waits for them all; a no-op when not
     * started.
     */
    private static void stopSessions() {
        if (started) {
            // started is cleared before the final dispatch, so dispatch returns without sending
            // anything.
            started = false;
            dispatch();
            try {
                Thread[] threads = new Thread[trackers.length];
                for (int ti = 0; ti < trackers.length; ++ti) {
                    threads[ti] = new Thread(new StopSessionTask(trackers[ti]));
                    threads[ti].start();
                }
                for (Thread t : threads) {
                    t.join();
                }
            }
            catch (Throwable t) {
                Logger.logException(t);
            }
        }
    }

    /**
     * Maps a view name to "game/<name>", e.g. "top" to "game/top"; null falls back to
     * currentGameView. The same page ends the game usage session, while a new page goes through
     * changePage and becomes the remembered game view.
     */
    static void trackGameScreen(String viewName) {
        String targetPage;
        if (viewName != null) {
            targetPage = "game/" + viewName;
            Logger.logDebug("trackGameView(" + targetPage + ")");
        } else {
            targetPage = currentGameView;
            Logger.logDebug("trackGameView(recover " + targetPage + ")");
        }
        if (sameString(currentPage, targetPage)) {
            endUsageSession(true);
        } else {
            changePage(targetPage);
            currentGameView = targetPage;
        }
    }

    /**
     * Asks each tracker to send its queued data, logging traffic before and after; a no-op while
     * stopped.
     */
    private static void dispatch() {
        if (started) {
            Logger.logDebug("dispatch()" + AnalyticsHub.trafficSummary());
            for (TrackerApi trackerapi : trackers) {
                trackerapi.dispatch();
            }
            Logger.logDebug(".. dispatch() done" + AnalyticsHub.trafficSummary());
        }
    }

    /**
     * Like dispatchEventWithString, but the event carries no value.
     */
    static void trackEventInternal(String eventName) {
        UsageStats.addElapsed();
        if (started) {
            for (TrackerApi trackerapi : trackers) {
                trackerapi.trackEvent(eventName);
            }
        }
    }

    /**
     * Adds elapsed time, saves UsageStats and the persistent attributes, then flushes the
     * trackers.
     */
    private static void flushSession() {
        UsageStats.addElapsed();
        UsageStats.save();
        AttributePersistence.saveAttributes();
        dispatch();
    }

    /**
     * Dispatches a named event without a value to all registered trackers.
     *
     * <pre>{@code
     * AnalyticsHub.trackEventNamed("level_complete");
     * }</pre>
     *
     * @param eventName name of the event
     */
    public static void trackEventNamed(String eventName)
    {
        synchronized (lock) {
            Logger.logDebug("trackEvent(" + eventName + ")");
            AnalyticsHub.trackEventInternal(eventName);
        }
    }

    /**
     * Returns null when the name or the context is missing or the file does not exist, and a
     * missing file is not logged. The caller closes the stream.
     */
    static FileInputStream openAttributeInput(String fname) {
        FileInputStream fistr = null;
        if (fname != null && context != null) {
            try {
                fistr = context.openFileInput(fname);
            } catch (FileNotFoundException fnfe) {
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
        return fistr;
    }

    /**
     * Skipped while stopped or when no page is set.
     */
    private static void notifyPageView() {
        if (started && currentPage != null) {
            for (TrackerApi trackerapi : trackers) {
                trackerapi.trackPageView(currentPage);
            }
        }
    }

    /**
     * MODE_PRIVATE replaces any existing content. Returns null for a missing name or context, or
     * on any failure.
     */
    static FileOutputStream openAttributeOutput(String fname) {
        FileOutputStream fostr = null;
        if (fname != null && context != null) {
            try {
                fostr = context.openFileOutput(fname, Context.MODE_PRIVATE);
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
        return fostr;
    }

    /**
     * currentPage is set first, then state is saved and flushed, then the new page is reported to
     * the trackers and flushed again.
     */
    private static void changePage(String newPage) {
        currentPage = newPage;
        flushSession();
        AnalyticsHub.notifyPageView();
        dispatch();
    }

}
