/*
 * Dismisses the version dialog by cancelling the dialog interface whose button was clicked.
 */
package com.norratro.utils.android;

import android.content.DialogInterface;

class VersionDialogCancelListener implements DialogInterface.OnClickListener {
	final VersionDialog dialog;

	VersionDialogCancelListener(VersionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
