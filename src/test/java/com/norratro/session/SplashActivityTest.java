/*
 * Launches LoginActivity under Robolectric against StandInServer and follows it until it starts
 * the game activity or shows a dialog. awaitStart polls the main looper for either outcome, and
 * post finds the last POST to a path so a test can inspect what sign-in sent. The first test
 * checks the register and login posts, the user number shared by UserSession and GgeeSdk, and the
 * push registration service start; the second fails login with HTTP 500, checks the retry dialog,
 * clears the error and clicks retry.
 */
package com.norratro.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.norratro.GgeeSdk;
import com.norratro.LoginActivity;
import com.norratro.game.WebviewApplication;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The shipped launch (sdk type 16): the launcher's splash hook signs in on the account store, then starts the game. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
	}

	/** Runs the main looper until the activity starts another one or a dialog shows; null when it started none. */
	static Intent awaitStart(Activity activity) throws Exception {
		Intent started = null;
		// Up to 100 rounds of 50 ms sleep and 500 ms of looper time: about 5 seconds of wall time
		// and 50 seconds of looper time in all.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(50);
			// idleFor advances the looper clock by 500 ms, so messages delayed within that span
			// run as well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			started = shadowOf(activity).getNextStartedActivity();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A showing dialog ends the wait with started still null when nothing was started,
			// which the failed sign-in test relies on.
			if (d != null && d.isShowing()) break;
		}
		return started;
	}

	static StandInServer.Request post(String pathEnd) {
		StandInServer.Request found = null;
		for (StandInServer.Request r : StandInServer.requests())
			if (r.method.equals("POST") && r.path.endsWith(pathEnd)) found = r;
		assertNotNull("no POST to " + pathEnd + " in " + StandInServer.requests().size() + " requests", found);
		return found;
	}

	@Test
	public void shippedLaunchSignsInAndStartsTheGame() throws Exception {
		// Launch behaviour depends on WebviewApplication being the application under test.
		assertTrue(RuntimeEnvironment.getApplication() instanceof WebviewApplication);
		Activity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();

		Intent game = awaitStart(launcher);
		assertNotNull("no game activity started", game);
		assertEquals(GgeeSdk.getInstance().getGameClassName(), game.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		// The register POST must carry an imei field.
		assertTrue(post("/app/am/1.0.0/api/user/register/100001/16/").body.contains("imei="));
		String sessionId = post("/app/am/1.0.0/api/user/login/").body;
		assertTrue(sessionId, sessionId.contains("sessionId="));
		String userNo = UserSession.getInstance().getUserNo();
		assertFalse(userNo.isEmpty());
		// GgeeSdk reports the signed-in user number as its session id.
		assertEquals(userNo, GgeeSdk.getInstance().getSessionId());
		assertEquals("http://a-ap.platform-two.example/100001", UserSession.getInstance().getUrl());
		// A successful launch also starts the C2DM REGISTER service.
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
	}

	@Test
	public void failedSignInOffersRetryThatStartsTheGame() throws Exception {
		StandInServer.set("error./api/user/login/", "500");
		Activity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();

		assertNull(awaitStart(launcher));
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(retry.isShowing());
		// The expected message is the string resource looked up by name at run time.
		assertEquals(launcher.getString(launcher.getResources().getIdentifier("ggee_error_dialog_msg_conn_error", "string", launcher.getPackageName())),
				shadowOf(retry).getMessage().toString());

		StandInServer.set("error./api/user/login/", null);
		// The error key is cleared before the click, so the retried login succeeds and the game
		// starts.
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent game = awaitStart(launcher);
		assertNotNull("no game activity after retry", game);
		assertEquals(GgeeSdk.getInstance().getGameClassName(), game.getComponent().getClassName());
	}
}
