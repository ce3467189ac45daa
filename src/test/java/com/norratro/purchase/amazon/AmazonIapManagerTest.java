/*
 * Runs AmazonIapManager's purchase on its own: a Handler on the main looper collects the messages
 * the manager sends back, and the test expects exactly one, carrying an error result, with no
 * request made to StandInServer. The manager's purchase state is reset before startPurchase, and
 * the main looper is idled after each step so posted work runs.
 */
package com.norratro.purchase.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norratro.config.RegionUrlResolver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Amazon coin purchase with the Amazon IAP stand-in: the purchase is refused unpaid and reported, nothing is charged. */
@RunWith(RobolectricTestRunner.class)
public class AmazonIapManagerTest {
	private Application app;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		RegionUrlResolver.getInstance().setRegionType(0);
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void purchaseEndsUnpaidAndIsReported() {
		final List<Message> results = new ArrayList<Message>();
		Handler screen = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, since the looper recycles the original once
				// handleMessage returns.
				results.add(Message.obtain(msg));
			}
		};
		AmazonIapManager manager = AmazonIapManager.getInstance();
		manager.resetPurchase(app);
		shadowOf(Looper.getMainLooper()).idle();

		Intent intent = new Intent().putExtra("appId", "12345").putExtra("coinId", 1).putExtra("accessToken", "token-1")
				.putExtra("settlementType", "D").putExtra("isChaegeCoinOnly", true);
		manager.startPurchase(app, screen, intent, "dummy1");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, results.size());
		// The single message must have what 8256, and its arg1 is a PurchaseResult index that
		// fromIndex turns back into RESULT_ERROR.
		assertEquals(8256, results.get(0).what);
		assertEquals(PurchaseResult.RESULT_ERROR, PurchaseResult.fromIndex(results.get(0).arg1));
		// An empty request list shows the refused purchase never reached the server, so nothing
		// was charged.
		assertTrue(StandInServer.requests().isEmpty());
	}
}
