/*
 * Drives LoginActivity through GgeeActivity's launcher paths with sdk type 2. Each test
 * reinitializes GgeeSdk through setUpSdk, optionally plants a session cookie with logIn, builds
 * the activity, then checks its fields, the pages WebLoads captured and the requests StandInServer
 * recorded. The static helpers are public, so other test classes can use them.
 */
package com.norratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.CookieManager;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.PrefReader;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** The launcher without the splash hook (sdk types other than 16/18): routing, first screen, push, invite, setup check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class GgeeActivityTest {
	/**
	 * Passed to init as the game activity; the start-button test expects this class as the next
	 * started activity.
	 */
	public static final String GAME = "com.norratro.game.MediaGameActivity";
	private Application app;

	/** GgeeSdk as an app of the given sdk type would set it up, with the permissions and storage the launcher checks. */
	public static Application setUpSdk(int sdkType) {
		// Resetting StandInServer first keeps requests from earlier tests out of awaitRequest.
		StandInServer.start();
		StandInServer.reset();
		WebLoads.LOADS.clear();
		Application app = RuntimeEnvironment.getApplication();
		// Cleared before init; GgeeSdkTest expects no listener after init with a type other than
		// 16.
		HookRegistry.getInstance().setListener(null);
		GgeeSdk.init(app, com.norratro.app.R.xml.ggee_config, "Game", 0, GAME, sdkType);
		shadowOf(app).grantPermissions("android.permission.ACCESS_WIFI_STATE", "android.permission.ACCESS_NETWORK_STATE",
				"android.permission.READ_PHONE_STATE", "android.permission.INTERNET", "android.permission.WRITE_EXTERNAL_STORAGE");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return app;
	}

	public static void logIn() {
		// An lsik pair on the server address is what these tests treat as logged in.
		CookieManager.getInstance().setCookie(ServiceRegistry.getInstance().getServerAddress(), "lsik=s1");
	}

	public static StandInServer.Request awaitRequest(String pathEnd) throws Exception {
		return awaitRequest(pathEnd, 100);
	}

	/**
	 * Polls every 50 ms, up to tries times, for the first recorded request whose path ends with
	 * pathEnd, returning null if none appears; with tries 1 it looks only once.
	 */
	public static StandInServer.Request awaitRequest(String pathEnd, int tries) throws Exception {
		for (int i = 0; i < tries; i++) {
			for (StandInServer.Request r : StandInServer.requests())
				if (r.path.endsWith(pathEnd)) return r;
			Thread.sleep(50);
		}
		return null;
	}

	@Before
	public void setUp() {
		app = setUpSdk(2);
	}

	@Test
	public void notLoggedInShowsTheTicketLoginPage() {
		GgeeActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Without the lsik cookie the launcher shows the ticket login page and builds no game
		// menu.
		assertTrue(activity.showingTicketLogin);
		assertEquals("login", activity.loginType);
		assertNotNull(activity.findViewById(com.norratro.app.R.id.ggee_ticket_webview));
		// The sign-in page is loaded by POST, and its body must carry the application id and an
		// imei field.
		String login = WebLoads.matching("POST https://g-ap.platform-two.example/app/gs/1.0.0/view/ticket/signIn.html ");
		assertTrue(WebLoads.LOADS.toString(), login.contains("&applicationId=100001&"));
		assertTrue(login, login.contains("&imei="));
		assertNull(activity.ticketGameMenu);
	}

	@Test
	public void loggedInShowsTheGameMenu() {
		logIn();
		GgeeActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(activity.showingTicketLogin);
		assertNotNull(activity.ticketGameMenu);
		assertTrue(WebLoads.LOADS.toString(), WebLoads.matching("jacket/1.0.0/view/jacket/redirectToSocial.html").contains("targetPageCode=AMLAUNCH"));
	}

	@Test
	public void gameMenuStartShowsTheSplashThenStartsTheGame() {
		logIn();
		// Window focus plus five idle seconds let delayed main-thread work finish before the start
		// button is clicked.
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true);
		GgeeActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		activity.findViewById(com.norratro.app.R.id.ggee_menu_main_btn_start).performClick();
		// The click alone starts nothing; the game starts only after three more idle seconds.
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The launcher finishes itself once the game activity is started.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushIntentIsRoutedAtLaunch() {
		logIn();
		// The c2dm extra marks a push, and the two ids must reach the redirect as
		// userNotificationId=5 and gameNotificationId=7.
		Intent push = new Intent(Intent.ACTION_MAIN).putExtra("c2dm", "c2dm").putExtra("user_notification", "5").putExtra("game_notification", "7");
		Robolectric.buildActivity(LoginActivity.class, push).setup();
		String loads = WebLoads.matching("redirectToSocial.html");
		assertTrue(loads, loads.contains("targetPageCode=NOTIFICATION&userNotificationId=5&gameNotificationId=7&bootType=0"));
	}

	@Test
	public void inviteCodeIsStoredAndSentOnceLoggedIn() throws Exception {
		// The invite code arrives by deep link through newIntent while logged out; it is stored
		// and nothing is sent yet.
		Robolectric.buildActivity(LoginActivity.class).setup().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ggee-ticket-gg://launch/100001/?iv=INV42")));
		assertEquals("INV42", PrefReader.read(app, "iv_code", "uowi3ujlsadf43fj"));
		assertNull(awaitRequest("/extinvitenotice/INV42", 1));

		logIn();
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertEquals("POST", awaitRequest("/jacket/1.0.0/rest/extinvitenotice/INV42").method);
		// The stored code is cleared asynchronously after the POST, so the test polls up to about
		// 2.5 s for the empty value.
		for (int i = 0; i < 50 && PrefReader.read(app, "iv_code", "uowi3ujlsadf43fj").length() > 0; i++) Thread.sleep(50);
		assertEquals("", PrefReader.read(app, "iv_code", "uowi3ujlsadf43fj"));
	}

	@Test
	public void invalidApplicationIdIsReportedBySetupCheck() {
		// Type 6 yields app id -1, which the setup check reports in an alert, and no ticket
		// controller is created.
		setUpSdk(6);
		assertEquals("-1", GgeeSdk.getInstance().getAppId());
		GgeeActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application ID is Invalid!!", shadowOf(dialog).getMessage().toString());
		assertNull(activity.ticketController);
	}
}
