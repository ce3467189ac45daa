package com.norratro.c2dm;

import android.content.Context;
import android.content.Intent;

/**
 * プッシュ通知を受け取るサービスのインターフェース
 */
public interface C2DMServiceInterface {
    /**
     * サービス終了処理
     */
    void onServiceDestroy();
    
    /**
     * プッシュ通知を受け取る登録解除完了
     * @param context コンテキスト
     */
    void onUnregistered(Context context);
    
    /**
     * サービスでの開始処理
     * @param context コンテキスト
     * @param intent 起動時に渡されるインテント
     * @param startId 起動ID
     */
    void onServiceStart(Context context, Intent intent, int startId);
    
    /**
     * インテントを処理するか
     * 
     * @param context コンテキスト
     * @param intent インテント
     * @return 処理を行ったら true
     */
    boolean handleIntent(Context context, Intent intent);

    /**
     * サーバへの登録か解除
     * @param context コンテキスト
     * @param value サーバへの設定値
     * @return 成功したら true
     */
    public boolean registerWithServer(Context context, String value);
    
    /**
     * プッシュ通知受取
     * @param context コンテキスト
     * @param intent プッシュ通知で渡されたインテント
     */
    public void onMessage(Context context, Intent intent);
    
    /**
     * プッシュ通知を受け取る登録完了
     * @param context コンテキスト
     * @param registrationId 登録ID
     */
    public void onRegistered(Context context, String registrationId);
    
    /**
     * プッシュ通知ハンドルエラー
     * @param context コンテキスト
     * @param errorId エラーID
     */
    public void onError(Context context, String errorId);
}
