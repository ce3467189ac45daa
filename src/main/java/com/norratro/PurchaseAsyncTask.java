/*
 * Blocks a worker thread on its own ConditionFlag until finish supplies the purchase result
 * message. On completion it passes that message to the ValueCallback once.
 */
package com.norratro;

import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.ConditionFlag;
import com.norratro.utils.android.Logger;

final class PurchaseAsyncTask extends BaseAsyncTask {

	private ConditionFlag task;
	private String resultUrl;

	private ValueCallback purchaseCallback;

	PurchaseAsyncTask(ValueCallback callback) {
		this.purchaseCallback = callback;
	}

	protected Integer doWork(Void... params) {
		Logger.logDebug("WebPurchaseAsyncTask start");
		task = new ConditionFlag();
		// The flag exists only while this wait lasts; before and after it, task is null.
		task.waitForOpen();
		task = null;
		return 0;
	}

	protected void onResult(Integer result) {
		Logger.logDebug("onResult:" + result);
		super.onPostExecute(result);
		try {
			if (this.purchaseCallback != null) {
				purchaseCallback.onValue(resultUrl);
				// Clearing the callback keeps the result from being delivered more than once.
				purchaseCallback = null;
			}
		} catch (Exception error) {
			Logger.logErrorException("onPostExecute error", error);
		}
	}

	/**
	 * 決済完了時に呼ばれる.
	 *
	 * @param message
	 *            resultMessage
	 */
	public void finish(String message) {
		// Stored before the flag opens, so onResult sees the message.
		this.resultUrl = message;
		try {
			// With no waiting flag, task is null and the call does nothing beyond storing the
			// message.
			task.setOpen(true);
		} catch (Exception error) {
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doWork((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onResult((Integer) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
