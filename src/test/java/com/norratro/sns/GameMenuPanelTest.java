/*
 * Drives the game menu layout through a GameWebController on a bare Robolectric activity, moving
 * the main looper's clock by hand so that the splash and drawer timers fire. setUp starts every
 * test with a cleared request log, a fresh activity and a controller whose callbacks append short
 * tags to the calls list, so a test can assert the order in which buttons reach the controller.
 * Tests then send messages through the controller's handler, click views and read the requests
 * that StandInServer logged to check what the panel sent.
 */
package com.norratro.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norratro.app.R;
import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The game menu panel (ggee_layout_game_menu) as a controller sets it up: drawer, splash, tutorial overlay, buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class GameMenuPanelTest {
	private final String appId = ServiceRegistry.getInstance().getAppId();
	/**
	 * Only openUrl, loadUrl, onClose, onReady and onError add a tag, so the other callbacks never
	 * show up in the asserted list.
	 */
	private final List<String> calls = new ArrayList<String>();
	private Activity activity;
	private GameWebController controller;

	@Before
	public void setUp() throws Exception {
		// Runs before the activity and controller exist, so requests sent during initialize land
		// in a freshly cleared log.
		SnsTestSupport.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.ggee_layout_game_menu);
		controller = new GameWebController() {
			public void openUrl(String message) { calls.add("openUrl " + message); }
			public void loadUrl(String url) { calls.add("loadUrl " + url); }
			public void openPage(String page, String header, String body) { }
			public void onClose() { calls.add("close"); }
			public void onUninstall() { }
			public void onInit() { }
			public void onVerify() { }
			public void onReady() { calls.add("ready"); }
			public void onError() { calls.add("start"); }
			public void onAvatarPlatform() { }
		};
		// The version "1.2" given here is the one the drawer test reads back as "Ver. 1.2".
		controller.initialize(activity, appId, ServiceRegistry.getInstance().getServerAddress(), "Game", "1.2", true,
				R.layout.ggee_layout_game_menu, false);
	}

	/**
	 * Advances the main looper's clock by the given seconds and runs every delayed message that
	 * falls due in that span, so the tests never really wait.
	 */
	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void menuOpensInTheDrawerAfterTheSplash() {
		// No idling happens first, so the launch post must already have been sent during setUp.
		assertTrue(SnsTestSupport.last("/redirectToSocial.html").body.endsWith("targetPageCode=AMLAUNCH&refererPageCode=1"));
		View splash = activity.findViewById(R.id.ggee_game_menu_layout_splash);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// Five seconds covers the splash; before it the splash is visible, and after it the splash
		// is gone and the drawer is open.
		idle(5);
		assertEquals(View.GONE, splash.getVisibility());
		ExtSlidingDrawer drawer = (ExtSlidingDrawer) activity.findViewById(R.id.ggee_menu_main);
		assertTrue(drawer.isOpened());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ggee_bg_menu_section_image_01).getVisibility());

		// an upward fling on the handle, sent as a message by DrawerGestureListener
		controller.handler.sendEmptyMessage(327683);
		idle(2);
		assertFalse(drawer.isOpened());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ggee_bg_menu_section_image_02).getVisibility());
		assertEquals("Ver. 1.2", ((android.widget.TextView) activity.findViewById(R.id.ggee_menu_main_game_version)).getText().toString());
	}

	@Test
	public void buttonsGoToTheController() {
		// The expected list shows the mapping: start ends in the callback tagged "start"
		// (onError), update in openUrl with the app id, and image in onReady.
		activity.findViewById(R.id.ggee_menu_main_btn_start).performClick();
		activity.findViewById(R.id.ggee_menu_main_btn_update).performClick();
		activity.findViewById(R.id.ggee_menu_main_btn_image).performClick();
		assertEquals("[start, openUrl " + appId + ", ready]", calls.toString());

		controller.launchPlatform(activity, "1.3");
		assertEquals(View.GONE, activity.findViewById(R.id.ggee_menu_main_layout_update_visible).getVisibility());
		activity.findViewById(R.id.ggee_menu_main_btn_share).performClick();
		// The share button starts a chooser, which the application's shadow records as the next
		// started activity.
		Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
	}

	@Test
	public void tutorialOverlayOpensAndClosesIntoTheMenu() {
		// Lets the splash timers run out before the overlay is requested.
		idle(5);
		String tutorial = JacketUrls.getJacketBaseUrl() + "jacket/tutorial";
		// The tutorial URL travels as the message's obj.
		controller.handler.sendMessage(controller.handler.obtainMessage(458754, tutorial));
		idle(1);
		ViewGroup overlay = (ViewGroup) activity.findViewById(R.id.ggee_transparent_view);
		assertTrue(overlay.isShown());
		// The overlay's first child is the tutorial page, and it must have loaded exactly the URL
		// carried by the message.
		SNSTutorialWebView page = (SNSTutorialWebView) overlay.getChildAt(0);
		assertEquals(tutorial, shadowOf(page).getLastLoadedUrl());

		// Cleared so that the mailSetting request found below can only come from closing the
		// overlay.
		StandInServer.clearRequests();
		((SNSTutorialWebView.TutorialJI) shadowOf(page).getJavascriptInterface("vividruntime"))
				.closeTransparentView(JacketUrls.getJacketMailSettingUrl());
		idle(1);
		assertFalse(overlay.isShown());
		assertTrue(SnsTestSupport.last("/jacket/mailSetting").body.contains("applicationId=" + appId));
	}
}
