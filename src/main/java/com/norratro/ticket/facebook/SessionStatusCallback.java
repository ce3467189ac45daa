/*
 * Records the session open outcome in FacebookTicket.result and signals the waiting openSession
 * call. A cancel gives -9, an authorization error -6, any other exception -1, and no exception 0.
 */
package com.norratro.ticket.facebook;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.norratro.utils.android.Logger;

class SessionStatusCallback implements Session.StatusCallback {
	final FacebookTicket owner;

	SessionStatusCallback(FacebookTicket owner) {
		super();
		this.owner = owner;
	}
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// セッションオープンでのステータスコールバック

		boolean alive = false;
		Logger.logDebug("Session Status call:" + state + " exception:" + exception);
		if (exception instanceof FacebookOperationCanceledException) {
			owner.result = -9;
			Logger.logDebug("GGEE_ERROR_CANCEL");
		} else if (exception instanceof FacebookAuthorizationException) {
			owner.result = -6;
			Logger.logDebug("GGEE_ERROR_NETWORK");
		} else if (exception != null) {
			owner.result = -1;
			Logger.logDebug("GGEE_ERROR_SYSTEM");
		} else {
			owner.result = 0;
			alive = true;
		}

		// 待合せフローへ初期化完了通知
		if (!alive || session.isOpened()) {
			if (owner.waiter == null) {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}
			if (owner.waiter != null) {
				owner.waiter.setOpen(alive);
			}
		}
	}
}
