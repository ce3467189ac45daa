/*
 * Opens the account dialogs on a plain Activity and reads the pages their web views load from the
 * WebLoads record. The publish and notification dialogs are only checked for their POST. The
 * accept test first logs in and asks the server directly for a publish redirect to get a real
 * token. It then hands the accept URL to the dialog's WebViewClient and checks the alert, the
 * session and the last request. setUp resets StandInServer and the load log, because both keep
 * state between tests.
 */
package com.norratro.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.norratro.WebLoads;
import com.norratro.session.LoginClient;
import com.norratro.session.UserSession;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The account dialogs of the shipped type 16: notification settings, publishing and accepting a migration token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class AccountDialogsTest {
	static final String SERVER = "https://a-ap.platform-two.example/app/am/1.0.0/";
	private Activity activity;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		WebLoads.LOADS.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static WebView webViewOf(Dialog dialog) {
		// The web view is the second child of the dialog's layout, so changing the child order in
		// that layout breaks this lookup.
		return (WebView) ((ViewGroup) dialog.findViewById(com.norratro.app.R.id.ggee_id_service_web_dialog_layout)).getChildAt(1);
	}

	/** The message of the next alert dialog shown while the accept task runs. */
	private static String awaitMessage() throws Exception {
		// Each round sleeps 50 ms and advances the main looper 100 ms, for up to 100 rounds. The
		// background accept task therefore has about five seconds of wall time to show its alert,
		// and null means none appeared.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing()) return shadowOf(d).getMessage().toString();
		}
		return null;
	}

	private String string(String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	@Test
	public void notificationSettingsAndPublishLoadTheirPages() {
		new GgeeNotificationSettingsDialog(activity).show();
		new GgeePublishMigrationTokenDialog(activity).show();
		// The trailing space in each pattern is where the load record puts the POST body after the
		// URL.
		assertFalse(WebLoads.matching("POST " + SERVER + "user/push/notificationSetting/100001 ").isEmpty());
		assertFalse(WebLoads.LOADS.toString(), WebLoads.matching("POST " + SERVER + "user/continuation/register/100001 ").isEmpty());
	}

	@Test
	public void acceptedTokenMovesTheAccount() throws Exception {
		assertTrue(LoginClient.login(activity).contains("\"stat\":\"ok\""));
		String publisher = UserSession.getInstance().getUserNo();
		HttpURLConnection publish = (HttpURLConnection) new URL(SERVER + "user/continuation/register/100001").openConnection();
		// Redirects are not followed, so the Location header with ?token= can be read. The token
		// is everything after those seven characters.
		publish.setInstanceFollowRedirects(false);
		publish.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(SERVER));
		String location = publish.getHeaderField("Location");
		String token = location.substring(location.indexOf("?token=") + 7);

		GgeeAcceptMigrationTokenDialog dialog = new GgeeAcceptMigrationTokenDialog(activity);
		dialog.show();
		assertFalse(WebLoads.matching("POST " + SERVER + "user/continuation/accept/100001 ").isEmpty());
		WebView page = webViewOf(dialog);
		// A true return means the client handles the accept URL itself. The dialog closes at once,
		// and the result of the background accept comes later as an alert.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SERVER + "user/continuation/accept/100001?token=" + token));
		assertFalse(dialog.isShowing());
		assertEquals(string("ggee_accept_migration_token_success"), awaitMessage());
		// The token was published by this test's own login, so the user number stays the same. The
		// last recorded request shows that accepting is a login with the token as sessionId.
		assertEquals(publisher, UserSession.getInstance().getUserNo());
		StandInServer.Request accept = StandInServer.requests().get(StandInServer.requests().size() - 1);
		assertEquals("/app/am/1.0.0/api/user/login/", accept.path);
		assertTrue(accept.body, accept.body.contains("sessionId=" + token));
	}

	@Test
	public void unknownTokenIsRefused() throws Exception {
		GgeeAcceptMigrationTokenDialog dialog = new GgeeAcceptMigrationTokenDialog(activity);
		dialog.show();
		WebView page = webViewOf(dialog);
		// A token the server does not know leads to the error string instead of the success one.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SERVER + "user/continuation/accept/100001?token=nope");
		assertEquals(string("ggee_accept_migration_token_error"), awaitMessage());
	}
}
