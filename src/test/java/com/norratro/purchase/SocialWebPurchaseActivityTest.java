/*
 * Exercises the social coin-purchase sheet under Robolectric, with FetchingWebView recording the
 * URL, POST body and page the sheet loads from StandInServer. Each test opens the sheet through
 * open() and then acts as the page would, calling the "vividruntime" JavaScript interface, which
 * makes the sheet start a payment screen for a result. The tests check the extras of that screen,
 * the page shown after a result, and the result the sheet itself returns. The Amazon cases replace
 * the AmazonIapManager singleton by reflection and set service type 12 before the sheet opens, so
 * a plain purchase is routed to the Amazon screen.
 */
package com.norratro.purchase;

import static com.norratro.purchase.PurchaseScreens.apiCalls;
import static com.norratro.purchase.PurchaseScreens.await;
import static com.norratro.purchase.PurchaseScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.norratro.config.ServiceRegistry;
import com.norratro.purchase.PurchaseScreens.FetchingWebView;
import com.norratro.purchase.amazon.AmazonIapManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.StandInServer;

/** The social coin-purchase sheet: store page, JS bridge, dispatch to the payment screens, a first Amazon purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FetchingWebView.class)
public class SocialWebPurchaseActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		// The session value is planted under the cookie name "lsik" for the server address; the
		// first test expects the same value under a different cookie name on the page request.
		CookieManager.getInstance().setCookie(ServiceRegistry.getInstance().getServerAddress(), "lsik=session-1");
	}

	private SocialWebPurchaseActivity open() {
		// These three extras come back in the POST body as appId=100001&paymentId=pay-1&price=120,
		// and price and coinId reappear on the completion page.
		Intent extras = new Intent().putExtra("paymentId", "pay-1").putExtra("appId", "100001").putExtra("price", "120");
		// The returned sheet is the activity whose started activities, result code and result
		// intent the tests read through its shadow.
		return start(SocialWebPurchaseActivity.class, extras, Activity.class);
	}

	/** Starts a purchase from the page and returns the payment screen the sheet opened. */
	private static IntentForResult purchase(SocialWebPurchaseActivity sheet, boolean myCard) {
		// The interface is read from the last web view FetchingWebView recorded, so the sheet must
		// already have loaded its page.
		SocialPurchaseWebView.SocialPurchaseJI js = (SocialPurchaseWebView.SocialPurchaseJI)
				shadowOf(FetchingWebView.view).getJavascriptInterface("vividruntime");
		if (myCard) {
			// The coin ids 3 and 2 passed here are what the tests later read back as the coinId
			// extra of the started screen.
			js.purchaseStartMyCard(3);
		} else {
			js.purchaseStart(2);
		}
		// Idling the main looper runs the work the callback posted, so the payment screen has been
		// started before the shadow is asked for it.
		shadowOf(Looper.getMainLooper()).idle();
		// This is null when no screen was started, and the calling test then fails on its intent.
		return shadowOf(sheet).getNextStartedActivityForResult();
	}

	@Test
	public void loadsTheStorePageWithTheSessionCopiedToTheStoreCookie() {
		open();
		assertTrue(FetchingWebView.url.endsWith("/game/1.0.0/view/coin/social/paymentInfoInput.html"));
		// lang and hni are matched only by shape (two word characters, six digits), while
		// serviceId=16 is expected even though open() never passes it.
		assertTrue(FetchingWebView.body, FetchingWebView.body.matches("lang=\\w\\w&hni=\\d{6}&appId=100001&paymentId=pay-1&price=120&serviceId=16"));
		assertTrue(FetchingWebView.page, FetchingWebView.page.contains("paymentInfoInput.html app 100001"));
		// The last recorded request is the page load, so its cookie header is where the copied
		// session value must show up.
		StandInServer.Request page = StandInServer.requests().get(StandInServer.requests().size() - 1);
		assertTrue(page.headers.toString(), page.headers.get("cookie").contains("ryoma_app_store_session_key=session-1"));
	}

	@Test
	public void purchaseStartOpensGooglePlayAndAPaidResultShowsTheCompletionPage() {
		SocialWebPurchaseActivity sheet = open();
		IntentForResult google = purchase(sheet, false);
		assertEquals(InAppBillingV3Activity.class.getName(), google.intent.getComponent().getClassName());
		assertEquals(2, google.intent.getIntExtra("coinId", -1));
		assertEquals("pay-1", google.intent.getStringExtra("paymentId"));
		// Google Play gets settlement type "8"; the next test expects "M" for MyCard and "D" for
		// Amazon.
		assertEquals("8", google.intent.getStringExtra("settlementType"));
		assertEquals("100001", google.intent.getStringExtra("appId"));
		assertTrue(google.intent.getBooleanExtra("isSocial", false));

		// Handing RESULT_OK back through the shadow delivers the payment screen's result to the
		// sheet, which then loads the completion page with coinId=2 added to the original body.
		shadowOf(sheet).receiveResult(google.intent, Activity.RESULT_OK, new Intent());
		assertTrue(FetchingWebView.url.endsWith("/game/1.0.0/view/coin/social/coinPurchaseComplete.html"));
		assertTrue(FetchingWebView.body, FetchingWebView.body.endsWith("&price=120&coinId=2"));
		assertTrue(FetchingWebView.page.contains("coinPurchaseComplete.html app 100001 coin 2"));
		// the completion page can't be left with Back
		assertTrue(sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(sheet.isFinishing());
	}

	@Test
	public void myCardButtonAndTheAmazonServiceChooseTheirScreens() {
		IntentForResult myCard = purchase(open(), true);
		assertEquals(MyCardPurchaseActivity.class.getName(), myCard.intent.getComponent().getClassName());
		assertEquals("M", myCard.intent.getStringExtra("settlementType"));
		assertEquals(3, myCard.intent.getIntExtra("coinId", -1));

		// With service type 12 set, the second sheet sends the same purchaseStart to the Amazon
		// screen rather than to Google Play.
		ServiceRegistry.getInstance().setServiceType(12);
		IntentForResult amazon = purchase(open(), false);
		assertEquals(SocialAmazonPurchaseActivity.class.getName(), amazon.intent.getComponent().getClassName());
		assertEquals("D", amazon.intent.getStringExtra("settlementType"));
	}

	/** A social Amazon purchase on a device whose Amazon user id is not known yet (a new process's Amazon manager). */
	private SocialAmazonPurchaseActivity amazon() throws Exception {
		// A manager built through the private constructor and written into the static instance
		// field means each call starts from a manager no earlier test has used.
		Constructor<AmazonIapManager> fresh = AmazonIapManager.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		Field instance = AmazonIapManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, fresh.newInstance());
		ServiceRegistry.getInstance().setServiceType(12);
		IntentForResult started = purchase(open(), false);
		// The Amazon screen is started with exactly the intent the sheet built, so it receives the
		// sheet's extras, with the sheet class given as its caller.
		SocialAmazonPurchaseActivity amazon = start(SocialAmazonPurchaseActivity.class, started.intent, SocialWebPurchaseActivity.class);
		// The Amazon screen finishes by itself; results are read only after await sees it
		// finishing.
		await(amazon::isFinishing);
		return amazon;
	}

	@Test
	public void aFirstAmazonPurchaseUnpaidEndsInTheErrorResult() throws Exception {
		// Result code 1, not RESULT_OK (-1), is the unpaid outcome, and no coin.purchaseComplete
		// call reaches the server.
		assertEquals(1, shadowOf(amazon()).getResultCode());
		assertFalse(apiCalls().contains("coin.purchaseComplete"));
	}

	@Test
	public void aFirstAmazonPurchasePaidIsCharged() throws Exception {
		// With "paid" set on the server and a SUCCESSFUL purchase answer, the same flow must end
		// in RESULT_OK and a purchaseComplete call.
		StandInServer.set("paid", "true");
		PurchasingManager.setPurchaseAnswer(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL);
		SocialAmazonPurchaseActivity amazon;
		try {
			amazon = amazon();
		} finally {
			// Put back in finally so later tests get FAILED again even when amazon() throws.
			PurchasingManager.setPurchaseAnswer(PurchaseResponse.PurchaseRequestStatus.FAILED);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(amazon).getResultCode());
		assertEquals("pay-1", amazon.getPaymentId());
		assertTrue(apiCalls().contains("coin.purchaseComplete"));
	}

	@Test
	public void closingThePageReturnsItsUrl() {
		SocialWebPurchaseActivity sheet = open();
		((SocialPurchaseWebView.SocialPurchaseJI) shadowOf(FetchingWebView.view).getJavascriptInterface("vividruntime"))
				.closePurchaseView("https://jacket.example/back");
		// closePurchaseView posts its work, so the looper is idled before checking that the sheet
		// finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sheet.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
		// The URL given to closePurchaseView is handed back unchanged as the returnUrl extra of a
		// RESULT_OK result.
		assertEquals("https://jacket.example/back", shadowOf(sheet).getResultIntent().getStringExtra("returnUrl"));
	}
}
