/*
 * When the screen turns on, replays the service's last intent to the app's onMessage if the intent
 * was received more than 5 seconds earlier, then stops the service. The work runs on a new thread
 * so that the 500 ms pause does not block the main thread.
 */
package com.norratro.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norratro.utils.android.Logger;

/** スリープ対策用のレシーバ */
class ScreenOnReceiver extends BroadcastReceiver {

    /** サービスのコンテキスト */
    final C2DMScreenService service;

    /**
     * コンストラクタ
     * 
     * @param service サービスのコンテキスト
     */
    ScreenOnReceiver(C2DMScreenService service) {
        this.service = service;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long now = System.currentTimeMillis();
                    long receive = service.lastIntent.getExtras().getLong("receive_time");
                    Logger.logDebug("now:" + now + " receive:" + receive);
                    
                    // Example: received at 10000 ms with the screen on at 16000 ms gives 11000 >
                    // 10000, so the message is replayed; at 14000 ms it is not.
                    if (now - 5000 > receive) {
                        // 受信してから5秒以上経過している場合
                        // 少しあけて通知を送る
                        Thread.sleep(500);
                        C2dmManager.getInstance().getServiceInterface().onMessage(service.getApplicationContext(), service.lastIntent);
                    }
                } catch (Exception e) {
                }
                // Stops the service whether or not a message was replayed, and even if an
                // exception was caught.
                service.stopSelf();
            }
        });
        thread.start();
    }
};
