/*
 * Receives C2DM broadcasts, logs them, and hands the intent to
 * C2DMReceiverService.startWakeService, which takes a wake lock and starts the service. It then
 * reports RESULT_OK to the ordered broadcast.
 */
package com.norratro.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norratro.utils.android.Logger;

/**
 * プッシュ通知のレシーバ
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {
    
	@Override
	public final void onReceive(Context context, Intent intent) {
        Logger.logDebug("********** C2DMBroadcastReceiver onReceive:" + intent);
        Logger.logIntent(intent);
        
        // The broadcast intent object itself is redirected to the service class, so every extra it
        // carries reaches onHandleIntent.
        C2DMReceiverService.startWakeService(context, intent);
        
        setResult(Activity.RESULT_OK, null, null);
    }


}
