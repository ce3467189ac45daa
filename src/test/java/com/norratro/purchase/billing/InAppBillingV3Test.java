/*
 * Tests InAppBillingV3 purchase and recovery, with StandInServer as the store and, in one test, an
 * IInAppBillingService stub bound in place of the billing service. The listener appends each
 * callback as a string to events, so a test checks the order of all callbacks with one toString
 * comparison; storeApis does the same for store API paths. purchaseStone creates billing, waits
 * for setup, loads the purchase data and runs the purchase on a fresh activity, and each purchase
 * test then calls finish(). Error cases steer the store through StandInServer.set keys and read
 * the combined code from ErrorCodes.getLastErrorCode2.
 */
package com.norratro.purchase.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import com.norratro.config.RegionUrlResolver;
import com.norratro.purchase.ErrorCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Google Play coin/item purchase (IAB v3) and its recovery, with the billing service stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingV3Test {
	private Application app;
	/**
	 * Synchronized because callbacks can arrive off the test thread, as in the asynchronous
	 * recovery.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final PurchaseListener listener = new PurchaseListener() {
		public void onComplete() { events.add("complete"); }
		public void onCancel() { events.add("cancel"); }
		public void onResultError(ResultCode resultCode) { events.add("setup " + resultCode); }
		public void onNotify(String balance, String paymentId) { events.add("notify " + balance); }
		public void onDialogRequested(DialogId dialogId) { events.add("dialog " + dialogId); }
	};

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		RegionUrlResolver.getInstance().setRegionType(0);
		app = RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> storeApis() {
		List<String> apis = new ArrayList<String>();
		for (StandInServer.Request r : StandInServer.requests()) {
			// substring(16) drops the 16-character prefix "/game/1.0.0/api/", so
			// "/game/1.0.0/api/item.getPaymentId" is recorded as "item.getPaymentId".
			if (r.path.startsWith("/game/1.0.0/api/")) apis.add(r.path.substring(16));
		}
		return apis;
	}

	/** Sets up billing and runs an item-with-coin purchase of "stone" up to the billing service's answer. */
	private InAppBillingV3 purchaseStone() {
		InAppBillingV3 billing = InAppBillingV3.create(app, "12345", listener);
		idle();
		// Setup must report RESULT_OK before any purchase data is loaded.
		assertEquals("[setup RESULT_OK]", events.toString());
		Intent intent = new Intent().putExtra("accessToken", "token-1").putExtra("settlementType", "8")
				.putExtra("coinId", 1).putExtra("itemCode", "stone").putExtra("itemId", 1)
				.putExtra("itemCoinQuantity", "100").putExtra("coinQuantity", "100");
		// extractDataConsole must accept this intent, or runPurchase would have nothing to buy.
		assertTrue(billing.extractDataConsole(intent));
		billing.runPurchase(Robolectric.buildActivity(Activity.class).setup().get());
		idle();
		return billing;
	}

	@Test
	public void purchaseReachesTheUnpaidAnswer() {
		InAppBillingV3 billing = purchaseStone();
		// Only the payment id and the in-app key are fetched; no completion call follows the
		// unpaid answer.
		assertEquals("[item.getPaymentId, v3.purchase.getInAppKey]", storeApis().toString());
		// progress hidden before the store's screen, then the store's answer: nothing paid
		assertEquals("[setup RESULT_OK, cancel, complete]", events.toString());
		billing.finish();
	}

	@Test
	public void storeErrorsBecomeBillingErrorCodes() {
		// HTTP 500 on item.getPaymentId gives the communication-error dialog and code 0x7FC80000 +
		// 0x5000 + 500 = 0x7FC851F4.
		StandInServer.set("error.item.getPaymentId", "500");
		purchaseStone().finish();
		assertEquals("[setup RESULT_OK, dialog DIALOG_ID_COMMNICATION_ERROR]", events.toString());
		assertEquals(0x7FC80000 + 0x5000 + 500, ErrorCodes.getLastErrorCode2());

		events.clear();
		// Clearing the key restores the normal answer for getPaymentId, so the purchase gets as
		// far as getInAppKey.
		StandInServer.set("error.item.getPaymentId", null);
		// A P63 answer code gives the other-error dialog and 0x7FCA0000 + 0x1800 + 63 =
		// 0x7FCA183F, the 63 being the digits of the code.
		StandInServer.set("code.v3.purchase.getInAppKey", "P63");
		purchaseStone().finish();
		assertEquals("[setup RESULT_OK, dialog DIALOG_ID_OTHER_ERROR_ALL_FINISH]", events.toString());
		assertEquals(0x7FCA0000 + 0x1800 + 63, ErrorCodes.getLastErrorCode2());
	}

	@Test
	public void purchaseWithForeignSignatureIsRefused() {
		// this test's store opens its buy screen; the purchase it returns (with the right developer payload)
		// is not signed with the store's key
		final String[] developerPayload = new String[1];
		// Registering a service for the billing bind intent makes InAppBillingV3 bind to the stub
		// below for this test.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"),
				new IInAppBillingService.Stub() {
					@Override
					public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
						// The payload billing sends is captured so the returned purchase data can
						// echo it, leaving the signature as the only thing that fails.
						developerPayload[0] = payload;
						Bundle buy = new Bundle();
						buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
						return buy;
					}
				});
		InAppBillingV3 billing = purchaseStone();
		// Only cancel follows setup, because the flow now waits for the buy screen's result.
		assertEquals("[setup RESULT_OK, cancel]", events.toString());

		String data = "{\"orderId\":\"o-1\",\"productId\":\"gcoin_1\",\"purchaseToken\":\"t-1\",\"developerPayload\":"
				+ JSONObject.quote(developerPayload[0]) + "}";
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVkIGVsc2V3aGVyZQ==");
		// handleActivityResult must accept this request code and result, returning true.
		assertTrue(billing.handleActivityResult(93761, Activity.RESULT_OK, result));
		assertEquals("[setup RESULT_OK, cancel, dialog DIALOG_ID_OTHER_ERROR_ALL_FINISH]", events.toString());
		// The refused purchase adds no store API call beyond the two made before the buy screen.
		assertEquals("[item.getPaymentId, v3.purchase.getInAppKey]", storeApis().toString());
		billing.finish();
	}

	@Test
	public void recoveryWithNothingPendingCompletesNothing() throws InterruptedException {
		final List<String> balances = Collections.synchronizedList(new ArrayList<String>());
		InAppBillingV3.startRecoveryAsync(app, "12345", new BalanceListener() {
			public void onBalanceUpdated(String balance) { balances.add(balance); }
		});
		// recovery ends by releasing the billing service
		for (int i = 0; i < 500 && shadowOf(app).getUnboundServiceConnections().isEmpty(); i++) {
			// Polls up to 500 times with 20 ms sleeps, about 10 seconds plus idling, until the
			// asynchronous recovery has unbound.
			idle();
			Thread.sleep(20);
		}
		// Exactly one unbound connection shows recovery released its binding once.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertTrue(balances.isEmpty());
		// With nothing pending, recovery reports no balance and calls no store API.
		assertTrue(storeApis().isEmpty());
	}
}
