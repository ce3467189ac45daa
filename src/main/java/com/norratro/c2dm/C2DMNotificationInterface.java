package com.norratro.c2dm;

import android.content.Context;
import android.content.Intent;

/**
 * プッシュ通知を受け取ったアプリが そのインテントに基づいて処理を行うためのインターフェース
 */
public interface C2DMNotificationInterface {
    /**
     * 通知受信
     * 
     * @param context コンテキスト
     * @param intent プッシュ通知時に渡されるインテント
     */
    public void onNotification(Context context, Intent intent);
}
