/*
 * Shows and hides a non-cancelable wait dialog from any thread by posting both steps to the
 * handler, which must run on the activity's UI thread.
 */
package com.norratro.utils.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.norratro.GgeeSdk;

/**
 * A wait dialog that a worker thread shows and hides through the UI handler.
 */
public class ProgressIndicator {
	private final Handler handler;
	private final Activity activity;
	private ProgressDialog dialog;

	public ProgressIndicator(Handler handler, Activity activity) {
		this.handler = handler;
		this.activity = activity;
	}

	public void show() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Created on the first show and reused afterwards, so the message lookup runs only
				// once.
				if (dialog == null) {
					dialog = new ProgressDialog(activity);
					dialog.setMessage(activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_main_wait_message")));
					dialog.setCancelable(false);
				}
				dialog.show();
			}
		});
	}

	public void hide() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Posts run in order, so a hide after a show finds the dialog; a hide posted
				// before any show does nothing.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}
}
