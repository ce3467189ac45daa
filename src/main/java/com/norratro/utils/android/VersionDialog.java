/*
 * Shows the game version, or both the game and platform versions, as text in a cancelable alert
 * dialog. The only button there is labelled from the SDK's OK string and cancels the dialog. Both
 * public methods build the message and pass it to showDialog, which also blocks the search key.
 */
package com.norratro.utils.android;

import android.app.AlertDialog;
import android.content.Context;

import com.norratro.GgeeSdk;

public class VersionDialog {
	private Context parentActivity;
	
	public VersionDialog(Context activity) {
		parentActivity = activity;
	}
	
	private void showDialog(String message) {
		message += "";
		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
		DialogUtil.disableSearchKey(builder);

		builder.setMessage(message);
		builder.setNegativeButton(parentActivity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_button_ok")),
				new VersionDialogCancelListener(this));
		builder.setCancelable(true);

		builder.show();
	}

	public void showGameVersion(String versionCode) {
		// Example: versionCode "1.2" gives "Game Version : 1.2".
		String message = "Game Version : " + versionCode;
		showDialog(message); 
	}
	
	public void showGameAndPlatformVersion(String gameVersionCode, String platformVersionCode) {
		String message = "Game Version : " + gameVersionCode + "\nPlatform Version : " + platformVersionCode;
		showDialog(message);
	}
}
