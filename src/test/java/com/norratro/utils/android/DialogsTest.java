/*
 * Checks the dialog helpers under Robolectric: DialogUtil's message dialog, which starts a given
 * intent and finishes the activity, its posted confirm dialog, LicenseDialog's paged view of the
 * licenses.txt asset, and VersionDialog's two-line version text. Each test finds its dialog
 * through ShadowAlertDialog.getLatestAlertDialog and clicks a button. It then idles the main
 * looper so that anything the click posted has run before the asserts.
 */
package com.norratro.utils.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void messageDialogOkStartsTheIntentAndFinishes() {
		Intent next = new Intent(Intent.ACTION_VIEW);
		DialogUtil.showMessageDialog(activity, activity, "Network error", true, next);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Network error", shadowOf(dialog).getMessage().toString());
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(com.norratro.app.R.string.ggee_MainFinish_OKButton), ok.getText().toString());
		ok.performClick();
		// Idling lets anything the OK click posted run before the started intent and isFinishing
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(next, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void confirmDialogIsPostedAndCallsTheChosenListener() {
		// A one-element array lets the anonymous listener set a flag the test can read, since a
		// captured local must be final.
		final boolean[] yes = new boolean[1];
		DialogUtil.postConfirmDialog(new Handler(Looper.getMainLooper()), activity,
				com.norratro.app.R.string.ggee_main_wait_message,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						yes[0] = true;
					}
				}, null);
		// The dialog is posted through the handler, so getLatestAlertDialog can only see it after
		// this idle.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.norratro.app.R.string.ggee_main_wait_message),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(yes[0]);
	}

	@Test
	public void licenceDialogShowsTheAssetInPages() throws Exception {
		InputStream in = activity.getAssets().open("licenses.txt");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads the asset in 4096-byte chunks until read returns 0 or -1.
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		String text = buf.toString("utf-8");
		// The text must be 10001 to 15000 characters long, so that at 5000 per page it needs
		// exactly three pages and two Next clicks.
		assertTrue(text.length() > 10000 && text.length() <= 15000);

		new LicenseDialog(activity).show();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is a ScrollView around a LinearLayout that holds the text view first
		// and the Next button second.
		LinearLayout page = (LinearLayout) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
		TextView textView = (TextView) page.getChildAt(0);
		Button next = (Button) page.getChildAt(1);

		// Pages add up: the text view holds the first 5000 characters, then the first 10000, then
		// all of it, and Next is hidden once nothing is left.
		assertEquals(text.substring(0, 5000), textView.getText().toString());
		next.performClick();
		assertEquals(text.substring(0, 10000), textView.getText().toString());
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		assertEquals(text, textView.getText().toString());
		assertEquals(View.GONE, next.getVisibility());
	}

	@Test
	public void versionDialogShowsGameAndPlatformVersions() {
		// "12" and "140201" become the message "Game Version : 12\nPlatform Version : 140201"; the
		// negative button closes the dialog.
		new VersionDialog(activity).showGameAndPlatformVersion("12", "140201");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Game Version : 12\nPlatform Version : 140201", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
