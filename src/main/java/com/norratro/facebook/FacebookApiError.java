/*
 * Stands in for a Facebook bridge by showing a modal OK dialog instead of doing any Facebook work.
 * Each public call posts dialog creation to the UI thread, then blocks the calling thread on a
 * fresh ConditionFlag. The OK button, a focus gain, stop() or a failed dialog build releases that
 * flag. The flag and the current dialog are shared fields, so only the latest call's wait and
 * dialog are tracked. Every entry point returns 0 however the wait ends.
 */
package com.norratro.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norratro.GgeeSdk;
import com.norratro.utils.android.ConditionFlag;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;
import com.norratro.utils.service.ServiceParams;

public class FacebookApiError implements FacebookApi, noProguardInterface {
	/** ダイアログ操作待ちのフラグ */
	ConditionFlag mArg = null;
	/**
	 * Most recently shown dialog, kept so stop() can dismiss it; it is null before any call, after
	 * stop(), or when building the dialog failed.
	 */
	Dialog mDialog = null;
	
	public FacebookApiError() {
		Logger.logVerbose("FacebookApiError create");
	}
	
	/**
	 * ダイアログを作成する
	 */
	private Dialog createDialog( final Activity activity , String text , String type ) {
	
		Dialog dialog = null;
		
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The title is the API name passed by the wrappers below, such as facebookFeedMe.
			builder.setTitle( type );
			// On a matching service channel the caller's text is replaced by the localized
			// not-supported message; otherwise the text, often a JSON payload, is shown as it is.
			if ((ServiceParams.isChannelMatch())){
				int noSupportStringId = GgeeSdk.getInstance().lookupInt("R.string.ggee_not_support_msg");
				builder.setMessage( noSupportStringId );
			}else{
				builder.setMessage( text );
			}
			DialogUtil.disableSearchKey(builder);
			// With cancel turned off and the search key disabled, OK is the user's only way out,
			// and its listener releases the waiting caller with true.
			builder.setCancelable(false);
			builder.setPositiveButton( activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_button_ok")) , new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// mArg is read when the button is clicked, not when the listener is built, so
					// the click releases whichever flag the latest call created.
					if( mArg != null ) {
						mArg.setOpen(true);
					}
				}
			});
			
			dialog = builder.create();
			
			dialog.show();

		} catch (Exception e) {
			// A failure while building or showing the dialog releases the waiter with false
			// instead of leaving it blocked.
			dialog = null;
			if( mArg != null ) {
				mArg.setOpen(false);
			}
		}

		return dialog;
	}

	
	/**
	 * ダイアログを作成する
	 */
	final Dialog createDialogActivity( final Activity activity , String text ) {
		return createDialog(activity, text, "socialFacebookActivity");
	}
	
	/**
	 * ダイアログを作成する
	 */
	final Dialog createDialogFeedFriend( final Activity activity , String text ) {
		return createDialog(activity, text, "facebookFeedFriend");
	}
	
	/**
	 * ダイアログを作成する
	 */
	final Dialog createDialogFeedMe( final Activity activity , String text ) {
		return createDialog(activity, text, "facebookFeedMe");
	}
	
	/**
	 * ダイアログを作成する
	 */
	final Dialog createDialogInvite( final Activity activity , String text ) {
		return createDialog(activity, text, "socialFacebookInvite");
	}

	/**
	 * ダイアログを作成する
	 */
	final Dialog createDialogRequest( final Activity activity , String text ) {
		return createDialog(activity, text, "facebookApplicationRequest");
	}
	
	/** Facebook Application request 相当*/
	public int facebookApplicationRequest(final Activity activity, final String message, String to, int isInstall) {
		Logger.logVerbose("FacebookApiTicket facebookApplicationRequest message: " + message + " to: " + to + " isInstall: " + isInstall);
		activity.runOnUiThread( new Runnable() {
			public void run() {
				mDialog = createDialogRequest( activity, message );
			}
		});
		// The flag is created after the Runnable is posted, and waitForOpen blocks this caller
		// until a release path sets it. The recipient and install flag are only logged, and the
		// result is always 0.
		mArg = new ConditionFlag();
		mArg.waitForOpen();
		return 0;
	}
	
	/** Facebook Feed Friend 相当*/
	public int facebookFeedFriend(final Activity activity, final String json, String to) {
		Logger.logVerbose("FacebookApiTicket facebookFeedFriend json: " + json + " to: " + to);
		activity.runOnUiThread( new Runnable() {
			public void run() {
				mDialog = createDialogFeedFriend( activity, json );
			}
		});
		mArg = new ConditionFlag();
		mArg.waitForOpen();
		return 0;
	}
	
	/** Facebook Activity 相当 */
	public int socialFacebookActivity(final Activity activity, final String json, int flg) {
		Logger.logVerbose("FacebookApiTicket socialFacebookActivity json: " + json + " flg: " + flg);
		activity.runOnUiThread( new Runnable() {
			public void run() {
				mDialog = createDialogActivity( activity, json );
			}
		});
		mArg = new ConditionFlag();
		mArg.waitForOpen();
		return 0;
	}
	
	/** Facebook Invite 相当 */
	public int socialFacebookInvite(final Activity activity, final String json, int flg) {
		Logger.logVerbose("FacebookApiTicket socialFacebookInvite json: " + json + " flg: " + flg);
		activity.runOnUiThread( new Runnable() {
			public void run() {
				mDialog = createDialogInvite( activity, json );
			}
		});
		mArg = new ConditionFlag();
		mArg.waitForOpen();
		return 0;
	}
	
	/** Facebook FeedMe 相当 */
	@Override
	public int facebookFeedMe(final Activity activity, final String json, int flg) {
		Logger.logVerbose("FacebookApiTicket facebookFeedMe json: " + json + " isDaialog: " + flg);
		activity.runOnUiThread( new Runnable() {
			public void run() {
				mDialog = createDialogFeedMe( activity, json );
			}
		});
		mArg = new ConditionFlag();
		mArg.waitForOpen();
		return 0;
	}

	//-----------------------------------
	// public
	//-----------------------------------
	
	/**
	 * FocusChange
	 * @param focus
	 */
	public void focusChange(boolean focus) {
		Logger.logVerbose("FacebookApiError focusChange focus: " + focus);
		// Only a gain of focus releases the pending wait, with false; a loss of focus is only
		// logged.
		if( focus == true ) {
	   		if( mArg != null ) {
	   			mArg.setOpen(false);
	   		}
		}
	}
	
	/** facebook AppId の取得 */
	public String getAppId() {
		Logger.logVerbose("FacebookApiError getAppId");
		return "";
	}
	
	/**
	 * Activity停止処理
	 */
	public void stop() {
		Logger.logVerbose("FacebookApiError stop");
		// Dismisses the tracked dialog and releases any waiting caller with false, so no caller
		// stays blocked once the activity stops.
		if( mDialog != null ) {
			mDialog.dismiss();
			mDialog = null;
		}
		if( mArg != null ) {
			mArg.setOpen(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the request code; no result is handled.
		Logger.logVerbose("FacebookApiError onActivityResult requestCode: " + requestCode);
	}
}
