/*
 * Builds simple alert dialogs: a message dialog whose OK button is handled by DialogOkListener, a
 * search-key blocker usable on any builder, and a confirm dialog that is posted to a handler and
 * so appears on that handler's thread.
 */
package com.norratro.utils.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.norratro.GgeeSdk;

public class DialogUtil {
	public static void showMessageDialog(Activity activity, Context context,
			String message, boolean isFinish, Intent intent) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		DialogUtil.disableSearchKey(builder);

		String ok_button_label = "OK";
		builder.setMessage(message);

		// When the dialog will finish the activity, the label comes from the SDK's string resource
		// lookup; otherwise the plain "OK" set above is kept.
		ok_button_label = isFinish ? context
				.getString(GgeeSdk.getInstance().lookupInt(
						"R.string.ggee_MainFinish_OKButton")) : "OK";

		builder.setPositiveButton(ok_button_label, new DialogOkListener(intent,
				activity, isFinish));

		AlertDialog alert = builder.create();
		// Not cancelable, so the back key cannot close it without running the listener's intent
		// start and finish.
		alert.setCancelable(false);
		alert.show();
	}

	public static void disableSearchKey(AlertDialog.Builder dialog) {
		dialog.setOnKeyListener(new SearchKeyBlocker());
	}

	public static void postConfirmDialog(Handler handler, Context context,
			int message, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {

		// This only posts the work; UninstallDialogRunnable builds and shows the dialog later on
		// the handler's thread.
		handler.post(new UninstallDialogRunnable(context, message,
				positiveListener, negativeListener));
	}
}
