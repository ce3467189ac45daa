/*
 * Runs FacebookTicket's feed post, and the FacebookApiError fallback, on a single worker thread,
 * the way the JavaScript command runs them. Meanwhile the test thread plays the user by idling the
 * main looper and clicking dialog buttons. feedMe submits facebookFeedMe and hands back its
 * Future. answer waits for the next new showing dialog, clicks one button and returns that
 * dialog's message. result keeps the looper moving until the worker returns its code. Because the
 * seen field stops answer from clicking the same dialog twice, answers must be given in the order
 * the dialogs appear. The last test checks that launching LoginActivity writes an install entry
 * into shared preferences.
 */
package com.norratro.ticket.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.facebook.Session;
import com.norratro.LoginActivity;
import com.norratro.facebook.FacebookApi;
import com.norratro.facebook.FacebookApiError;
import com.norratro.facebook.FacebookManager;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Facebook feed post (FacebookTicket, from a worker thread as the JS command runs it), the fallback, the install ping. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTicketTest {
	private static final String FEED = "{\"version\":\"1\",\"message\":\"dropped\",\"link\":\"http://a.example/\",\"name\":\"Game\"}";
	/**
	 * A single worker keeps the feed call off the test thread, which stays free to idle the main
	 * looper and click the dialogs; later submissions queue behind earlier ones.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private Activity activity;
	/**
	 * getLatestAlertDialog keeps returning the last dialog until a new one is shown, so answer
	 * compares against this field to wait for the next dialog.
	 */
	private AlertDialog seen;

	@Before
	public void setUp() {
		// Clears any active session left by an earlier test.
		Session.setActiveSession(null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Future<Integer> feedMe(final FacebookApi api, final String json, final int flags) {
		return worker.submit(new Callable<Integer>() {
			public Integer call() {
				return api.facebookFeedMe(activity, json, flags);
			}
		});
	}

	/** Waits for the next dialog to show, clicks its button, and gives back its message. */
	private String answer(int which) throws Exception {
		// Up to 200 rounds of 100 ms looper time plus 20 ms of real sleep, so about 4 s of real
		// time, before it fails with "no dialog".
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d != seen && d.isShowing()) {
				seen = d;
				String message = String.valueOf(shadowOf(d).getMessage());
				d.getButton(which).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return message;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * The looper is idled while waiting in case the worker is blocked on something posted to it;
	 * after 200 rounds, f.get() blocks until the call ends.
	 */
	private int result(Future<Integer> f) throws Exception {
		for (int i = 0; i < 200 && !f.isDone(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return f.get();
	}

	@Test
	public void feedIsPostedAfterLoginAndConfirmation() throws Exception {
		Future<Integer> f = feedMe(new FacebookTicket(), FEED, 1);
		// With flags 1, three dialogs are accepted in turn: the first contains 100000000000001,
		// the second shows the check-activity message, and the third previews the feed.
		assertTrue(answer(DialogInterface.BUTTON_POSITIVE).contains("100000000000001"));
		assertEquals(activity.getString(com.norratro.app.R.string.ggee_check_activity_dialog_msg), answer(DialogInterface.BUTTON_POSITIVE));
		String feed = answer(DialogInterface.BUTTON_POSITIVE);
		// The preview shows the link but leaves out the JSON's message text.
		assertTrue(feed, feed.contains("link: http://a.example/") && !feed.contains("dropped"));
		assertEquals(0, result(f));
	}

	@Test
	public void cancelAndBadFeedGiveTheirCodes() throws Exception {
		// Flags 0 with one negative answer ends the call with -9; flags 1 with the first dialog
		// accepted and the second declined also gives -9.
		Future<Integer> f = feedMe(new FacebookTicket(), FEED, 0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-9, result(f));

		f = feedMe(new FacebookTicket(), FEED, 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-9, result(f));

		// Version "2" and text that is not JSON both return -5 without any dialog being answered.
		assertEquals(-5, result(feedMe(new FacebookTicket(), "{\"version\":\"2\"}", 0)));
		assertEquals(-5, result(feedMe(new FacebookTicket(), "not json", 0)));
	}

	@Test
	public void fallbackSaysNotSupportedUntilOk() throws Exception {
		FacebookManager.getInstance().setApi(new FacebookApiError());
		Future<Integer> f = feedMe(FacebookManager.getInstance().getApi(), FEED, 1);
		// The fallback shows the not-supported message and returns 0 once OK is clicked.
		assertEquals(activity.getString(com.norratro.app.R.string.ggee_not_support_msg), answer(DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, result(f));
	}

	@Test
	public void launcherAnnouncesTheInstallToFacebook() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Polls up to 100 times 20 ms, because the entry appears only after setup returns.
		for (int i = 0; i < 100 && RuntimeEnvironment.getApplication()
				.getSharedPreferences("facebook_standin", 0).getAll().isEmpty(); i++) Thread.sleep(20);
		assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("facebook_standin", 0)
				.getAll().get("installed_100000000000001"));
	}
}
