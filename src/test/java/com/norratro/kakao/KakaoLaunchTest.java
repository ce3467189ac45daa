/*
 * Runs the Kakao launch flow against StandInServer. setUp initialises the SDK with sdk type 14,
 * registers GameKakaoLogin in the package manager with the kakao_login_activity meta-data flag,
 * and gives the package a signing certificate. Signing in goes through KakaoAuthActivity's allow
 * button and leaves tokens in the "gkapk" preferences. forgetSession then clears the static
 * client, so the splash and login screens must work from those stored tokens alone. awaitStart
 * drives the main looper until the splash starts something or shows an alert dialog.
 */
package com.norratro.kakao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.kakao.api.KakaoAuthActivity;
import com.norratro.GgeeSdk;
import com.norratro.kakao.auth.KakaoSession;
import com.norratro.kakao.auth.KakaoUser;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The Kakao launch (sdk type 14): splash, sign-in with and without stored tokens, register on the platform, logout. */
@RunWith(RobolectricTestRunner.class)
public class KakaoLaunchTest {
	/** The game's own login screen, as a Kakao game supplies it. */
	public static class GameKakaoLogin extends GgeeKakaoLogin {
	}

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		GgeeSdk.init(RuntimeEnvironment.getApplication(), com.norratro.app.R.xml.ggee_config, "Game", 0,
				"com.norratro.game.MediaGameActivity", 14);
		// KakaoSession.kakao is static, so without this a signed-in client from an earlier test
		// would carry over into this one.
		forgetSession();
		ActivityInfo login = new ActivityInfo();
		login.packageName = RuntimeEnvironment.getApplication().getPackageName();
		login.name = GameKakaoLogin.class.getName();
		login.metaData = new Bundle();
		// This flag marks the activity as the game's login screen, and the splash test expects the
		// splash to start exactly this component.
		login.metaData.putBoolean("kakao_login_activity", true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(login);
		// The app's signing certificate, whose digest keys the stored tokens.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(login.packageName).signatures = new Signature[] { new Signature("0a0b0c0d") };
	}

	/** As after a restart of the process: the next getKakao builds the client from the stored tokens. */
	private static void forgetSession() throws Exception {
		// The static field is private, so reflection opens it and sets it to null (the static
		// field needs no target object).
		Field f = KakaoSession.class.getDeclaredField("kakao");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static SharedPreferences tokens() {
		// Mode 0 is private mode; signInOnLoginScreen expects exactly two non-null entries in this
		// file after a sign-in.
		return RuntimeEnvironment.getApplication().getSharedPreferences("gkapk", 0);
	}

	private static Intent awaitStart(Activity activity) throws Exception {
		Intent started = null;
		// Each round sleeps 30 ms of real time for background threads and then advances the main
		// looper by 500 ms, so their posted results get to run; the wait ends after 100 rounds.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			started = shadowOf(activity).getNextStartedActivity();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A showing alert dialog ends the wait early, so error paths return null (or whatever
			// was started) instead of spending all 100 rounds.
			if (d != null && d.isShowing()) break;
		}
		return started;
	}

	/** Signs in on the login screen with no stored tokens: the consent screen, then tokens kept encrypted. */
	private void signInOnLoginScreen() throws Exception {
		Activity login = Robolectric.buildActivity(GameKakaoLogin.class).setup().get();
		// The login screen starts the consent screen through the application context, so the
		// started intent is read from the application's shadow, not the activity's.
		Intent consent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KakaoAuthActivity.class.getName(), consent.getComponent().getClassName());
		Activity auth = Robolectric.buildActivity(KakaoAuthActivity.class, consent).setup().get();
		// The allow button is found by position: it is the second child of the first layout under
		// the content view.
		Button allow = (Button) ((LinearLayout) ((android.view.ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		allow.performClick();
		assertTrue(tokens().getAll().size() == 2);
		assertFalse(tokens().getAll().containsValue(null));
		assertNotNull(KakaoUser.getInstance().getExternalUserNo());
		login.finish();
	}

	@Test
	public void splashWithoutTokensOpensTheGamesLoginScreen() throws Exception {
		Activity splash = Robolectric.buildActivity(GgeeKakaoSplash.class).setup().get();
		Intent started = awaitStart(splash);
		assertEquals(new ComponentName(splash, GameKakaoLogin.class), started.getComponent());
		// The splash's version check must reach the server with sdk type 14 and app id 100001 in
		// its path.
		assertTrue(StandInServer.requests().stream().anyMatch(r -> r.path.contains("/rest/versionInfo/14/100001/")));
	}

	@Test
	public void storedTokensRegisterOnThePlatformAndStartTheGame() throws Exception {
		signInOnLoginScreen();
		// The user number is read after the session is cleared, so it comes from stored state, and
		// the register body must carry that same value.
		forgetSession();
		String userNo = KakaoUser.getInstance().getExternalUserNo();
		Robolectric.buildActivity(GameKakaoLogin.class).setup();
		// A login screen that finds stored tokens starts no consent screen, so the next started
		// activity is null.
		assertEquals("stored tokens need no consent", null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Activity splash = Robolectric.buildActivity(GgeeKakaoSplash.class).setup().get();
		Intent game = awaitStart(splash);
		assertNotNull("game not started", game);
		assertEquals("com.norratro.game.MediaGameActivity", game.getComponent().getClassName());
		StandInServer.Request register = StandInServer.requests().stream()
				.filter(r -> r.path.endsWith("/app/am/1.0.0/api/kakao/register/100001")).findFirst().get();
		// Passing the body as the message shows the full request if the user number is missing.
		assertTrue(register.body, register.body.contains("externalUserNo=" + userNo));
		assertTrue(register.body.contains("accessToken="));
		// A non-empty app user number shows that the register response was taken in.
		assertFalse(KakaoUser.getInstance().getAppUserNo().isEmpty());
	}

	@Test
	public void registerErrorR7UnregistersAndOffersSupport() throws Exception {
		signInOnLoginScreen();
		// Makes the register call answer with code R7.
		StandInServer.set("kakao.code", "R7");
		Activity splash = Robolectric.buildActivity(GgeeKakaoSplash.class).setup().get();
		awaitStart(splash);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(com.norratro.app.R.string.ggeekakao_register_error), shadowOf(error).getMessage().toString());
		// After R7 both stored tokens are gone, so the next launch needs a fresh sign-in.
		assertTrue(tokens().getAll().isEmpty());

		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posts, so the mail intent has been started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The support mail subject ends with the app id and the server's code.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(".100001.R7"));
	}
}
