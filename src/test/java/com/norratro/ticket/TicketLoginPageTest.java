/*
 * Drives the ticket login activity under Robolectric and checks what each call on the page's
 * "vividruntime" JavaScript bridge does: starting the game, posting the account form, storing user
 * info, checking the version, finishing, and opening the game menu. setUp builds the activity with
 * SDK type 2 and pulls the bridge object out of the first child of the ticket WebView holder. It
 * then waits for the launch's own version request and clears WebLoads, so each test sees only the
 * loads its own call causes. runLooper mixes real sleeps with main-looper idling, because several
 * bridge calls do their work on other threads and post the results back to the main thread.
 */
package com.norratro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.norratro.GgeeActivityTest;
import com.norratro.LoginActivity;
import com.norratro.WebLoads;
import com.norratro.config.ServiceRegistry;
import com.norratro.ticket.support.TicketHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** The ticket login page (not logged in, sdk type 2) and the calls its page makes on the "vividruntime" bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class TicketLoginPageTest {
	private Activity activity;
	private VIVIDRuntimeJsObj js;

	@Before
	public void setUp() throws Exception {
		GgeeActivityTest.setUpSdk(2);
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ViewGroup holder = (ViewGroup) activity.findViewById(com.norratro.app.R.id.ggee_ticket_webview);
		// The bridge is found on the shadow of the holder's first child, so the WebView must
		// already be in the holder when setup() returns.
		js = (VIVIDRuntimeJsObj) ((ShadowWebView) Shadow.extract(holder.getChildAt(0))).getJavascriptInterface("vividruntime");
		// the launch's own version check has been answered before a test changes the stand-in
		assertNotNull(GgeeActivityTest.awaitRequest("/rest/versionInfo/2/100001/1"));
		// The sleep gives the answering thread time to post its reply, and idling then runs what
		// it posted; only after that is WebLoads cleared, so the launch's loads cannot leak into a
		// test.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		WebLoads.LOADS.clear();
	}

	/**
	 * Each pass sleeps 50 ms of real time for worker threads, then moves the main looper's clock
	 * 200 ms ahead so that posted and delayed tasks run; runLooper(3) would give 150 ms real and
	 * 600 ms looper time.
	 */
	private static void runLooper(int times) throws Exception {
		for (int i = 0; i < times; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	@Test
	public void launchGameStartsTheGameActivityAsFirstAfterLogin() {
		js.ticket_launchGame();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(GgeeActivityTest.GAME, game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("first", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void accountSettingPostsTheFormToTheAccountPage() throws Exception {
		js.ticket_accountSetting();
		runLooper(1);
		String post = WebLoads.matching("POST https://g-ap.platform-two.example/app/gs/1.0.0/view/ticket/accountTop.html ");
		assertTrue(WebLoads.LOADS.toString(), post.contains("applicationId=100001"));
	}

	@Test
	public void updatedUserInfoIsPostedWithTheNextLogin() {
		js.ticket_updateUserInfo("1", "pat@mail.example");
		js.ticket_updateUserInfo("3", "M77");
		js.ticket_updateUserInfo("2", "s9");
		// The calls pass "1", "3" and "2", yet the expected string puts the "2" value first, then
		// "1", then "3", so the post data is built in a fixed order and not in call order.
		String data = ServiceRegistry.getInstance().getTicketAddPostData(new Intent(), TicketHelper.getRuntimeAppsDir() + "/data");
		assertEquals("sessionId=s9&email=pat@mail.example&member_code=M77", data);
	}

	@Test
	public void versionCheckAsksForTheUpdate() throws Exception {
		StandInServer.set("appVersion", "99");
		js.ticket_versionCheck();
		AlertDialog dialog = null;
		// Polls up to 100 runLooper passes, because the dialog appears only after the version
		// reply comes back with the server's appVersion set to 99.
		for (int i = 0; i < 100 && dialog == null; i++) {
			runLooper(1);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(dialog);
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Play"));
	}

	@Test
	public void finishClosesTheLoginPage() {
		js.ticket_finish();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadOpensTheGameMenu() throws Exception {
		js.ticket_downloadRpk();
		String menu = "";
		// Up to 40 passes; the loop treats an empty result from matching as "no load yet".
		for (int i = 0; i < 40 && menu.isEmpty(); i++) {
			runLooper(1);
			menu = WebLoads.matching("/jacket/1.0.0/view/jacket/redirectToSocial.html");
		}
		assertTrue(WebLoads.LOADS.toString(), menu.contains("targetPageCode=AMLAUNCH"));
	}
}
