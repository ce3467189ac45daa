package com.norratro.c2dm;

import android.content.Context;
import android.content.Intent;

/**
 * プッシュ通知の外部インターフェース
 */
public interface C2DMExternalInterface {
    
    /**
     * 端末状態の設定
     * 
     * @param context コンテキスト
     * @param state 状態
     * @return 処理済みか
     */
    int setStatus(Context context, int state);
    
    /**
     * 通知可能チェック
     * 
     * @param context コンテキスト
     * @return 通知可能か
     */
    boolean checkRegistrable(Context context);
    
    /**
     * プッシュ通知のインテントか
     * 
     * @param intent インテント
     * @return プッシュ通知か
     */
    boolean isC2dmIntent(Intent intent);
    
    /**
     * 通知クエリ文字列の生成
     * 
     * @param intent
     * @return 通知クエリ
     */
    String buildNotificationQuery(Intent intent);
}
