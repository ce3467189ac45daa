/*
 * Exercises AlarmScheduler through Robolectric's alarm manager. Alarms are set either through the
 * game web view's JavaScript bridge or directly, and the shadow alarm manager is inspected for
 * alarm type and trigger time. fireNext plays the system's part: it fires the earliest alarm, lets
 * the receiver run, then runs the AlarmReceiverService that the receiver starts.
 * AlarmScheduler.getAlarmList gives the scheduler's own record of pending alarms, which each test
 * checks alongside the manager. The boot tests cancel alarms by hand before sending
 * BOOT_COMPLETED.
 */
package com.norratro.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norratro.GgeeSdk;
import com.norratro.config.ServiceRegistry;
import com.norratro.sns.SocialGameWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local alarms set from the game's JS bridge, fired by the alarm manager, and kept over a reboot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
	private Application app;
	private ShadowAlarmManager alarms;
	/**
	 * Trigger time in whole seconds since the epoch, one hour ahead. The bridge takes seconds as
	 * an int while the alarm manager holds milliseconds, hence the * 1000 in the assertions. For
	 * example, at 5,000,000 ms this is 5,000 + 3,600 = 8,600 s, and the alarm is expected at
	 * 8,600,000 ms.
	 */
	private long inAnHour;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		inAnHour = System.currentTimeMillis() / 1000 + 3600;
	}

	private SocialGameWebView.SocialGameJI gameBridge() {
		SocialGameWebView view = new SocialGameWebView(app);
		// The handler is bound to the main looper, so anything the view posts runs when a test
		// idles that looper.
		view.set(new Handler(Looper.getMainLooper()), ServiceRegistry.getInstance().getAppId(), "portrait", "", new ProgressBar(app), null);
		// Fetches the object the view registered under the JavaScript name vividruntime;
		// Robolectric's web view shadow keeps registered interfaces by name.
		return (SocialGameWebView.SocialGameJI) shadowOf(view).getJavascriptInterface("vividruntime");
	}

	/** Fires the next alarm and runs the service its receiver starts. */
	private void fireNext() {
		// peekNextScheduledAlarm returns the earliest alarm. Firing it sends its PendingIntent,
		// and idle() then lets the broadcast receiver run.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmReceiverService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the service is built here and its
		// onHandleIntent is called directly with the same intent.
		Robolectric.buildService(AlarmReceiverService.class, started).create().get().onHandleIntent(started);
	}

	@Test
	public void gameSetsAndRemovesAlarm() {
		SocialGameWebView.SocialGameJI bridge = gameBridge();
		bridge.AlarmNotification(3, (int) inAnHour, "Harvest ready", 2);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(inAnHour * 1000, alarm.triggerAtTime);
		// The scheduler's list holds one comma-terminated entry per pending alarm: 30003 for alarm
		// id 3.
		assertEquals("30003,", AlarmScheduler.getAlarmList(app));

		// The same id with time -1 cancels the alarm, clearing both the alarm manager and the
		// list.
		bridge.AlarmNotification(3, -1, "", 0);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals("", AlarmScheduler.getAlarmList(app));
	}

	@Test
	public void firedAlarmBecomesNotificationThatOpensGame() {
		gameBridge().AlarmNotification(4, (int) inAnHour, "Harvest ready", 2);
		fireNext();

		// The notification id follows the same numbering as the list: 30004 for alarm id 4.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(30004);
		assertEquals("Harvest ready", n.tickerText.toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("direct", open.getStringExtra("playtype"));
		assertEquals(ServiceRegistry.getInstance().getAppId(), open.getStringExtra("appid"));
		// A fired alarm is removed from the scheduler's list.
		assertEquals("", AlarmScheduler.getAlarmList(app));
	}

	@Test
	public void dialogAlarmOpensAlarmActivity() {
		// setAlarm takes milliseconds, unlike the bridge, which takes seconds.
		AlarmScheduler.setAlarm(app, inAnHour * 1000, 6, 1, 1, "Come back");
		fireNext();

		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), dialog.getComponent().getClassName());
		ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class, dialog).setup();
		AlarmActivity activity = controller.get();
		// View ids are looked up by resource name at run time through GgeeSdk, so these lookups
		// depend on those names existing in the app's resources.
		TextView message = activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_dialog_message"));
		assertEquals("Come back", message.getText().toString());
		View close = activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_dialog_btn_negative"));
		assertEquals(View.VISIBLE, close.getVisibility());

		// The positive button starts the game directly and finishes the dialog activity.
		activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_dialog_btn_positive")).performClick();
		assertEquals("direct", shadowOf(activity).getNextStartedActivity().getStringExtra("playtype"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bootReschedulesAlarmsStillToCome() {
		AlarmScheduler.setAlarm(app, inAnHour * 1000, 1, 0, 0, "later");
		// A trigger time one second in the past makes this alarm already missed when the reboot
		// happens.
		AlarmScheduler.setAlarm(app, System.currentTimeMillis() - 1000, 2, 0, 0, "missed");
		// a reboot drops every alarm the alarm manager held
		AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Cancelling through the real manager is needed because the shadow would otherwise keep
		// these alarms across the broadcast. The list is copied first because cancel changes the
		// shadow's collection while it is being iterated.
		for (ShadowAlarmManager.ScheduledAlarm a : new java.util.ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) manager.cancel(a.operation);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// Only the future alarm comes back, and the missed one also leaves the list, which keeps
		// just 30001.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(inAnHour * 1000, alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals("30001,", AlarmScheduler.getAlarmList(app));
	}

	@Test
	public void bootKeepsTheBannerOfABannerAlarm() {
		String banner = "http://a-ap.platform-two.example/banner/1.png";
		AlarmScheduler.setAlarmBanner(app, inAnHour * 1000, 3, ServiceRegistry.getInstance().getAppId(), "Sale", "Shop", banner);
		AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Only one alarm was set, so the next scheduled alarm is the banner alarm.
		manager.cancel(alarms.peekNextScheduledAlarm().operation);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		// The recreated PendingIntent must still carry the banner URL and title extras that were
		// given to setAlarmBanner.
		Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(banner, fired.getStringExtra("banner"));
		assertEquals("Shop", fired.getStringExtra("title"));
	}
}
