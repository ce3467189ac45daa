package com.norratro.utils.android;

import android.os.Handler;

/**
 * Hands a value to a callback on the handler's thread (JavaScript bridge calls arrive on another
 * thread than the UI).
 */
public class HandlerCallbackTask {
	private final Handler handler;
	private final Object data;
	private ResultCallback callback;

	public HandlerCallbackTask(Handler handler, Object data) {
		this.handler = handler;
		this.data = data;
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	public void execute() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// callback is read only when this runs, so setCallback must come first. If it is
				// unset, this throws on the handler's thread.
				callback.onResult(data);
			}
		});
	}
}
