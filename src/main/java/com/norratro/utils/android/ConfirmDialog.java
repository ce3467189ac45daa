/*
 * Wraps an OK/Cancel alert around a message resource; each button runs the caller's listener, and
 * each show builds a new dialog from the same builder.
 */
package com.norratro.utils.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes/no dialog with a message resource.
 */
public class ConfirmDialog {
	private final AlertDialog.Builder builder;

	public ConfirmDialog(Context context, int message, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		builder = new AlertDialog.Builder(context);
		// Set on the builder before show, so it applies to every dialog built from it.
		DialogUtil.disableSearchKey(builder);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, positiveListener);
		builder.setNegativeButton(android.R.string.cancel, negativeListener);
	}

	public void show() {
		builder.show();
	}
}
