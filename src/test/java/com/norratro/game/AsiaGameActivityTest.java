/*
 * Starts AsiaGameActivity and UnityBaseActivity with the launcher intent from
 * MediaGameActivityTest and checks how each reacts to the current UserSession. With a logged-in
 * session, the first page load is the session URL. The WebViewClient then takes the notification
 * settings URL for a native dialog but lets a plain session page load. With an empty user number,
 * the activity starts LoginActivity again and finishes.
 */
package com.norratro.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.LoginActivity;
import com.norratro.WebLoads;
import com.norratro.config.ServiceRegistry;
import com.norratro.dialog.GgeeNotificationSettingsDialog;
import com.norratro.session.LoginClient;
import com.norratro.session.UserSession;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** The account-store game screen: it needs a signed-in user, starts on the session's URL and opens store pages as native dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class AsiaGameActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		WebLoads.LOADS.clear();
		// Media info is given for every source, so ShadowMediaPlayer can prepare whatever music
		// the game screen starts during setup.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void signedInGameLoadsTheSessionUrlAndOpensNotificationSettingsNatively() {
		LoginClient.login(RuntimeEnvironment.getApplication());
		AsiaGameActivity game = Robolectric.buildActivity(AsiaGameActivity.class,
				MediaGameActivityTest.launchIntent(AsiaGameActivity.class, "playtype=direct")).setup().get();
		assertFalse(game.isFinishing());
		// The whole match equals one GET line, so the session URL was loaded once, by GET.
		assertEquals("GET " + UserSession.getInstance().getUrl() + "\n", WebLoads.matching(UserSession.getInstance().getUrl()));

		WebView web = game.getWebView();
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, ServiceRegistry.getInstance().getService().getNotificationSettingUrl()));
		assertTrue(ShadowDialog.getLatestDialog() instanceof GgeeNotificationSettingsDialog);
		// A session page with a query is not intercepted, so it loads in the web view.
		assertFalse(client.shouldOverrideUrlLoading(web, UserSession.getInstance().getUrl() + "?page=2"));
	}

	@Test
	public void withoutASignedInUserTheLauncherStartsAgain() throws Exception {
		// Reflection sets the private userNo of the singleton to an empty string, which the
		// activity treats as no signed-in user.
		Field userNo = UserSession.class.getDeclaredField("userNo");
		userNo.setAccessible(true);
		userNo.set(UserSession.getInstance(), "");
		UnityBaseActivity game = Robolectric.buildActivity(UnityBaseActivity.class,
				MediaGameActivityTest.launchIntent(UnityBaseActivity.class, "playtype=direct")).setup().get();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(game.isFinishing());
	}
}
