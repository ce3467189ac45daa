/*
 * Builds and shows the Facebook feed dialog on the UI thread from the parsed parameters, using the
 * owner's activity and the active session, with FeedCompleteListener reporting back.
 */
package com.norratro.ticket.facebook;

import android.os.Bundle;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

class FeedRunnable implements Runnable {
	final FacebookTicket owner;
	final Bundle params;
	FeedRunnable(FacebookTicket owner, Bundle params) {
		super();
		this.owner = owner;
		this.params = params;
	}
	@Override
	public void run() {

		// データ渡して呼び出し
		 WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(owner.activity,Session.getActiveSession(),params)).setOnCompleteListener(new FeedCompleteListener(this)).build();
		 feedDialog.show();

	}
}
