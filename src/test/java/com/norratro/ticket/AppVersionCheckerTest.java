/*
 * Calls SdkUpdateChecker.checkAppVersion against version info served by StandInServer, changing
 * one field per test. The call returns true only when nothing needs the user; in the other cases
 * it returns false and shows an alert dialog. Where the positive button matters, it is pressed and
 * the main looper idled to see what follows, such as the market page being opened or the activity
 * finishing.
 */
package com.norratro.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.norratro.utils.SdkUpdateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The app and SDK version check against the version info of the shipped app (service 16, app 100001, version code 1). */
@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckerTest {
	private Activity activity;

	@Before
	public void setUp() {
		// Started and reset before every test, so each test reads only its own requests and its
		// own server settings.
		StandInServer.start();
		StandInServer.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void currentVersionPasses() {
		assertTrue(new SdkUpdateChecker().checkAppVersion(activity));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The request is in the log as soon as checkAppVersion returns, and its path is built from
		// the jacket version, service 16, app 100001 and version code 1.
		assertEquals("/jacket/1.0.0/rest/versionInfo/16/100001/1", StandInServer.requests().get(0).path);
	}

	@Test
	public void newerAppVersionAsksForTheUpdateInTheMarket() {
		// An app version of "2" is above the shipped code 1, so the check fails and asks for the
		// update.
		StandInServer.set("appVersion", "2");
		assertFalse(new SdkUpdateChecker().checkAppVersion(activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Play"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK opens the app's market page and finishes the activity.
		assertEquals("market://details?id=com.norratro.app", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerSdkVersionAsksForTheUpdate() {
		// Only the SDK version is raised, so a dialog must appear even though the app version is
		// current.
		StandInServer.set("sdkVersion", "140202");
		assertFalse(new SdkUpdateChecker().checkAppVersion(activity));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void maintenanceShowsItsMessageAndClosesTheApp() {
		// Maintenance mode shows the server's message as it is, and OK closes the activity.
		StandInServer.set("serviceMode", "1");
		StandInServer.set("message", "Back at 10:00");
		assertFalse(new SdkUpdateChecker().checkAppVersion(activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Back at 10:00", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
