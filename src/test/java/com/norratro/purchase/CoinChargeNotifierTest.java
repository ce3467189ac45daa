/*
 * Tests CoinChargeNotifier's static helpers. parseCoinInt pulls a coin count out of display text.
 * The show methods post charge-success and ongoing recovery notifications, which are read back
 * through the shadowed NotificationManager, and cancelNotification clears both the notification
 * and the notifier's active flag.
 */
package com.norratro.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Charge notifications and the coin-text parsing. */
@RunWith(RobolectricTestRunner.class)
public class CoinChargeNotifierTest {

	@Test
	public void parsesTheFirstDigitRunAsciiBeforeFullWidthWithoutCommas() {
		// Commas inside the digit run are dropped, so "1,200" reads as 1200; the full-width digits
		// and full-width comma of the next line give the same 1200.
		assertEquals(1200, CoinChargeNotifier.parseCoinInt("1,200 coins"));
		assertEquals(1200, CoinChargeNotifier.parseCoinInt("\uff11\uff0c\uff12\uff10\uff10\u679a"));
		// The ASCII 5 wins even though the full-width 99 comes first, so ASCII digits are searched
		// before full-width ones; "12 of 34" shows that only the first run counts.
		assertEquals(5, CoinChargeNotifier.parseCoinInt("\uff19\uff19 or 5"));
		assertEquals(12, CoinChargeNotifier.parseCoinInt("12 of 34"));
		assertEquals(-1, CoinChargeNotifier.parseCoinInt("no coins"));
		assertEquals(-1, CoinChargeNotifier.parseCoinInt(""));
		assertEquals(-1, CoinChargeNotifier.parseCoinInt(null));
		// Eleven digits do not fit in an int, so the result is -1, the same as for text with no
		// digits, an empty string or null.
		assertEquals(-1, CoinChargeNotifier.parseCoinInt("99999999999"));
	}

	@Test
	public void chargeSuccessAndRecoveryNotificationsAreShownAndCancelled() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// 7 is the notification id, which is also the key for reading the notification back.
		CoinChargeNotifier.showChargeSuccessNotificationWithId(app, 7);
		Notification charged = notes.getNotification(7);
		assertEquals("Your coins have been charged.", charged.tickerText.toString());
		// targetSdk 31+ devices refuse a PendingIntent without FLAG_IMMUTABLE or FLAG_MUTABLE
		assertTrue((shadowOf(charged.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

		CoinChargeNotifier.showRecoveryNotification(app, 8, 0);
		// The active flag is set at once, but the notification itself is posted through the main
		// looper, so the looper is idled before reading it.
		assertTrue(CoinChargeNotifier.isNotificationActive());
		shadowOf(Looper.getMainLooper()).idle();
		// The flags must be exactly FLAG_ONGOING_EVENT, with no other bit set.
		assertEquals(Notification.FLAG_ONGOING_EVENT, notes.getNotification(8).flags);

		CoinChargeNotifier.cancelNotification(app, 8);
		// Cancelling clears the active flag at once; the notification is removed only after the
		// main looper runs.
		assertFalse(CoinChargeNotifier.isNotificationActive());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, notes.getNotification(8));
	}
}
