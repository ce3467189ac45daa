/*
 * Callback set for finish, message, error and close notifications.
 */
package com.norratro;

import android.os.Message;

public interface GgeeListener {
	public void onFinish();
	public void onMessage(Message msg);
	public void onError(String msg);
	public void onClose();
}
