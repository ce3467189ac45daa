package com.norratro.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.norratro.GgeeSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** Shared steps of the purchase screen tests. */
final class PurchaseScreens {
	private PurchaseScreens() {
	}

	/** Starts a screen the way startActivityForResult does from the given caller. */
	static <T extends Activity> T start(Class<T> screen, Intent extras, Class<?> caller) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(RuntimeEnvironment.getApplication(), caller));
		return controller.setup().get();
	}

	/**
	 * The last activity made by game(). fromGame reads the screens it started.
	 */
	static Activity game;

	/** A running activity that the game has handed to the SDK, which builds its BalanceManager as in a new process. */
	static Activity game() {
		// Clears GamePlatform.INSTANCE.purchaseHelper so the next BalanceManager use builds it
		// afresh. A renamed field fails the test with an AssertionError.
		try {
			Class<?> platform = Class.forName("com.norratro.GamePlatform");
			Field instance = platform.getDeclaredField("INSTANCE");
			Field helper = platform.getDeclaredField("purchaseHelper");
			instance.setAccessible(true);
			helper.setAccessible(true);
			helper.set(instance.get(null), null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		game = Robolectric.buildActivity(Activity.class).setup().get();
		GgeeSdk.getInstance().attachActivity(game);
		return game;
	}

	/** The intent of the screen that a BalanceManager call started from the game. */
	static Intent fromGame(Class<? extends Activity> screen) {
		// Runs posted work first so that the start has reached the game.
		shadowOf(Looper.getMainLooper()).idle();
		// Taking the intent consumes it, so each fromGame call needs its own start.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	static void await(BooleanSupplier condition) {
		// The deadline is 15 s. The condition is checked after every idle, and the 20 ms sleeps
		// let background threads make progress.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The store web API calls the server stand-in got so far, in order (e.g. "item.getPaymentId"). */
	static List<String> apiCalls() {
		List<String> calls = new ArrayList<>();
		for (StandInServer.Request r : StandInServer.requests()) {
			// Only paths under /game/1.0.0/api/ count, with the prefix cut off. For example,
			// ".../api/mycard/register/100001/2" becomes "mycard/register/100001/2".
			if (r.path.startsWith("/game/1.0.0/api/")) {
				calls.add(r.path.substring("/game/1.0.0/api/".length()));
			}
		}
		return calls;
	}

	static View view(Activity activity, String id) {
		// Returns null while the view is not in the layout. The await conditions rely on that.
		return activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id." + id));
	}

	static String text(Activity activity, String id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	static String text(Dialog dialog, String id) {
		return ((TextView) dialog.findViewById(GgeeSdk.getInstance().lookupInt("R.id." + id))).getText().toString();
	}

	/** The error dialog the screen shows for the id, after checking it is up. */
	static Dialog dialog(Activity activity, int id) {
		// Waits for the dialog to exist, then requires it to be showing.
		await(() -> shadowOf(activity).getDialogById(id) != null);
		Dialog dialog = shadowOf(activity).getDialogById(id);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/**
	 * Lets a WebView really fetch what the screen posts or loads from the server stand-in, with the
	 * cookies the screen set, and keeps the request and the page.
	 */
	@Implements(WebView.class)
	public static class FetchingWebView extends ShadowWebView {
		/**
		 * These hold the last request of any WebView, and each load or post overwrites them.
		 */
		static WebView view;
		static String url;
		static String body;
		static String page;

		@RealObject
		private WebView self;

		@Implementation
		protected void postUrl(String postUrl, byte[] postData) {
			view = self;
			url = postUrl;
			// The posted bytes are decoded as UTF-8, and the page is fetched in their place.
			body = new String(postData, StandardCharsets.UTF_8);
			page = fetch(postUrl, body);
		}

		@Override
		@Implementation
		protected void loadUrl(String loadUrl) {
			// super keeps ShadowWebView's record of the loaded URL. A GET keeps a null body.
			super.loadUrl(loadUrl);
			view = self;
			url = loadUrl;
			body = null;
			page = fetch(loadUrl, null);
		}

		/**
		 * Sends the cookies CookieManager holds for the address, and posts form-encoded data when
		 * post is not null. Any failure fails the test, including an error status, since
		 * getInputStream throws for 4xx and 5xx.
		 */
		static String fetch(String address, String post) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
				String cookie = CookieManager.getInstance().getCookie(address);
				if (cookie != null) {
					c.setRequestProperty("Cookie", cookie);
				}
				if (post != null) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = c.getOutputStream()) {
						out.write(post.getBytes(StandardCharsets.UTF_8));
					}
				}
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				try (InputStream in = c.getInputStream()) {
					in.transferTo(page);
				}
				return page.toString("UTF-8");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}
}
