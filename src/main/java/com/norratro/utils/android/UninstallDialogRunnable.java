/*
 * Carries a message resource id and two button listeners to the handler's thread, where run builds
 * and shows a ConfirmDialog. Any exception thrown while building or showing the dialog is caught
 * and logged as an error instead of reaching the handler's loop.
 */
package com.norratro.utils.android;

import android.content.Context;
import android.content.DialogInterface;

final class UninstallDialogRunnable implements Runnable {
	final Context context;
	final int message;
	final DialogInterface.OnClickListener positiveListener;
	final DialogInterface.OnClickListener negativeListener;

	UninstallDialogRunnable(Context context, int dialogId,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		this.context = context;
		this.message = dialogId;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
	}

	@Override
	public void run() {
		try {
			ConfirmDialog dialog = new ConfirmDialog(context, message,
					positiveListener, negativeListener);
			dialog.show();
		} catch (Exception e) {
			Logger.logErrorMessage("uninstall error:" + e.toString());
		}
	}
}
