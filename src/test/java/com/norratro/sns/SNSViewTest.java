/*
 * Covers the jacket footer: the activity fetches the footer archive from the server, fills its
 * buttons from it, shows the footer once a jacket page has finished loading, and turns taps and
 * bridge calls into highlighted buttons and page posts. setUp switches to service type 1 and
 * tearDown sets 16 again, so the setting does not leak into other tests. Taps are synthesized at
 * an x that counts in button widths, which takes for granted that all footer buttons are equally
 * wide. The second test makes the archive request fail and checks the footer that ships with the
 * app.
 */
package com.norratro.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norratro.app.R;
import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The jacket's outer layout: the footer built from the server's footer.zip, shown on jacket pages, acting on taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class SNSViewTest {

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.setUp();
		ServiceRegistry.getInstance().setServiceType(1);
	}

	@After
	public void tearDown() {
		ServiceRegistry.getInstance().setServiceType(16);
	}

	/**
	 * A down and an up 50 ms apart at the given x, ten pixels from the top, after which the clock
	 * moves one second on so the tap's effects run.
	 */
	private static void tap(View v, float x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void footerFromTheServerZipShowsOnJacketPagesAndOpensTappedPages() throws Exception {
		ActivityController<JacketActivity> controller = SnsTestSupport.openJacket();
		final JacketActivity jacket = controller.get();
		final FooterButton first = (FooterButton) jacket.findViewById(R.id.ggee_footer_button01);
		// The footer images arrive from worker threads, so the test waits until the first button
		// has a drawable.
		SnsTestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return first.getDrawable() != null;
			}
		});
		assertEquals("POST", SnsTestSupport.last("/client/android/footer.zip").method);
		String host = JacketUrls.getJacketBaseUrl();
		// The first button opens the redirect page on the current jacket base URL with
		// targetPageCode=MYPAGE.
		assertEquals(host + "jacket/1.0.0/view/jacket/redirectToSocial.html?targetPageCode=MYPAGE", first.getUrl());
		controller.windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();

		// the redirect page has finished loading: a jacket page shows the footer
		GameMenuWebView web = SnsTestSupport.webView(jacket, R.id.ggee_game_menu_web_view2);
		// The page-finished callback is called by hand on the second web view's client with the
		// redirect URL, which counts as a jacket page.
		shadowOf(web).getWebViewClient().onPageFinished(web, JacketUrls.getJacketRedirectUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(jacket.findViewById(R.id.ggee_footer).isShown());

		// the second button posts its page and is highlighted
		View area = jacket.findViewById(R.id.ggee_footer_button_area);
		StandInServer.clearRequests();
		// 1.5 widths lands in the middle of the second button; with 100-pixel buttons, x is 150.
		tap(area, first.getWidth() * 1.5f);
		assertEquals("targetPageCode=SOCIALGAMETOP", SnsTestSupport.last("/redirectToSocial.html").query);
		FooterItem item = (FooterItem) FooterResourceManager.getInstance(jacket).getFooterButtons().get(1);
		FooterButton second = (FooterButton) jacket.findViewById(R.id.ggee_footer_button02);
		// The tapped entry's highlight drawable is the one shown on the second button.
		assertEquals(item.getHighlightDrawable(), second.getDrawable());

		// a page names its footer entry through the bridge
		FooterItem third = (FooterItem) FooterResourceManager.getInstance(jacket).getFooterButtons().get(2);
		((GameMenuWebView.GameMenuJI) SnsTestSupport.bridge(web)).footerHighlight(third.getUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(third.getHighlightDrawable(), ((FooterButton) jacket.findViewById(R.id.ggee_footer_button03)).getDrawable());
		// Highlighting the third through the bridge puts the second back to its released drawable.
		assertEquals(item.getReleasedDrawable(), second.getDrawable());

		// the fifth opens the footer menu, whose entries post their pages
		View menuLayout = (View) jacket.findViewById(R.id.ggee_footer_menu_dummy_button).getParent();
		assertFalse(menuLayout.isShown());
		final View buttons = area;
		// The button area is disabled for a while after a tap, so the test waits until it is
		// enabled again.
		SnsTestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return buttons.isEnabled();
			}
		});
		// 4.5 widths is the middle of the fifth button, which opens the footer menu.
		tap(area, first.getWidth() * 4.5f);
		assertTrue(menuLayout.isShown());
		StandInServer.clearRequests();
		long t = SystemClock.uptimeMillis();
		// Ten pixels above the bottom padding, at the menu's lowest entry, which must post SETTING
		// and close the menu.
		float y = menuLayout.getHeight() - menuLayout.getPaddingBottom() - 10;
		menuLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		menuLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("targetPageCode=SETTING", SnsTestSupport.last("/redirectToSocial.html").query);
		assertFalse(menuLayout.isShown());
	}

	@Test
	public void serverErrorShowsTheShippedFooterWithPagesOnTheTypesOwnJacketServer() throws Exception {
		// The footer archive request is set to fail before the jacket opens.
		StandInServer.set("error./footer.zip", "500");
		ActivityController<JacketActivity> controller = SnsTestSupport.openJacket();
		JacketActivity jacket = controller.get();
		final FooterButton first = (FooterButton) jacket.findViewById(R.id.ggee_footer_button01);
		SnsTestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return first.getDrawable() != null;
			}
		});
		// With the download failed, the buttons point at the fixed jacket host instead of
		// JacketUrls' base URL.
		assertEquals("https://jacket.platform-two.example/jacket/1.0.0/view/jacket/redirectToSocial.html?targetPageCode=MYPAGE", first.getUrl());
		controller.windowFocusChanged(true);
		GameMenuWebView web = SnsTestSupport.webView(jacket, R.id.ggee_game_menu_web_view2);
		// Finishing a load of the first button's own URL is enough to show the footer.
		shadowOf(web).getWebViewClient().onPageFinished(web, first.getUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(jacket.findViewById(R.id.ggee_footer).isShown());
	}
}
