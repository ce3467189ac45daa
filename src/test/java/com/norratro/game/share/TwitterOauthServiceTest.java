/*
 * Walks the OAuth flow end to end with TwitterOauthService as TwitterManager's provider. A request
 * token leads to the authorize URL being opened in the browser. The test follows that URL without
 * redirects to reach the ggeetw callback. TwitterOauthActivity handles the callback, stores the
 * access token and returns to the game. A tweet is then checked by the body StandInServer
 * recorded, and a token rewritten in preferences fails checkAccessToken and is removed.
 */
package com.norratro.game.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.norratro.WebLoads;
import com.norratro.game.MediaGameActivity;
import com.norratro.game.MediaGameActivityTest;
import com.norratro.utils.android.PrefReader;
import com.norratro.utils.service.TwitterManager;
import com.norratro.utils.service.TwitterProvider;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.StandInServer;

/** Twitter sign-in (OAuth 1.0a through the browser and the ggeetw callback) and a tweet, via twitter4j against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class TwitterOauthServiceTest {

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** The consumer key resources are encrypted and not in the tree: give the provider test keys as loadKeys would. */
	public static void giveKeys(TwitterProvider provider) throws Exception {
		// Both fields are private, so reflection writes test-consumerKey and test-consumerSecret
		// into the instance.
		for (String name : new String[] { "consumerKey", "consumerSecret" }) {
			Field f = TwitterProvider.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(provider, "test-" + name);
		}
	}

	static StandInServer.Request last(String path) {
		// Scans every recorded request and keeps the last one whose path matches exactly. If none
		// matches, the test fails with the path in the message.
		StandInServer.Request found = null;
		for (StandInServer.Request r : StandInServer.requests())
			if (r.path.equals(path)) found = r;
		assertNotNull("no request to " + path, found);
		return found;
	}

	@Test
	public void signInThroughTheBrowserThenTweet() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MediaGameActivity game = MediaGameActivityTest.launch(MediaGameActivityTest.launchIntent(MediaGameActivity.class, "playtype=direct"));
		TwitterOauthService service = new TwitterOauthService(game);
		giveKeys(service);
		TwitterManager.getInstance().setProvider(service);

		assertEquals(0, TwitterManager.getInstance().requestOAuthToken(game, "7"));
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));

		// the user allows the app; the browser follows the redirect to the ggeetw callback
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Not following redirects keeps the 302 and its Location, the custom-scheme callback a
		// browser would hand back to the app.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		assertTrue(callback.toString().startsWith("ggeetw://oauth/7/"));

		Activity back = Robolectric.buildActivity(TwitterOauthActivity.class, new Intent(Intent.ACTION_VIEW, callback)).setup().get();
		// The activity finishes on its own after the token exchange, so the test waits up to about
		// five seconds for it.
		for (int i = 0; i < 100 && !back.isFinishing(); i++) Thread.sleep(50);
		assertTrue(back.isFinishing());
		// After handling the callback, it starts MediaGameActivity again.
		assertEquals(MediaGameActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
		assertTrue(TwitterManager.getInstance().isAccessToken(app));
		assertTrue(TwitterManager.getInstance().checkAccessToken(app));

		assertTrue(TwitterManager.getInstance().tweet(app, "Cleared stage 3!", null));
		// The status is form-encoded in the body, with each space as %20 and ! as %21.
		assertTrue(last("/1.1/statuses/update.json").body.contains("status=Cleared%20stage%203%21"));

		// a token the service no longer accepts is dropped
		PrefReader.write(app, "ggee_tw_token_key", "9-revoked", "TWITTER_PREF_KEY");
		assertFalse(TwitterManager.getInstance().checkAccessToken(app));
		assertFalse(TwitterManager.getInstance().isAccessToken(app));
	}
}
