package com.norratro.sns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.norratro.config.ServiceRegistry;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Shared steps of the sns tests: open the jacket, wait for worker threads, read the stand-in's log. */
final class SnsTestSupport {
	private SnsTestSupport() {
	}

	/** The server stand-in, cleared; and a fresh footer manager (it is a singleton bound to the first context). */
	static void setUp() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		// Clears the singleton by reflection; it only works while the static field is named
		// "instance".
		Field f = FooterResourceManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The intent GgeeSdk.openJacket* builds, with the extras the activity reads. */
	static Intent jacketIntent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JacketActivity.class);
		intent.putExtra("appid", ServiceRegistry.getInstance().getAppId());
		intent.putExtra("cookie_url", ServiceRegistry.getInstance().getServerAddress());
		intent.putExtra("title", "Game");
		return intent;
	}

	static ActivityController<JacketActivity> openJacket() {
		return Robolectric.buildActivity(JacketActivity.class, jacketIntent()).setup();
	}

	/** The menu web view the delegate put into its container. */
	static GameMenuWebView webView(JacketActivity jacket, int containerId) {
		// Only the first child of the container is taken.
		return (GameMenuWebView) ((ViewGroup) jacket.findViewById(containerId)).getChildAt(0);
	}

	static JacketView.JI bridge(JacketView view) {
		return (JacketView.JI) shadowOf(view).getJavascriptInterface("vividruntime");
	}

	/** Runs the main looper (and its clock) until the condition holds; worker threads post their results there. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 50 ms looper time plus a 25 ms real sleep, which gives worker
		// threads time to post. That is about 10 s of looper time and 5 s of wall time before the
		// final assert fails.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(25);
		}
		assertTrue("condition not reached", condition.call());
	}

	/** The newest request whose path ends so, or null. */
	static StandInServer.Request last(String pathEnd) {
		List<StandInServer.Request> all = StandInServer.requests();
		// Scans newest first, so an earlier request to the same path is never returned while a
		// later one exists.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.endsWith(pathEnd)) {
				return all.get(i);
			}
		}
		return null;
	}
}
