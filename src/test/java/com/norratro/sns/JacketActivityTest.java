/*
 * Checks the jacket activity from end to end: how GgeeSdk's openers start it for a result, what
 * each one sends to the server, which result codes and extras a page's bridge calls hand back, and
 * what the options menu items do. Pages reach the activity through the "vividruntime" interface on
 * the web view in the ggee_game_menu_web_view container. Bridge effects are read only after the
 * main looper has been idled. Server traffic is read with SnsTestSupport.last, which returns the
 * newest request whose path ends as given, so later requests hide earlier ones with the same path.
 */
package com.norratro.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;

import com.norratro.GgeeSdk;
import com.norratro.app.R;
import com.norratro.config.ServiceRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** The jacket screen: how GgeeSdk opens it, what it posts, the results it hands back and its options menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class JacketActivityTest {
	private final String appId = ServiceRegistry.getInstance().getAppId();

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.setUp();
	}

	/**
	 * Runs an opener against a fresh game activity attached to GgeeSdk, checks that it started
	 * JacketActivity for a result with request code 65539, then builds that activity from the
	 * captured intent.
	 */
	private JacketActivity open(Runnable opener) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The jacket is started from the activity attached here, which is why the started intent
		// is read from game's shadow.
		GgeeSdk.getInstance().attachActivity(game);
		opener.run();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(65539, started.requestCode);
		assertEquals(JacketActivity.class.getName(), started.intent.getComponent().getClassName());
		// setup runs the whole lifecycle, so the page request is already in the log when open
		// returns.
		return Robolectric.buildActivity(JacketActivity.class, started.intent).setup().get();
	}

	@Test
	public void eachOpenerPostsItsPageToTheJacketServer() {
		final GgeeSdk sdk = GgeeSdk.getInstance();
		open(new Runnable() { public void run() { sdk.openJacketDefault(); } });
		StandInServer.Request post = SnsTestSupport.last("/jacket/1.0.0/view/jacket/redirectToSocial.html");
		assertEquals("POST", post.method);
		// Passing the body as the assertion message prints it when the check fails.
		assertTrue(post.body, post.body.contains("applicationId=" + appId + "&vh=1&packageName="));
		assertTrue(post.body, post.body.endsWith("&refererPageCode=1&targetPageCode=MYPAGE"));

		// The string given to openJacketWithPost must end up at the tail of the posted body.
		open(new Runnable() { public void run() { sdk.openJacketWithPost("targetPageCode=HELP"); } });
		assertTrue(SnsTestSupport.last("/redirectToSocial.html").body.endsWith("&targetPageCode=HELP"));

		// The guide page carries the app id in its query string; only the query is checked here.
		open(new Runnable() { public void run() { sdk.openJacketWithGuide(); } });
		assertEquals("app_id=" + appId, SnsTestSupport.last("/jacket/circle/top").query);

		open(new Runnable() { public void run() { sdk.openJacketWithHelp(); } });
		assertNotNull(SnsTestSupport.last("/jacket/mailSetting"));
	}

	private JacketView.JI bridge(JacketActivity jacket) {
		return SnsTestSupport.bridge(SnsTestSupport.webView(jacket, R.id.ggee_game_menu_web_view));
	}

	@Test
	public void playingThisGameReturnsItsLaunchParameters() {
		JacketActivity jacket = SnsTestSupport.openJacket().get();
		// The parameter string is split at the space into the two-element "arguments" array
		// checked below, "stage=3 mode=event" becoming ["stage=3", "mode=event"]; it is set before
		// the launch call, which returns it.
		bridge(jacket).jacket_setLaunchParameter("stage=3 mode=event");
		bridge(jacket).jacket_launchGameByID(appId);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(131078, shadowOf(jacket).getResultCode());
		assertArrayEquals(new String[] { "stage=3", "mode=event" }, shadowOf(jacket).getResultIntent().getStringArrayExtra("arguments"));
		// Handing back the result also finishes the jacket.
		assertTrue(jacket.isFinishing());
	}

	@Test
	public void storeLaunchOutsideTheLauncherReturnsTheAppToOpenInTheMarket() throws Exception {
		// Gives the app's own package the "ggee_loader_type" meta-data before the jacket opens;
		// with it, a store launch finishes with result 131075 and the requested app id in the
		// "appid" extra.
		ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
		info.metaData = new Bundle();
		info.metaData.putString("ggee_loader_type", "vividruntime");
		JacketActivity jacket = SnsTestSupport.openJacket().get();
		bridge(jacket).jacket_storeLaunch("200002");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(131075, shadowOf(jacket).getResultCode());
		assertEquals("200002", shadowOf(jacket).getResultIntent().getStringExtra("appid"));
	}

	@Test
	public void initializingTheAppReportsTheAccountReset() {
		JacketActivity jacket = SnsTestSupport.openJacket().get();
		bridge(jacket).jacket_initializeApp();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(131080, shadowOf(jacket).getResultCode());
	}

	@Test
	public void optionsMenuItemsLoadTheirPagesOrClose() {
		JacketActivity jacket = SnsTestSupport.openJacket().get();
		// RoboMenu collects the items that onCreateOptionsMenu adds, without any action bar being
		// needed.
		Menu menu = new RoboMenu(jacket);
		jacket.onCreateOptionsMenu(menu);
		for (int id : new int[] { 4, 1, 11, 7, 6, 8 }) {
			assertNotNull("item " + id, menu.findItem(id));
		}
		// Item 6 carries a submenu whose item 0 must exist.
		assertNotNull(menu.findItem(6).getSubMenu().findItem(0));

		jacket.onOptionsItemSelected(menu.findItem(1));
		assertTrue(SnsTestSupport.last("/redirectToSocial.html").body.endsWith("targetPageCode=HELP&refererPageCode=1"));
		jacket.onOptionsItemSelected(menu.findItem(7));
		assertTrue(SnsTestSupport.last("/redirectToSocial.html").body.endsWith("targetPageCode=SETTING&refererPageCode=1"));
		// Cleared so the mailSetting check below can only match the request that item 11 triggers.
		StandInServer.clearRequests();
		jacket.onOptionsItemSelected(menu.findItem(11));
		// Item 11's request shows up only after the looper is idled, unlike items 1 and 7, whose
		// posts are checked at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(SnsTestSupport.last("/jacket/mailSetting"));
		jacket.onOptionsItemSelected(menu.findItem(4));
		// Item 4 must reload the menu web view exactly once.
		assertEquals(1, shadowOf(SnsTestSupport.webView(jacket, R.id.ggee_game_menu_web_view)).getReloadInvocations());
		jacket.onOptionsItemSelected(menu.findItem(8));
		assertTrue(jacket.isFinishing());
	}
}
