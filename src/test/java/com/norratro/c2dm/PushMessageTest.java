/*
 * Plays the push host by sending its RECEIVE broadcast, then checks what the app makes of it.
 * deliver lets the receiver run on the main looper, runs the C2DMReceiverService it starts, and
 * returns any further service started, which the screen-on test needs. The tests then inspect
 * Robolectric's notification manager, the app's broadcasts and the intent behind a notification's
 * tap.
 */
package com.norratro.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.norratro.config.PushIntentActions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push message (the RECEIVE broadcast of the GCM host service) becoming a notification, and its tap. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Builds a version 2 push. The g extra is "ev" plus the id, so id 5 gives ev5, which later
	 * returns as the game notification id.
	 */
	private static Intent push(String id, String message, String boot) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("v", "2").putExtra("m", message).putExtra("b", boot).putExtra("id", id).putExtra("g", "ev" + id);
	}

	/** Sends the broadcast and runs the push service it starts; returns any other service started. */
	private Intent deliver(Intent broadcast) {
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver must have started C2DMReceiverService. Robolectric does not run it, so
		// onHandleIntent is called directly with the started intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(C2DMReceiverService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(C2DMReceiverService.class, started).create().get().onHandleIntent(started);
		// Null unless the push service started another service.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void messageBecomesNotificationAndIsRebroadcast() {
		deliver(push("7", "Your troops are ready", "0"));

		// The notification is posted under the push's numeric id.
		Notification n = notifications.getNotification(7);
		assertNotNull(n);
		assertEquals("Your troops are ready", n.tickerText.toString());
		Intent again = null;
		// The last broadcast with the push action wins; if none had that action, the next line
		// would throw NullPointerException.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (PushIntentActions.getPushActionName().equals(i.getAction())) again = i;
		}
		assertEquals("ev7", again.getStringExtra("g"));
	}

	@Test
	public void otherMessageVersionIsIgnored() {
		// Changing v to 1, or the id to a non-number, is enough for no notification to appear
		// under that id.
		deliver(push("8", "old", "0").putExtra("v", "1"));
		assertNull(notifications.getNotification(8));
		deliver(push("9", "no id", "0").putExtra("id", "x"));
		assertNull(notifications.getNotification(9));
	}

	@Test
	public void tapOpensGameWithPushExtras() throws Exception {
		deliver(push("5", "Event started", "1"));

		// Sending the notification's PendingIntent and idling is what a tap does.
		notifications.getNotification(5).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();

		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals("c2dm", game.getStringExtra("c2dm"));
		assertEquals("ev5", game.getStringExtra("game_notification"));
		assertEquals("direct", game.getStringExtra("playtype"));
		assertTrue(C2dmManager.getInstance().getExternalInterface().isC2dmIntent(game));
		// The query joins the fixed page code with g and b: g=ev5 and b=1 give
		// gameNotificationId=ev5&bootType=1.
		assertEquals("targetPageCode=NOTIFICATION&gameNotificationId=ev5&bootType=1",
				C2dmManager.getInstance().getExternalInterface().buildNotificationQuery(game));
	}

	@Test
	public void notificationIsShownAgainOnScreenOn() throws Exception {
		// With the screen not interactive, the push service also starts C2DMScreenService, which
		// deliver returns.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		Intent screenService = deliver(push("0", "While you slept", "0"));
		assertEquals(C2DMScreenService.class.getName(), screenService.getComponent().getClassName());

		// the screen comes on six seconds after the push arrived
		screenService.putExtra("receive_time", System.currentTimeMillis() - 6000);
		Robolectric.buildService(C2DMScreenService.class, screenService).create().startCommand(0, 1);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Because every notification was cancelled just before this, the one checked below must
		// have been posted again after SCREEN_ON.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();

		// Waits up to 50 × 100 ms, 5 s of real time, for notification 0 to reappear.
		for (int i = 0; i < 50 && notifications.getNotification(0) == null; i++) Thread.sleep(100);
		assertEquals("While you slept", notifications.getNotification(0).tickerText.toString());
	}
}
