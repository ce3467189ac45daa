/*
 * Holds two flags, sendData and showedDialog, rebuilt from preferences by load. When no alert
 * title is configured, sending is on and the dialog counts as not shown. Otherwise the stored
 * values apply, and any exception while loading turns both flags off.
 */
package jp.privavio.tracking.sp.android.state;

import android.content.Context;
import android.content.SharedPreferences;

import jp.privavio.tracking.sp.android.types.ParamKey;
import jp.privavio.tracking.sp.android.util.Logger;
import jp.privavio.tracking.sp.android.util.Prefs;

/**
 * Trackingクラス状態情報。
 */
public class TrackingState {

	private boolean sendData = true;

	private boolean showedDialog = false;

	public static final TrackingState load(Context context) {
		final TrackingState state = new TrackingState();
		try {
			final SharedPreferences prefs = Prefs.getPreferences(context);
			final String alertTitle = Prefs.getString2(context, ParamKey.alertTitle);

			// Both null and an empty title take this branch.
			if (alertTitle == null || alertTitle.equals("")) {
				Logger.debug("SDK don't find Title ", null);
				state.setSendData(true);
				state.setShowedDialog(false);
			} else {
				// Stored defaults: sending stays off until "sendData" is saved, and the dialog
				// counts as shown until "showedDialog" says otherwise.
				state.setSendData(prefs.getBoolean("sendData", false));
				state.setShowedDialog(prefs.getBoolean("showedDialog", true));
			}

		} catch (Exception e) {
			e.printStackTrace();
			state.setSendData(false);
			state.setShowedDialog(false);
		}

		return state;
	}

	public final void setSendData(boolean sendData) {
		this.sendData = sendData;
	}

	public final boolean isSendData() {
		return this.sendData;
	}

	public final void setShowedDialog(boolean showedDialog) {
		this.showedDialog = showedDialog;
	}

}
