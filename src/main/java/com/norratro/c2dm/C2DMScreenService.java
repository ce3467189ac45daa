/*
 * Keeps the last delivered intent and, while running, listens for the screen turning on, so that
 * ScreenOnReceiver can replay that intent. Each start command registers the receiver once and
 * replaces lastIntent with a copy marked "screen_on". START_REDELIVER_INTENT makes the system
 * redeliver the intent if the process is killed. ScreenOnReceiver stops the service once the
 * screen comes on, and onDestroy unregisters the receiver.
 */
package com.norratro.c2dm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.norratro.utils.android.Logger;

/** スリープ対策用のサービス */
public class C2DMScreenService extends Service {
    /** スクリーンオンのレシーバ */
    private BroadcastReceiver screenReceiver = null;
    /** スクリーンオンのフィルタ */
    private IntentFilter screenOnFilter = null;
    /** 最後に受け取ったインテント */
    Intent lastIntent;

    /**
     * スリープ対策のレシーバを登録する
     * 
     * @param intent
     */
    private void registerScreenReceiver(Intent intent) {
        // Registering only once prevents receivers from stacking up across repeated start
        // commands; later starts only refresh lastIntent.
        if (screenReceiver == null || screenOnFilter == null) {
            screenReceiver = new ScreenOnReceiver(this);
            screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            try {
                registerReceiver(screenReceiver, screenOnFilter);
            } catch (Exception e) {
                Logger.logErrorException("updateNotification error", e);
            }
        }
        // A copy is stored so that adding "screen_on" leaves the caller's intent unchanged.
        lastIntent = new Intent(intent);
        lastIntent.putExtra("screen_on", true);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("onCreate");
    }

    /*
     * (非 Javadoc)
     * @see android.app.Service#onDestroy()
     */
    public void onDestroy() {
        super.onDestroy();
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
            }
            lastIntent = null;
        } catch (Exception e) {
            Logger.logDebugException("onDestroy error", e);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("onStartCommand intent:" + intent + " flags:" + flags + "startId:" + startId);
        registerScreenReceiver(intent);
        return Service.START_REDELIVER_INTENT;
    }
}
