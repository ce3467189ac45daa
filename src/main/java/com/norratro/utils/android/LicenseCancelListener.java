/*
 * Closes the license dialog by cancelling the dialog interface whose button was clicked.
 */
package com.norratro.utils.android;

import android.content.DialogInterface;

class LicenseCancelListener implements DialogInterface.OnClickListener {
	final LicenseDialog dialog;

	LicenseCancelListener(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
