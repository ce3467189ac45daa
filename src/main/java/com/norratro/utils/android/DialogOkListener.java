/*
 * Handles the OK button of a message dialog: it starts the given intent when one was supplied,
 * then finishes the activity if asked to.
 */
package com.norratro.utils.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class DialogOkListener implements DialogInterface.OnClickListener {

	final Intent intent;
	final Activity activity;
	final boolean isFinish;

	DialogOkListener(Intent intent, Activity activity, boolean isFinish) {
		this.intent = intent;
		this.activity = activity;
		this.isFinish = isFinish;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (this.intent != null) {
			// A failure to start the intent is swallowed so that the finish step below still runs.
			try {
				this.activity.startActivity(this.intent);
			} catch (Exception e) {
			}
		}
		if (this.isFinish) {
			activity.finish();
		}
	}
}
