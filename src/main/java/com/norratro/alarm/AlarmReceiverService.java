/*
 * Handles a fired alarm on the IntentService worker thread by posting a notification or opening
 * AlarmActivity, chosen by the intent action. runInService takes a shared static partial wake
 * lock, points the receiver's intent at this service and starts it. onHandleIntent dispatches on
 * the action and then releases the lock. Banner alarms are posted only when isNotification ties
 * them to the running app, and their tap target comes from getPendingIntent.
 */
package com.norratro.alarm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.AppInfo;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.NotificationBuilder;
import com.norratro.utils.service.AnalyticsHub;

public class AlarmReceiverService extends IntentService
{
	public AlarmReceiverService() {
		super("");
		Logger.logDebug("********** AlarmReceiverService create");
	}

	/**
	 * Reuses the received intent itself, so its action and all alarm extras reach onHandleIntent
	 * unchanged. The wake lock keeps the CPU awake until the service runs.
	 */
	public static void runInService(Context c, Intent intent) {
		Logger.logDebug("runIntentInService start");
		// One lock is created lazily and shared. Wake locks are reference-counted by default, so
		// this acquire is matched by the release in onHandleIntent's finally block.
		if (wakeLock == null) {
			PowerManager mgr = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ALARM_LIB");
		}
		wakeLock.acquire();
		intent.setClassName(c, AlarmReceiverService.class.getName());
		c.startService(intent);
	}

	protected static PowerManager.WakeLock wakeLock;

	@Override
	public final void onHandleIntent(Intent intent) {
		// The finally block releases the wake lock even when handling throws, for example on an
		// intent with no action.
		try {
			Context c = getApplicationContext();
			if (intent.getAction().equals("intent.action.notification")) {
				setNotification(c, intent);
			}
			if (intent.getAction().equals("intent.action.dialog")) {
				// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK. All
				// extras are copied so AlarmActivity can read msg, ltype and appid.
				Intent dialogIntent = new Intent(c, AlarmActivity.class);
				dialogIntent.putExtras(intent.getExtras());
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialogIntent);
			}
		} finally {
			wakeLock.release();
		}
	}

	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	private void setNotification(Context context, Intent intent) 
	{
		Logger.logDebug("setNotification");
		// An intent with a banner extra is posted only if isNotification returns true; any other
		// notification intent is posted.
		if(intent.hasExtra("banner")) {
			if(isNotification(context, intent))
				setBannerNotification(context, intent);
		}
		else 	setNormalNotification(context, intent);
	}

	private void setNormalNotification(Context context, Intent intent) 
	{
		Logger.logDebug("setNormalNotification");

		Context appContext = context.getApplicationContext();
		String msg = intent.getStringExtra("msg");
		// The scheduled id, e.g. 30005 for id 5 set through setAlarmForApp. It serves as both the
		// request code and the notification id.
		int id = intent.getIntExtra("id", 0);
		int ltype = intent.getIntExtra("ltype", 0);
		String appid = intent.getStringExtra("appid");
		NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.setClassName(context, AppInfo.getMainActivityName(context));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		//既にそのアプリがトップ画面に出ていれば、そのアプリをトップに表示します
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(appid != null)
			notificationIntent.putExtra("appid", appid);
		if(ltype == AlarmScheduler.LAUNCH_TYPE_SSO)
			notificationIntent.putExtra("playtype", "direct");

		// A request code per id keeps separate PendingIntents, and FLAG_CANCEL_CURRENT replaces an
		// older one with the same id so the new extras apply. notify with the same id replaces the
		// earlier notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationManager.notify(id, NotificationBuilder.buildLargeNotification(appContext, id, msg, System.currentTimeMillis(), pendingIntent));
	}

	private void setBannerNotification(Context context, Intent intent) 
	{
		try {
			Context appContext = context.getApplicationContext();
			String title = intent.getStringExtra("title");
			String msg = intent.getStringExtra("msg");
			String banner = intent.getStringExtra("banner");
			String appid = intent.getStringExtra("appid");
			int id = intent.getIntExtra("id", 0);

			// Banners without an appid are skipped. other_app is true when, for example, appid is
			// "34" while the running app is "12".
			if(appid != null)
			{
				boolean other_app = !ServiceRegistry.getInstance().getAppId().equals(appid);

				PendingIntent pIntent = getPendingIntent(context,intent);

				Notification notification = NotificationBuilder.buildBannerNotification(
						appContext,id,title,msg,banner,System.currentTimeMillis(),other_app,pIntent);
		
				NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(id, notification);
	
				// Records a page view between lock2 and unlock2, keyed by this class name. For
				// appid "34" and id 340003 the path is "34/alarm_banner/340003".
				AnalyticsHub.lock2(getClass().getSimpleName());					
				AnalyticsHub.setContext2(context.getApplicationContext());
				AnalyticsHub.setRootTag2(ServiceRegistry.getInstance().getAppId());
				AnalyticsHub.trackPageView2(appid+"/alarm_banner"+"/"+id);
				AnalyticsHub.unlock2(getClass().getSimpleName());							
			}
		}
		catch (Exception e) { Logger.logErrorException("setBannerNotification error", e); }
	}

	private PendingIntent getPendingIntent(Context context, Intent intent) {
		PendingIntent pendingIntent = null;
		try 
		{
			Context appContext = context.getApplicationContext();
			String appid = intent.getStringExtra("appid");
			int id = intent.getIntExtra("id", 0);

			if(ServiceRegistry.getInstance().getAppId().equals(appid)) 
			{
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.setClassName(context, AppInfo.getMainActivityName(context));
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				//既にそのアプリがトップ画面に出ていれば、そのアプリをトップに表示します
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notificationIntent.putExtra("appid", appid);
				notificationIntent.putExtra("playtype", "direct");
				pendingIntent = PendingIntent.getActivity(
						appContext, id, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			} else 
			{
				// Other apps' banners open TrialActivity, loaded by name; if that class is absent,
				// the exception is logged and null is returned. This branch uses request code 0
				// rather than id.
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.setClass(context,Class.forName("com.norratro.webgame.TrialActivity"));
				notificationIntent.putExtra("appid", appid);
				notificationIntent.putExtra("alarm", true);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				pendingIntent = PendingIntent.getActivity(
						appContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			}
		} catch (Exception e) { Logger.logErrorException("getIntent error", e); }
		return pendingIntent;
	}

	private boolean isNotification(Context c, Intent is) {
		boolean b = false;

		try { 
			String appid = is.getStringExtra("appid");
			int id = is.getIntExtra("id", 0);
			String globalId = null;

			// A banner for the running app is shown directly. Otherwise the file that
			// saveGlobalAlarmId wrote for this id must name the running app. For example, with
			// appid "34" and a file containing "12", the banner is shown while running as "12".
			if(ServiceRegistry.getInstance().getAppId().equals(appid)) {
				b = true;
			}
			else
			{
				globalId = AlarmScheduler.readGlobalAlarmId(String.valueOf(id));
				
				Logger.logDebug("appid:"+appid);
				Logger.logDebug("globalId:"+globalId);
	
				if(ServiceRegistry.getInstance().getAppId().equals(globalId)) {
					b = true;
				}
			}
        	} catch (Exception e) { Logger.logErrorException("isNotification error", e); }

		if(!b)Logger.logDebug("isNotification false");
		return b;
	}
}
