/*
 * Boots the app under Robolectric and prints what a user would see. After starting StandInServer,
 * it resolves the manifest's launcher activity and starts it. It then alternates short real-time
 * sleeps with main-looper idling, starting each in-package activity the current one requests and
 * making that the new foreground. When nothing new has started for a while, or the step limit is
 * reached, printScreen dumps the foreground's visible texts, any dialog still showing, the page
 * loads WebLoads recorded and the requests StandInServer received.
 */
package com.norratro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start command (README): starts the server stand-in, then the app as Android would (the
 * Application of the manifest, then its MAIN/LAUNCHER activity, then each activity the app starts),
 * runs the main looper past the splash delays and prints what the screen shows. Not a test: run it
 * with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class StartApp {
	static final PrintStream OUT = System.out;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		OUT.println("application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		// Takes the first match; if no launcher activity is found, the empty list makes this throw
		// IndexOutOfBoundsException.
		String name = launchers.get(0).activityInfo.name;
		// setClassName gives the intent an explicit component, which start() needs to load the
		// activity class by name.
		main.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		OUT.println("launcher: " + name);
		Activity foreground = start(main);

		// 20 s of app time, or until nothing has happened for 3 s once no network call is pending
		long quiet = 0;
		for (int step = 0; step < 80 && quiet < 12; step++) {
			// The real-time sleep lets work on other threads progress between looper steps. 80
			// steps of 250 ms give the 20 s, and 12 quiet steps give the 3 s.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			// Robolectric records startActivity calls instead of running them, so each recorded
			// intent is taken from the queue here and started by hand.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next == null) {
				quiet++;
				continue;
			}
			quiet = 0;
			OUT.println("started: " + next);
			// Only intents aimed at a component of this package are started; implicit or outside
			// intents are only printed.
			if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
				Activity previous = foreground;
				foreground = start(next);
				// A finishing previous activity is only reported; the newly started one becomes
				// the foreground either way.
				if (previous.isFinishing()) {
					OUT.println("finished: " + previous.getClass().getName());
				}
			}
		}
		// One last idle runs anything still queued before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		printScreen(foreground);
	}

	private static Activity start(Intent intent) throws Exception {
		// Needs an explicit component; the caller's package check ensures one is present before
		// this runs.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the returned activity is
		// already on screen.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void printScreen(Activity activity) {
		OUT.println();
		OUT.println("=== screen ===");
		OUT.println("foreground activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		OUT.println("visible texts:");
		printViews(activity.getWindow().getDecorView(), "  ");
		// Only the most recent dialog is checked, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			OUT.println("dialog: " + dialog.getClass().getName());
			if (dialog instanceof AlertDialog) {
				OUT.println("  message: " + shadowOf((AlertDialog) dialog).getMessage());
			}
			printViews(dialog.getWindow().getDecorView(), "  ");
		} else {
			OUT.println("dialog: none");
		}
		OUT.println("web view loads:");
		// Iteration holds the list's own lock, as a Collections.synchronizedList requires when it
		// is iterated.
		synchronized (WebLoads.LOADS) {
			for (String load : WebLoads.LOADS) {
				OUT.println("  " + load);
			}
		}
		OUT.println("server stand-in requests:");
		for (StandInServer.Request r : StandInServer.requests()) {
			OUT.println("  " + r.method + " " + r.host + r.path + (r.body.isEmpty() ? "" : " " + r.body));
		}
	}

	private static void printViews(View view, String indent) {
		// An invisible or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Buttons print in brackets, such as [Login], and other text views print their bare
			// text; empty texts print nothing.
			OUT.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
		} else if (view instanceof WebView) {
			OUT.println(indent + "web view: " + ((WebView) view).getUrl());
		}
		// Children get the same indent as their parent, so the output is a flat list in tree
		// order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printViews(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
