/*
 * Drives the ticket wait spinner. Every message first dismisses any showing dialog. Then what 1
 * shows a new non-cancelable spinner, and what 50 reposts itself after 500 ms while the controller
 * is waiting or else calls notifyReady.
 */
package com.norratro;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.norratro.utils.android.Logger;

class ProgressHandler extends Handler {
	final TicketDialogController dialogController;

	ProgressHandler(final TicketDialogController dialogController) {
		super();
		this.dialogController = dialogController;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		Logger.logDebug("handleMessage what:" + msg.what);

		try {
			if (null != dialogController.progressDialog) {
				dialogController.progressDialog.dismiss();
				dialogController.progressDialog = null;
			}
		} catch (Exception e) {
		}

		try {
			switch (msg.what) {
			case 50:{
				// A copy is posted because msg is recycled once handleMessage returns; this
				// repeats every 500 ms until onHidden clears waiting.
				if ( dialogController.waiting ){
					Message sendMsg = new Message();
					sendMsg.copyFrom(msg);
					dialogController.handler.sendMessageDelayed(sendMsg, 500);
					break;
				}
				dialogController.notifyReady();
				break;
			}
			case 1: {
				dialogController.progressDialog = new ProgressDialogImpl(this, dialogController.getContext() );
				dialogController.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The wait text is found by name at runtime; a missing string gives id 0,
                // getString then throws, and the catch below only logs it.
                int resId = dialogController.getContext().getResources().getIdentifier("ggee_ticket_wait_message", "string", dialogController.getContext().getPackageName() );
				dialogController.progressDialog.setMessage(dialogController.getContext().getString(resId));
				dialogController.progressDialog.setCancelable(false);
				dialogController.progressDialog.show();

				break;
			}
			}
		} catch (Exception e) {
			Logger.logErrorMessage("handler error e:" + e.toString());
		}
	};
}
