/*
 * Tests the coin shop screens opened through BalanceManager from the game. The list screen shows
 * the balance and items from the server or from given JSON, and a click opens ItemInfoActivity for
 * result. Buying runs a fixed sequence of store API calls and shows the new balance. The tests
 * also cover a purchase-limit error and, when coins are short, a direct hand-off to
 * ChargeCoinActivity whose result updates the balance. apiCalls reads the recorded requests in
 * order, so the ordering checks depend on clearRequests being called just before the buy.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norratro.billing.ItemListEntry;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The console shop: item list, item detail and buying with coins. */
@RunWith(RobolectricTestRunner.class)
public class ItemShopTest {

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		PurchaseScreens.game();
	}

	private static ItemInfoActivity info(Intent intent, Class<?> caller) {
		ItemInfoActivity info = start(ItemInfoActivity.class, intent, caller);
		// Waits for any of three outcomes: the buy button, another screen started for result (such
		// as the charge screen) or a shown dialog, so each test can check its own path.
		await(() -> view(info, "ggee_button_buy") != null || shadowOf(info).peekNextStartedActivityForResult() != null
				|| shadowOf(info).getLastShownDialogId() != null);
		return info;
	}

	private static ItemInfoActivity info(String itemCode) {
		// This call makes the game start ItemInfoActivity for the item code, and fromGame picks up
		// that intent.
		BalanceManager.getInstance().purchaseStartWithItemCode("token-1", "/icons/", itemCode);
		return info(fromGame(ItemInfoActivity.class), Activity.class);
	}

	private static ListView list() {
		ItemListActivity list = start(ItemListActivity.class, fromGame(ItemListActivity.class), Activity.class);
		await(() -> view(list, "ggee_list_view") != null);
		// Every caller first sets the server's coin balance to 700, so the label is checked here
		// for all of them.
		assertEquals("Balance: 700 coins", text(list, "ggee_balance"));
		return (ListView) view(list, "ggee_list_view");
	}

	@Test
	public void theShopOpensFromTheGameAndBuysAnItemToTheNewBalance() {
		StandInServer.set("coinBalance", "700");
		BalanceManager.getInstance().purchaseStart("token-1", "/icons/");
		ListView items = list();
		assertEquals(3, items.getAdapter().getCount());
		assertEquals("Magic stone", ((ItemListEntry) items.getAdapter().getItem(0)).getItemName());

		items.performItemClick(null, 0, 0);
		Intent opened = shadowOf((Activity) items.getContext()).getNextStartedActivityForResult().intent;
		assertEquals("stone", opened.getStringExtra("itemCode"));
		// The caller is ItemListActivity, because the list screen starts the item screen.
		ItemInfoActivity info = info(opened, ItemListActivity.class);
		assertEquals("Magic stone", text(info, "ggee_item_name"));
		assertEquals("100 coins", text(info, "ggee_item_coin_quantity"));

		// Clears the recorded requests so apiCalls lists only the calls the buy makes.
		StandInServer.clearRequests();
		view(info, "ggee_button_buy").performClick();
		await(() -> view(info, "ggee_button_succeeded") != null);
		assertEquals(List.of("purchase.coinPurchaseStart", "item.getPaymentId", "purchase.itemPurchaseComplete",
				"user.getCoinBalance"), apiCalls());
		// 700 − 100 coins for Magic stone leaves 600.
		assertEquals("Balance: 600 coins", text(info, "ggee_balance"));
		// Request index 2 is itemPurchaseComplete; the regex takes the paymentId value from its
		// form body, which must match the id the screen holds.
		String paymentId = StandInServer.requests().get(2).body.replaceAll(".*paymentId=([^&]*).*", "$1");
		assertEquals(paymentId, info.getPaymentId());

		view(info, "ggee_button_succeeded").performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
	}

	@Test
	public void aGivenItemListIsShownWithTheBalanceFromTheServer() {
		StandInServer.set("coinBalance", "700");
		// The items are given as JSON, so the screen fetches no list, and getCoinBalance is its
		// only API call.
		BalanceManager.getInstance().purchaseStartWithItemList("token-1", "/icons/",
				"{\"items\":[{\"code\":\"gem\",\"name\":\"Gem\",\"summary\":\"A gem\",\"coinQuantity\":\"50\"}]}");
		ListView items = list();
		assertEquals(1, items.getAdapter().getCount());
		assertEquals("Gem", ((ItemListEntry) items.getAdapter().getItem(0)).getItemName());
		assertEquals(List.of("user.getCoinBalance"), apiCalls());
	}

	@Test
	public void theSecondSwordIsOverThePurchaseLimit() {
		// A balance of 1000 covers both swords, so the second buy fails on the limit, not on
		// coins.
		StandInServer.set("coinBalance", "1000");
		ItemInfoActivity first = info("sword");
		view(first, "ggee_button_buy").performClick();
		await(() -> view(first, "ggee_button_succeeded") != null);

		ItemInfoActivity second = info("sword");
		view(second, "ggee_button_buy").performClick();
		// Dialog 1004 shows code 7fe00008 after the screen has checked the payment history.
		assertEquals("Error code: 7fe00008", text(dialog(second, 1004), "ggee_error_code"));
		assertTrue(apiCalls().contains("item.getItemPaymentHistory"));
	}

	@Test
	public void tooFewCoinsOpensTheCoinChargeScreenAtOnce() {
		// No balance is set, so the server reports 0 and the screen starts the charge screen
		// before showing a buy button.
		ItemInfoActivity info = info("sword");
		Intent charge = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(ChargeCoinActivity.class.getName(), charge.getComponent().getClassName());
		assertEquals("sword", charge.getStringExtra("itemCode"));
		assertEquals("Iron sword", charge.getStringExtra("itemName"));
		assertEquals("0", charge.getStringExtra("coinBalance"));

		// the charge screen returns the new balance: the purchase shows as done
		shadowOf(info).receiveResult(charge, Activity.RESULT_OK,
				new Intent().putExtra("settlementType", "8").putExtra("coinBalance", "200"));
		assertEquals("Balance: 200 coins", text(info, "ggee_balance"));
		// A successful charge result with settlement type 8 shows the returned balance and makes
		// the in-app billing notice visible.
		assertEquals(android.view.View.VISIBLE, view(info, "ggee_notice_in_app_billing").getVisibility());
	}
}
