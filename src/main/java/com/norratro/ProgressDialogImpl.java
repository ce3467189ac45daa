/*
 * Progress dialog that returns false from onSearchRequested, so pressing search starts no search
 * while it is showing.
 */
package com.norratro;

import android.app.ProgressDialog;
import android.content.Context;

class ProgressDialogImpl extends ProgressDialog {
	final ProgressHandler progressHandler;

	ProgressDialogImpl(final ProgressHandler progressHandler, final Context context) {
		super(context);
		this.progressHandler = progressHandler;
	}

	/**
	 * prevent search request
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
