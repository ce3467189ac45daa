package com.norratro.utils.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key on the dialog.
 */
final class SearchKeyBlocker implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// Returning true consumes only the search key; every other key passes through to the
		// dialog.
		return (keyCode == KeyEvent.KEYCODE_SEARCH);
	}
}
