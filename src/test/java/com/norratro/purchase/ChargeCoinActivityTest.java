/*
 * Tests ChargeCoinActivity as the game opens it. open() calls
 * BalanceManager.purchaseStartCoinSelect, picks up the intent the game started with fromGame, and
 * starts the screen as if from a plain Activity. It then waits for the buy button or for the
 * screen to finish. Each test reads the payment-option and coin-quantity button labels, picks
 * options in the dialog with id 0, and checks which purchase screen the buy button starts and what
 * result is passed back to the caller.
 */
package com.norratro.purchase;

import static com.norratro.purchase.PurchaseScreens.await;
import static com.norratro.purchase.PurchaseScreens.fromGame;
import static com.norratro.purchase.PurchaseScreens.start;
import static com.norratro.purchase.PurchaseScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The coin charge option picker. */
@RunWith(RobolectricTestRunner.class)
public class ChargeCoinActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		// Gives the SDK a fresh game activity, so the BalanceManager call in open starts its
		// screen from that activity.
		PurchaseScreens.game();
	}

	private static ChargeCoinActivity open(String itemCode, String coinBalance) {
		BalanceManager.getInstance().purchaseStartCoinSelect("token-1", itemCode, coinBalance);
		ChargeCoinActivity charge = start(ChargeCoinActivity.class, fromGame(ChargeCoinActivity.class), Activity.class);
		// Waiting also on isFinishing lets the missing-item-code case return at once instead of
		// timing out.
		await(() -> view(charge, "ggee_button_buy") != null || charge.isFinishing());
		return charge;
	}

	private static String label(ChargeCoinActivity charge, String id) {
		return ((Button) view(charge, id)).getText().toString();
	}

	@Test
	public void picksAPaymentOptionAndCoinSetFromTheServerAndStartsThatPurchase() {
		ChargeCoinActivity charge = open("stone", "0");
		// With no choice made, the first option and its first coin set from the server are shown.
		assertEquals("Google Play", label(charge, "ggee_button_purchase_options"));
		assertEquals("100", label(charge, "ggee_button_coin_quantity"));

		// choose MyCard: its own coin sets are offered
		view(charge, "ggee_button_purchase_options").performClick();
		AlertDialog options = (AlertDialog) shadowOf(charge).getDialogById(0);
		assertEquals(3, options.getListView().getCount());
		// Of the three options, index 2 is MyCard; the Amazon test below picks index 1.
		shadowOf(options).clickOnItem(2);
		assertEquals("MyCard", label(charge, "ggee_button_purchase_options"));
		assertEquals("500", label(charge, "ggee_button_coin_quantity"));

		view(charge, "ggee_button_buy").performClick();
		Intent web = shadowOf(charge).getNextStartedActivityForResult().intent;
		assertEquals(WebPurchaseActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("M", web.getStringExtra("settlementType"));
		// The purchase intent carries MyCard's settlement type M, the chosen coin set's id 2, and
		// the item code given to open.
		assertEquals(2, web.getIntExtra("coinId", -1));
		assertEquals("stone", web.getStringExtra("itemCode"));

		// A successful web purchase makes the screen return RESULT_OK to its caller, with the
		// settlement type added and the new balance passed through.
		shadowOf(charge).receiveResult(web, Activity.RESULT_OK, new Intent().putExtra("coinBalance", "500"));
		assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());
		assertEquals("M", shadowOf(charge).getResultIntent().getStringExtra("settlementType"));
		assertEquals("500", shadowOf(charge).getResultIntent().getStringExtra("coinBalance"));
	}

	@Test
	public void googlePlayAndAmazonHaveTheirOwnScreens() {
		// A null coin balance still opens the picker with Google Play as the default.
		ChargeCoinActivity charge = open("stone", null);
		view(charge, "ggee_button_buy").performClick();
		Intent google = shadowOf(charge).getNextStartedActivityForResult().intent;
		assertEquals(InAppBillingV3Activity.class.getName(), google.getComponent().getClassName());

		// A cancelled Google Play result leaves the screen open, so a second option can be picked.
		shadowOf(charge).receiveResult(google, Activity.RESULT_CANCELED, null);
		view(charge, "ggee_button_purchase_options").performClick();
		// Index 1 is Amazon, whose purchase intent carries settlement type D.
		shadowOf((AlertDialog) shadowOf(charge).getDialogById(0)).clickOnItem(1);
		view(charge, "ggee_button_buy").performClick();
		Intent amazon = shadowOf(charge).getNextStartedActivityForResult().intent;
		assertEquals(AmazonPurchaseActivity.class.getName(), amazon.getComponent().getClassName());
		assertEquals("D", amazon.getStringExtra("settlementType"));
	}

	@Test
	public void aMissingItemCodeIsReportedToTheCaller() {
		// With no item code, the screen finishes at once with result code 2 and records error
		// 0x7ff00002, the same code the invalid-data dialog shows on the payment screens.
		ChargeCoinActivity charge = open(null, null);
		assertTrue(charge.isFinishing());
		assertEquals(2, shadowOf(charge).getResultCode());
		assertEquals(0x7ff00002, ErrorCodes.getLastErrorCode2());
	}
}
