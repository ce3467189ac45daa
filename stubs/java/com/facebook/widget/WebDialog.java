/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook): a sign-in and sharing service that can't
 * be had here. Only the members this project calls exist.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

/** The feed dialog: shows what is to be posted; Share completes it with a post id, Cancel with an error. */
public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final AlertDialog dialog;

	WebDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show() {
		dialog.show();
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle params;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.session = session;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			StringBuilder text = new StringBuilder();
			for (String key : params.keySet()) {
				text.append(key).append(": ").append(params.get(key)).append('\n');
			}
			return new WebDialog(new AlertDialog.Builder(context)
					.setTitle("Post to Facebook")
					.setMessage(text.toString())
					.setCancelable(false)
					.setPositiveButton("Share", (d, w) -> {
						Bundle values = new Bundle();
						if (session != null && session.isOpened()) {
							values.putString("post_id", Long.toString(System.currentTimeMillis()));
							listener.onComplete(values, null);
						} else {
							listener.onComplete(values, new FacebookException("session not open"));
						}
					})
					.setNegativeButton("Cancel", (d, w) -> listener.onComplete(new Bundle(),
							new FacebookOperationCanceledException("feed canceled")))
					.create());
		}
	}
}
