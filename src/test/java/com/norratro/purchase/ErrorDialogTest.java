/*
 * Tests the error dialogs that ItemInfoActivity shows when its item info request fails.
 * StandInServer is set to answer getInfo with an HTTP error or a refusal code. The test then reads
 * the dialog's message and code lines, follows the support-mail button to its SENDTO intent, and
 * presses OK to see the result code the screen finishes with.
 */
package com.norratro.purchase;

import static com.norratro.purchase.PurchaseScreens.dialog;
import static com.norratro.purchase.PurchaseScreens.start;
import static com.norratro.purchase.PurchaseScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.norratro.GgeeSdk;
import com.norratro.config.RegionUrlResolver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The purchase error dialogs: message, code line, OK button band and the support mail. */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		PurchaseScreens.game();
	}

	private static ItemInfoActivity info() {
		// The extras an outside caller passes: access token, icon directory, service id 16, app id
		// 100001 and item code stone.
		return start(ItemInfoActivity.class, new Intent().putExtra("accessToken", "token-1").putExtra("iconDir", "/icons/")
				.putExtra("serviceId", 16).putExtra("appId", "100001").putExtra("itemCode", "stone"), Activity.class);
	}

	private static View button(Dialog dialog, String id) {
		// Dialog view ids are looked up by name through GgeeSdk, the same way PurchaseScreens
		// resolves activity views.
		return dialog.findViewById(GgeeSdk.getInstance().lookupInt("R.id." + id));
	}

	@Test
	public void anHttpErrorShowsTheCommunicationErrorWithItsCodeAndSupportMail() {
		// Makes the getInfo call answer with HTTP 503.
		StandInServer.set("error.item.getInfo", "503");
		ItemInfoActivity info = info();
		// Dialog id 1000 is the communication-error dialog.
		Dialog error = dialog(info, 1000);
		String code = Integer.toHexString(ErrorCodes.getLastErrorCode2());
		// The code ends in 1f7, which is 0x1f7 = 256 + 240 + 7 = 503, so the HTTP status sits in
		// the low bits after the 7fe3 prefix.
		assertTrue(code, code.matches("7fe3.*1f7"));
		assertEquals("A communication error occurred. Please try again later.", text(error, "ggee_error_message"));
		assertEquals("Error code: " + code, text(error, "ggee_error_code"));

		button(error, "ggee_contact_button").performClick();
		Intent mail = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + RegionUrlResolver.getInstance().getSupportEmailAddress(), mail.getDataString());
		// The subject is the service id, the app id and the hex code with a 0x prefix:
		// "16.100001.0x…".
		assertEquals("16.100001.0x" + code, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Error code: " + code));

		button(error, "ggee_ok_button").performClick();
		assertTrue(info.isFinishing());
		// OK after an HTTP error finishes the screen with result 0; a server refusal gives 1 (see
		// below).
		assertEquals(0, shadowOf(info).getResultCode());
	}

	@Test
	public void aServerRefusalShowsTheOtherErrorAndEndsWithResult1() {
		// Makes getInfo answer with the refusal code P64.
		StandInServer.set("code.item.getInfo", "P64");
		ItemInfoActivity info = info();
		Dialog error = dialog(info, 1206);
		assertTrue(text(error, "ggee_error_message").startsWith("An error occurred. Please contact "));
		// The low bits 0x40 = 64 carry the number from P64, after the prefix 7fe5.
		assertTrue(Integer.toHexString(ErrorCodes.getLastErrorCode2()).matches("7fe5.*40"));
		button(error, "ggee_ok_button").performClick();
		assertEquals(1, shadowOf(info).getResultCode());
	}
}
