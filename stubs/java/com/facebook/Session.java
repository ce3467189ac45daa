/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook): a sign-in and sharing service that can't
 * be had here. Only the members this project calls exist.
 */
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

/** A login session: openForRead asks the user on a dialog of the requesting activity. */
public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;
	private final String applicationId;
	private SessionState state = SessionState.CREATED;

	Session(String applicationId) {
		this.applicationId = applicationId;
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public void openForRead(final OpenRequest request) {
		state = SessionState.OPENING;
		if (applicationId == null || applicationId.length() == 0) {
			finish(request, SessionState.FAILED, new FacebookAuthorizationException("no application id"));
			return;
		}
		request.activity.runOnUiThread(() -> new AlertDialog.Builder(request.activity)
				.setMessage("Log in to Facebook app " + applicationId + "?")
				.setCancelable(false)
				.setPositiveButton("OK", (d, w) -> finish(request, SessionState.OPENED, null))
				.setNegativeButton("Cancel", (d, w) -> finish(request, SessionState.FAILED,
						new FacebookOperationCanceledException("login canceled")))
				.show());
	}

	private void finish(final OpenRequest request, final SessionState newState, final Exception e) {
		state = newState;
		if (request.callback != null) {
			new Thread(() -> request.callback.call(this, newState, e)).start();
		}
	}

	/**
	 * Always false here, whereas the SDK's Session handles its login activity's result and returns
	 * true for it.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static final class Builder {
		private String applicationId;

		/**
		 * The context is ignored, so an unset id stays null and openForRead fails, unlike the SDK,
		 * which reads the manifest's app id.
		 */
		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(applicationId);
		}
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
