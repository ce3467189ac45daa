/*
 * Exercises JacketView's "vividruntime" bridge in two ways: on the web view inside a real
 * JacketActivity, and on a JacketView built over a bare activity whose handler copies every
 * message into the messages list. The _command path is driven by send and answer, which share the
 * callbacks, before and sent fields: send notes the last loaded URL and the message count, then
 * calls _command, and answer idles until something new happens and parses the postMessage script
 * the view loaded into the JSON answer. Because send raises the callback counter each time, each
 * answer can be matched to its own call. The posting test sets the share providers itself and
 * replays the browser step over HTTP.
 */
package com.norratro.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.Session;
import com.norratro.app.R;
import com.norratro.config.ServiceRegistry;
import com.norratro.facebook.FacebookManager;
import com.norratro.game.share.TwitterOauthActivity;
import com.norratro.game.share.TwitterOauthService;
import com.norratro.game.share.TwitterOauthServiceTest;
import com.norratro.ticket.facebook.FacebookTicket;
import com.norratro.utils.service.DeviceIds;
import com.norratro.utils.service.TwitterManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pages' "vividruntime" bridge and the _command task behind it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class JacketViewTest {
	private final String appId = ServiceRegistry.getInstance().getAppId();
	/**
	 * Each message is copied with Message.obtain(msg) because the looper recycles the original
	 * once handleMessage returns.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private Activity activity;
	private JacketView view;

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// view belongs to the test's own app id; page("200002") builds a page for another app.
		view = page(appId);
	}

	/** A page of the given app, whose handler messages are kept. */
	private JacketView page(String pageAppId) {
		JacketView page = new JacketView(activity);
		page.set(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		}, pageAppId, "portrait", "", new ProgressBar(activity));
		// The activity is given to the page separately from the set call above.
		page.setActivity(activity);
		return page;
	}

	/**
	 * Idles first so that posted messages are delivered; with no message at all, the get throws
	 * instead of returning a code.
	 */
	private int lastMessage() {
		shadowOf(Looper.getMainLooper()).idle();
		return messages.get(messages.size() - 1).what;
	}

	@Test
	public void bridgeMethodsReachTheirHandlers() {
		JacketActivity jacket = SnsTestSupport.openJacket().get();
		JacketView.JI js = SnsTestSupport.bridge(SnsTestSupport.webView(jacket, R.id.ggee_game_menu_web_view));
		assertEquals(appId, js.jacket_getAppId());
		// The page's hardware id is DeviceIds.computeSignature over the jacket and the app id, the
		// same value getInfo reports below.
		assertEquals(DeviceIds.computeSignature(jacket, appId), js.jacket_getHhid());

		js.jacket_showToast("saved");
		js.jacket_setClipboardText("code-123");
		js.jacket_launchURL("https://www.platform-two.example/news");
		// Toast, clipboard and browser intent are checked only after one idle of the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) jacket.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code-123", clip.getPrimaryClip().getItemAt(0).getText().toString());
		Intent view = shadowOf(jacket.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.platform-two.example/news", view.getDataString());

		// Removing "menu" finishes the whole jacket activity.
		js.jacket_viewRemove("menu");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(jacket.isFinishing());
	}

	@Test
	public void bridgeCallsBecomeControllerMessages() {
		JacketView.JI js = SnsTestSupport.bridge(view);
		// Bridge calls on the bare page only become handler messages; the asserted codes are the
		// ones each call must produce.
		js.jacket_launchApp("com.example.game/.Main", "https://www.platform-two.example/");
		assertEquals(327685, lastMessage());
		js.ticket_openLocalMenu(true);
		assertEquals(327682, lastMessage());
	}

	/**
	 * Shared state of send and answer: callbacks numbers the commands, and before and sent
	 * snapshot the page and the message list, so answer needs a send before it.
	 */
	private int callbacks;
	private String before;
	private int sent;

	/** Runs one _command and returns the answer posted back to the page's frame, or null. */
	private JSONObject command(JacketView page, String cmd) throws Exception {
		send(page, cmd);
		return answer(page);
	}

	private void send(JacketView page, String cmd) {
		before = shadowOf(page).getLastLoadedUrl();
		sent = messages.size();
		// Sends ["frame1,cb<n>", command, "s"], with the counter raised first, so the first
		// command uses "frame1,cb1" and the third "frame1,cb3".
		SnsTestSupport.bridge(page)._command(new JSONArray().put("frame1,cb" + ++callbacks).put(cmd).put("s").toString());
	}

	private JSONObject answer(final JacketView page) throws Exception {
		SnsTestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				String last = shadowOf(page).getLastLoadedUrl();
				// Done once a new non-null URL has been loaded or a message has arrived since
				// send; && binds tighter than ||.
				return last != null && !last.equals(before) || messages.size() > sent;
			}
		});
		String js = shadowOf(page).getLastLoadedUrl();
		// No answer when nothing new was loaded or when the load was a page rather than a script,
		// as with the loadUrl command.
		if (js == null || js.equals(before) || !js.startsWith("javascript:")) {
			return null;
		}
		String prefix = "javascript:window.frames[\"frame1\"].postMessage(";
		assertTrue(js, js.startsWith(prefix) && js.endsWith(", \"*\");"));
		// Cuts off the prefix and the seven characters of ", \"*\");", then wraps the rest in
		// brackets so the quoted argument parses as a JSON string of the form "res:" followed by
		// [callbackId, answer].
		String res = new JSONArray("[" + js.substring(prefix.length(), js.length() - 7) + "]").getString(0);
		JSONArray answer = new JSONArray(res.substring("res:".length()));
		// The answer must name this command's callback id, so an answer to an older command is
		// never taken for this one.
		assertEquals("cb" + callbacks, answer.getString(0));
		// The second element is itself JSON text, so it is parsed once more into an object.
		return new JSONObject(answer.getString(1));
	}

	@Test
	public void commandsAnswerThePage() throws Exception {
		JSONObject info = command(view, "{\"cmd\":\"getInfo\"}");
		// A known command answers result 0; the unknown "teleport" answers -2.
		assertEquals(0, info.getInt("result"));
		assertEquals(DeviceIds.computeSignature(activity, appId), info.getString("deviceID"));
		assertEquals(-2, command(view, "{\"cmd\":\"teleport\"}").getInt("result"));

		assertEquals(0, command(view, "{\"cmd\":\"linePost\",\"text\":\"join me\"}").getInt("result"));
		// The share intent is visible only after idling, so the looper runs before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent line = shadowOf(activity).getNextStartedActivity();
		assertEquals("jp.naver.line.android", line.getPackage());
		assertEquals("join me", line.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(0, command(view, "{\"cmd\":\"kakaoPost\",\"text\":\"join me\"}").getInt("result"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.kakao.talk", shadowOf(activity).getNextStartedActivity().getPackage());

		// The alarm time is in seconds, one hour ahead: at 1,000,000 s now, it is 1,003,600.
		long inAnHour = System.currentTimeMillis() / 1000 + 3600;
		assertEquals(0, command(view, "{\"cmd\":\"alarmNotification\",\"id\":7,\"time\":" + inAnHour
				+ ",\"message\":\"raid\",\"title\":\"Game\",\"banner\":\"\"}").getInt("result"));
		assertNotNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

		String page = "https://a-jacket.platform-two.example/jacket/circle/top";
		// A loadUrl command loads the page itself and posts no answer script, so command returns
		// null.
		assertNull(command(view, "{\"cmd\":\"loadUrl\",\"url\":\"" + page + "\",\"clearHistory\":false}"));
		assertEquals(page, shadowOf(view).getLastLoadedUrl());

		// The "result" string reaches the handler as the obj of message 524290.
		command(view, "{\"cmd\":\"closePurchaseWebView\",\"result\":\"close\"}");
		assertEquals(524290, lastMessage());
		assertEquals("close", messages.get(messages.size() - 1).obj);
	}

	/** Waits for a dialog whose message holds the text and presses its OK. */
	private static void confirm(final String text) throws Exception {
		SnsTestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void twitterPostSignsInAndTweetsAndFacebookFeedMePostsTheFeed() throws Exception {
		// the providers GameActivity sets; the encrypted Twitter consumer keys are not in the tree
		TwitterOauthService twitter = new TwitterOauthService(activity);
		TwitterOauthServiceTest.giveKeys(twitter);
		TwitterManager.getInstance().setProvider(twitter);
		FacebookManager.getInstance().setApi(new FacebookTicket());
		Session.setActiveSession(null);
		// Puts the page into the activity's window, whose decor view the test hides and shows
		// again later.
		activity.setContentView(view);

		send(view, "{\"cmd\":\"twitterPost\",\"text\":\"Cleared stage 3!\",\"url\":\"\"}");
		// the user allows the app in the browser, which comes back through the ggeetw callback
		final Intent[] browser = new Intent[1];
		// A one-slot array because the anonymous Callable can only capture final locals; the first
		// intent found is kept.
		SnsTestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return browser[0] != null || (browser[0] = shadowOf(activity).getNextStartedActivity()) != null;
			}
		});
		// Redirects are turned off so the Location header can be read and handed to the callback
		// activity rather than followed.
		HttpURLConnection allow = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
		allow.setInstanceFollowRedirects(false);
		final Activity back = Robolectric.buildActivity(TwitterOauthActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(allow.getHeaderField("Location")))).setup().get();
		SnsTestSupport.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the callback activity has finished and the page holds mArg.
				return back.isFinishing() && view.mArg != null;
			}
		});
		// the game's window, hidden while the browser was in front, shows again
		activity.getWindow().getDecorView().setVisibility(View.INVISIBLE);
		activity.getWindow().getDecorView().setVisibility(View.VISIBLE);
		// answer is called with no new send, so it reuses the snapshot taken when twitterPost was
		// sent.
		assertEquals(0, answer(view).getInt("result"));
		// The tweet is form-encoded: "Cleared stage 3!" is sent as "Cleared%20stage%203%21".
		assertTrue(SnsTestSupport.last("/1.1/statuses/update.json").body.contains("status=Cleared%20stage%203%21"));

		String feed = "{\"version\":\"1\",\"link\":\"http://a.example/\",\"name\":\"Game\"}";
		// Built with JSONObject so the feed JSON nested inside is escaped as a string value.
		send(view, new JSONObject().put("cmd", "facebookFeedMe").put("json", feed).toString());
		// Two dialogs must be confirmed in turn, the first showing that number and the second the
		// feed's link, before the answer comes back.
		confirm("100000000000001");
		confirm("link: http://a.example/");
		assertEquals(0, answer(view).getInt("result"));
	}

	@Test
	public void anotherAppsPageMayNotPost() throws Exception {
		// A page of another app gets no answer script; its handler gets message 524289 instead.
		assertNull(command(page("200002"), "{\"cmd\":\"twitterPost\",\"text\":\"hi\",\"url\":\"\"}"));
		assertEquals(524289, lastMessage());
	}
}
