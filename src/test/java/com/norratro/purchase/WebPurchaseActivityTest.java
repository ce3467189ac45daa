/*
 * Drives WebPurchaseActivity and TermsActivity under Robolectric, with FetchingWebView recording
 * the URL, body and page each screen loads from StandInServer. open() adds the fixed purchase
 * extras, so each purchase test varies only coinId, and page() gives the "vividruntime" interface
 * through which a test answers as the page would. The value passed to result() picks the outcome
 * the tests observe: "1" ends with RESULT_OK and a new balance, "9" shows an error dialog, and "2"
 * ends the screen. Server switches such as "paid" and "coinBalance" are set before the screen
 * opens, since the page is fetched during start.
 */
package com.norratro.purchase;

import static com.norratro.purchase.PurchaseScreens.await;
import static com.norratro.purchase.PurchaseScreens.dialog;
import static com.norratro.purchase.PurchaseScreens.fromGame;
import static com.norratro.purchase.PurchaseScreens.start;
import static com.norratro.purchase.PurchaseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.norratro.purchase.PurchaseScreens.FetchingWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The web coin purchase (carrier, card, PayPal) and the terms screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchingWebView.class)
public class WebPurchaseActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		// Both phone-state permissions are granted before any screen is started, since each test
		// starts its screen only after setUp.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS);
	}

	private static WebPurchaseActivity open(Intent extras) {
		// These extras turn into serviceId=16 and payment=M in the posted body; coinId is left to
		// the caller, and leaving it out is the case that ends with result 2.
		return start(WebPurchaseActivity.class, extras.putExtra("accessToken", "token-1").putExtra("serviceId", 16)
				.putExtra("settlementType", "M").putExtra("itemCode", "stone").putExtra("itemCoinQuantity", "100")
				.putExtra("coinQuantity", "500"), Activity.class);
	}

	private static WebPurchaseActivity.JsObj page(WebPurchaseActivity web) {
		// Read from the last web view FetchingWebView recorded, so it belongs to the screen opened
		// most recently.
		return (WebPurchaseActivity.JsObj) shadowOf(FetchingWebView.view).getJavascriptInterface("vividruntime");
	}

	@Test
	public void postsThePurchasePageAndAPaidResultBuysTheItem() {
		StandInServer.set("paid", "true");
		// The expected "400" is the server balance of 500 minus the itemCoinQuantity of 100 that
		// open() sets.
		StandInServer.set("coinBalance", "500");
		WebPurchaseActivity web = open(new Intent().putExtra("coinId", 2));
		assertTrue(FetchingWebView.url.endsWith("/game/1.0.0/view/coin/purchaseTop.html"));
		assertTrue(FetchingWebView.body, FetchingWebView.body.matches(
				"accessToken=token-1&lang=\\w\\w&hni=\\d{6}&serviceId=16&coinProductId=2&payment=M"));
		// The page served while "paid" is set calls result('1'); the next step makes that same
		// call on the interface directly.
		assertTrue(FetchingWebView.page, FetchingWebView.page.contains("vividruntime.result('1')"));

		page(web).result("1");
		// The paid result is handled asynchronously, so await polls until the screen finishes
		// before its result is read.
		await(web::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		assertEquals("400", shadowOf(web).getResultIntent().getStringExtra("coinBalance"));
		assertTrue(web.getPaymentId().length() > 0);
		NotificationManager nm = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected for the completed purchase.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void aFailedPaymentShowsItsErrorAndBackAsksBeforeLeaving() {
		WebPurchaseActivity web = open(new Intent().putExtra("coinId", 2));
		// Without "paid" on the server the page answers result('2').
		assertTrue(FetchingWebView.page.contains("vividruntime.result('2')"));

		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back down and up opens the leave-confirmation dialog with id 0; its negative button
		// keeps the screen open, so the later results still reach it.
		AlertDialog leave = (AlertDialog) shadowOf(web).getDialogById(0);
		assertTrue(leave.isShowing());
		leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		page(web).result("9");
		// Result "9" opens dialog 1206, whose ggee_error_code view shows this text; result "2"
		// afterwards finishes the screen.
		assertEquals("Error code: 7fd00002", text(dialog(web, 1206), "ggee_error_code"));
		page(web).result("2");
		assertTrue(web.isFinishing());
	}

	@Test
	public void aMissingCoinIdEndsTheScreenWithResult2() {
		WebPurchaseActivity web = open(new Intent());
		// With no coinId extra the screen finishes during start with result code 2, before any
		// page interaction.
		assertTrue(web.isFinishing());
		assertEquals(2, shadowOf(web).getResultCode());
	}

	@Test
	public void termsScreenLoadsTheTermsPageAndClosesFromIt() {
		// The game state and the terms request are prepared first, and fromGame then builds the
		// intent TermsActivity is started with.
		PurchaseScreens.game();
		BalanceManager.getInstance().showTerms();
		TermsActivity terms = start(TermsActivity.class, fromGame(TermsActivity.class).putExtra("isLimit", true), Activity.class);
		assertTrue(FetchingWebView.url, FetchingWebView.url.matches(
				"https://.*/game/1.0.0/view/coin/redirectToTos.html\\?serviceId=16&lang=\\w\\w&hni=\\d{6}"));
		assertTrue(FetchingWebView.page.contains("redirectToTos.html"));
		// Before the page is closed the result is already RESULT_CANCELED with the isLimit extra
		// passed back.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
		assertTrue(shadowOf(terms).getResultIntent().getBooleanExtra("isLimit", false));

		((TermsActivity.JsObj) shadowOf(FetchingWebView.view).getJavascriptInterface("vividruntime")).close();
		// close() posts its work, so the main looper is idled before checking that the screen
		// finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(terms.isFinishing());
	}
}
