/*
 * Appends the next 5000-character chunk of license text when Next is pressed, advancing the
 * dialog's shared offset and hiding the button once everything is shown.
 */
package com.norratro.utils.android;

import android.view.View;

class LicenseNextListener implements View.OnClickListener {
	final LicenseDialog dialog;

	LicenseNextListener(LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.offset += dialog.appendChunk(dialog.licenseText, dialog.offset,
				5000);

		if (dialog.offset >= dialog.licenseText.length()) {
			dialog.nextButton.setVisibility(View.GONE);
		}
	}
}
