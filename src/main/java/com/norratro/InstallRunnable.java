/*
 * Run on a background thread: posts message 1 to show the spinner, then message 50 at 500 ms to
 * start the readiness check.
 */
package com.norratro;

import com.norratro.utils.android.Logger;

class InstallRunnable implements Runnable {
	final TicketDialogController dialogController;

	InstallRunnable(final TicketDialogController ticketBase) {
		this.dialogController = ticketBase;
	}

	public void run() {
		try {
			dialogController.handler.sendMessage(dialogController.handler.obtainMessage(
					1, null));
			dialogController.handler.sendMessageDelayed(dialogController.handler.obtainMessage(50, null), 500);
		} catch (Exception e) {
			Logger.logErrorMessage("install error e:" + e.toString());
		}
	}
}
