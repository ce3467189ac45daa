/*
 * Listens to the purchase flow's dialog events for the activity. A cancel marks that a result is
 * pending and hides the progress views. An error is mapped from its DialogId to an activity dialog
 * number and posted to the main looper, so the listener may be called from any thread.
 */
package com.norratro.purchase;

import android.os.Handler;
import android.os.Looper;

import com.norratro.purchase.flow.DialogId;
import com.norratro.purchase.flow.DialogListener;
import com.norratro.utils.android.Logger;

class MyCardPurchaseListener implements DialogListener {

	final MyCardPurchaseActivity activity;

	MyCardPurchaseListener(MyCardPurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		Logger.logDebug("onPreStartIntent");

		// The pending flag is set before the progress views are hidden.
		activity.hasPendingResult = true;

		activity.hideProgressViews();
	}

	@Override
	public void onDialogError(final DialogId id) {
		// A Handler on the main looper makes showDialog run on the UI thread whatever thread
		// reports the error.
		final Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Other error maps to 1006, connection error to 1001, other error with finish to
                // 1206, and communication error to 1000.
                switch (id) {
                    case DIALOG_ID_OTHER_ERROR: {
                        activity.showDialog(1006);
                        break;
                    }
                    case DIALOG_ID_CONNECTION_ERROR: {
                        activity.showDialog(1001);
                        break;
                    }
                    case DIALOG_ID_OTHER_ERROR_ALL_FINISH: {
                        activity.showDialog(1206);
                        break;
                    }
                    case DIALOG_ID_COMMNICATION_ERROR:
                        activity.showDialog(1000);
                        break;
                    // Any other id shows no dialog.
                    default:
                        break;
                }
            }
        });
	}
}
