/*
 * Blocks a worker thread on the ConditionFlag it publishes in GamePlatform.purchaseWorker until
 * handleActivityResult opens it. After that, UnbindTask reports any returnUrl.
 */
package com.norratro;

import com.norratro.utils.android.ConditionFlag;
import com.norratro.utils.android.Logger;

class PurchaseTask extends UnbindTask {

	final GamePlatform platform2;

	PurchaseTask(GamePlatform platform) {
		super(platform);
		this.platform2 = platform;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected Integer doWork(Void... params) {
		Logger.logDebug("WebPurchaseAsyncTask start");
		// The flag goes through the shared field so the result handler on another thread can open
		// it. It is cleared after waking, so later results find none.
		platform2.purchaseWorker = new ConditionFlag();
		platform2.purchaseWorker.waitForOpen();

		platform2.purchaseWorker = null;
		return 0;
	}

	@Override
	protected void finishUnbind(Integer result) {
		Logger.logDebug("onResult:" + result);
		super.finishUnbind(result);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doWork((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		finishUnbind((Integer) result);
	}

}
