/*
 * Tests the Google Play, Amazon and MyCard purchase screens started with prepared extras or
 * through BalanceManager. Each screen talks to StandInServer and ends in a result code, an error
 * dialog or a pending MyCard hand-off. setUp sets a store session cookie and a fresh game activity
 * before any screen starts. apiCalls checks which store API paths each screen called.
 */
package com.norratro.purchase;

import static com.norratro.purchase.PurchaseScreens.apiCalls;
import static com.norratro.purchase.PurchaseScreens.await;
import static com.norratro.purchase.PurchaseScreens.dialog;
import static com.norratro.purchase.PurchaseScreens.fromGame;
import static com.norratro.purchase.PurchaseScreens.start;
import static com.norratro.purchase.PurchaseScreens.text;
import static com.norratro.purchase.PurchaseScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;

import com.norratro.config.JacketUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The Google Play, Amazon and MyCard coin-purchase screens against the unpaid billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		// The session cookie is set for the store's game/ path before any screen starts, so
		// requests there can carry it.
		CookieManager.getInstance().setCookie(JacketUrls.getStoreBaseUrl() + "game/", "ryoma_app_store_session_key=session-1");
		PurchaseScreens.game();
	}

	private static Intent social(String settlementType) {
		// Extras as the social web purchase screen passes them: payment id pay-1, coin id 2, the
		// settlement type, app id 100001 and isSocial.
		return new Intent().putExtra("paymentId", "pay-1").putExtra("coinId", 2).putExtra("settlementType", settlementType)
				.putExtra("appId", "100001").putExtra("isSocial", true);
	}

	@Test
	public void googlePlayPurchaseEndsAsCancelledWhenNothingIsPaid() {
		InAppBillingV3Activity google = start(InAppBillingV3Activity.class, social("8"), SocialWebPurchaseActivity.class);
		// With nothing paid, the screen finishes with RESULT_CANCELED after fetching the in-app
		// key.
		await(google::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(google).getResultCode());
		assertTrue(apiCalls().contains("v3.purchase.getInAppKey"));
	}

	@Test
	public void googlePlayWithoutACoinIdShowsTheInvalidDataError() {
		Intent extras = social("8");
		// Without a coin id, the screen shows invalid-data dialog 1006 with code 7ff00002.
		extras.removeExtra("coinId");
		InAppBillingV3Activity google = start(InAppBillingV3Activity.class, extras, SocialWebPurchaseActivity.class);
		assertEquals("Error code: 7ff00002", text(dialog(google, 1006), "ggee_error_code"));
	}

	@Test
	public void amazonPurchaseGetsAPaymentIdAndShowsTheFailedPurchase() {
		// No payment id is passed, so the screen fetches one with item.getPaymentId; because
		// nothing is bought, it finishes with result 1.
		AmazonPurchaseActivity amazon = start(AmazonPurchaseActivity.class, new Intent().putExtra("accessToken", "token-1")
				.putExtra("serviceId", 12).putExtra("coinId", 1).putExtra("itemCode", "stone")
				.putExtra("settlementType", "D").putExtra("appId", "100001"), Activity.class);
		await(() -> shadowOf(amazon).getLastShownDialogId() != null || amazon.isFinishing());
		assertTrue(apiCalls().contains("item.getPaymentId"));
		assertTrue(amazon.getPaymentId().length() > 0);
		assertTrue(amazon.isFinishing());
		assertEquals(1, shadowOf(amazon).getResultCode());
	}

	@Test
	public void aCoinChargeFromTheGameRunsTheAmazonPurchaseWithoutAnItem() {
		// A coin charge with coin id 1 and settlement type D has no item, so no payment id is
		// fetched and the screen makes a local one starting with "dummy".
		BalanceManager.getInstance().purchaseStartCoinCharge("token-1", 1, "D");
		AmazonPurchaseActivity amazon = start(AmazonPurchaseActivity.class, fromGame(AmazonPurchaseActivity.class), Activity.class);
		await(amazon::isFinishing);
		assertEquals(1, shadowOf(amazon).getResultCode());
		assertTrue(amazon.getPaymentId().startsWith("dummy"));
		assertFalse(apiCalls().contains("item.getPaymentId"));
	}

	@Test
	public void amazonWithoutASettlementTypeShowsTheInvalidDataError() {
		// isChaegeCoinOnly is set but settlementType is missing, which gives invalid-data dialog
		// 1006.
		AmazonPurchaseActivity amazon = start(AmazonPurchaseActivity.class, new Intent().putExtra("accessToken", "token-1")
				.putExtra("serviceId", 12).putExtra("coinId", 1).putExtra("isChaegeCoinOnly", true)
				.putExtra("appId", "100001"), Activity.class);
		assertEquals("Error code: 7ff00002", text(dialog(amazon, 1006), "ggee_error_code"));
	}

	@Test
	public void myCardRegistersTheTransactionAndHandsOverToMyCard() {
		MyCardPurchaseActivity myCard = start(MyCardPurchaseActivity.class, social("M"), SocialWebPurchaseActivity.class);
		// hasPendingResult is set once MyCard has been registered for app 100001 and coin id 2;
		// the progress bar is hidden by then.
		await(() -> myCard.hasPendingResult);
		assertTrue(apiCalls().contains("mycard/register/100001/2"));
		assertEquals(View.INVISIBLE, view(myCard, "ggee_progressbar").getVisibility());
	}
}
