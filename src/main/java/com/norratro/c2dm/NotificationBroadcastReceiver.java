/*
 * Forwards a notification broadcast to the app's C2DMNotificationInterface held by C2dmManager. If
 * none is set or it throws, the broadcast is dropped without logging.
 */
package com.norratro.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norratro.utils.android.Logger;

/**
 * プッシュ通知のレシーバ
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    /*
     * (非 Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.logDebug("********** NotificationBroadcastReceiver onReceive:" + intent);
        Logger.logIntent(intent);
        
        try {
            C2dmManager.getInstance().getNotificationInterface().onNotification(context, intent);
        } catch (Exception e) {
        }
    }

}
