/*
 * Implements the TwitterProvider hooks with twitter4j. requestToken opens the authorization page
 * in a browser, and parseAuthResult turns the callback URI into an access token and secret.
 * verifyCredentials and tweet take a saved token pair. The request token lives in
 * oauthAuthorization, so parseAuthResult works only on the same instance after requestToken has
 * succeeded. The other two methods rebuild the Twitter client on every call.
 */
package com.norratro.game.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.norratro.utils.service.AnalyticsHub;
import com.norratro.utils.service.TwitterProvider;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterOauthService extends TwitterProvider {

	public TwitterOauthService(Context context) {
		try {
			// Both string resources are looked up by name, and getIdentifier gives 0 for a missing
			// one. loadKeys runs only when both exist, and any failure leaves the keys unloaded.
			int consumerKeyResId = context.getResources().getIdentifier("ggee_twitter_c", "string",	context.getPackageName());
			int consumerSecretResId = context.getResources().getIdentifier("ggee_twitter_cs", "string",	context.getPackageName());

			if (consumerKeyResId != 0 && consumerSecretResId != 0)
				loadKeys(context, consumerKeyResId, consumerSecretResId);
		} catch (Exception ignore) {
		}

	}

	@Override
	public int requestToken(Context context, String callerId) {
		// Returns 0 once the authorization page is launched and -9 if any step fails, including
		// the network request for the request token.
		int result = -9;
		try {
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(getConsumerKey());
			cb.setOAuthConsumerSecret(getConsumerSecret());
			Configuration conf = cb.build();
			oauthAuthorization = new OAuthAuthorization(conf);
			oauthAuthorization.setOAuthAccessToken(null);

			String callBackUrl = "ggeetw://oauth/" + callerId + "/";
			RequestToken reqToken = oauthAuthorization.getOAuthRequestToken(callBackUrl);

			String url = reqToken.getAuthorizationURL();
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			AnalyticsHub.trackPageView2("twitter/oauth");

			// check if can use google browser...
			try {
				// If this browser package is installed, the intent is pinned to it. When
				// getApplicationInfo throws, the intent keeps no package and the system picks the
				// handler.
				String pname = "com.google.android.browser";
				PackageManager manager = context.getPackageManager();
				manager.getApplicationInfo(pname, PackageManager.GET_META_DATA);
				it.setPackage(pname);
			} catch (Exception e) {
			}

			context.startActivity(it);
			result = 0;

		} catch (Exception e) {
		}

		return result;
	}

	@Override
	public boolean verifyCredentials(Context context, String token, String tokenSecret) throws TwitterException {
		try {
			AccessToken accessToken = new AccessToken(token, tokenSecret);

			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(getConsumerKey());
			cb.setOAuthConsumerSecret(getConsumerSecret());
			twitterConfig = cb.build();
			twitter = new TwitterFactory(twitterConfig).getInstance(accessToken);

			@SuppressWarnings("unused")
			long userId = twitter.getId();
		} catch (TwitterException te) {
			// getId makes the network call that checks the token. A failure caused by
			// UnknownHostException is ignored, so the method also returns true when the host
			// cannot be resolved; other TwitterExceptions propagate.
			if (te.getCause() instanceof UnknownHostException) {

			} else {
				throw te;
			}
		}

		return true;
	}

	@Override
	public boolean tweet(Context context, String token, String tokenSecret, String message, String mediaURL) throws IOException, TwitterException {
		AccessToken accessToken = new AccessToken(token, tokenSecret);

		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(getConsumerKey());
		cb.setOAuthConsumerSecret(getConsumerSecret());
		twitterConfig = cb.build();
		twitter = new TwitterFactory(twitterConfig).getInstance(accessToken);

		// tweet
		StatusUpdate status = new StatusUpdate(message);
		// A null or empty mediaURL posts text only. Otherwise the image is streamed from the URL
		// and attached under the name image.jpg.
		if (mediaURL != null && mediaURL.length() != 0) {
			status.media("image.jpg", new URL(mediaURL).openStream());
		}

		AnalyticsHub.trackPageView2("twitter/tweet");
		
		twitter.updateStatus(status);

		return true;
	}

	@Override
	public String[] parseAuthResult(Context context, Intent intent) throws TwitterException {
		String[] result = null;

		// parse result...
		Uri uri = intent.getData();
		if (uri != null && uri.toString().startsWith("ggeetw://oauth/")) {
			String verifer = uri.getQueryParameter("oauth_verifier");
			// Exchanges the verifier using the request token kept by requestToken. The method
			// returns null when the intent has no URI or the URI does not match the callback
			// prefix.
			AccessToken accessToken = oauthAuthorization.getOAuthAccessToken(verifer);
			result = new String[] { accessToken.getToken(), accessToken.getTokenSecret() };
			
			AnalyticsHub.trackPageView2("twitter/verified");
		}

		return result;
	}

	private Twitter twitter;
	private Configuration twitterConfig;
	private OAuthAuthorization oauthAuthorization;
}
