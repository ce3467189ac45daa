/*
 * Base for tasks that, once finished, pass GamePlatform.returnUrl to callback.onError and then
 * clear it; subclasses supply the waiting work.
 */
package com.norratro;

import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.Logger;

abstract class UnbindTask extends BaseAsyncTask {

	final GamePlatform platform;

	UnbindTask(GamePlatform platform) {
		this.platform = platform;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Object result) {
		finishUnbind((Integer) result);
	}

	protected void finishUnbind(Integer result) {
		try {
			// A null or empty returnUrl reports nothing. A null callback throws, and the error is
			// only logged.
			if (platform.returnUrl != null && platform.returnUrl.length() != 0) {
				platform.callback.onError(platform.returnUrl);
				platform.returnUrl = null;
			}
		} catch (Exception error) {
			Logger.logErrorException("unbind error", error);
		}
	}

}
