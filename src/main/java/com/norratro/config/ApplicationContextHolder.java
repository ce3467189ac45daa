/*
 * Holds one Android Context in an eagerly created singleton so other code can read it and look up
 * resource IDs by name. setApplicationContext must run before getResourceId or
 * getApplicationContext return anything useful.
 */
package com.norratro.config;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * アプリケーションコンテキストを保持するクラス
 * @hide  非公開
 *
 */
public final class ApplicationContextHolder {
    
    /**
     * シングルトンインスタンス
     */
    static private ApplicationContextHolder instance = new ApplicationContextHolder();
    
    /**
     * アプリケーションコンテキスト
     */
    private Context appContext;
    
    /**
     * コンストラクタ
     */
    private ApplicationContextHolder(){
        
    }
    /**
     * シングルトンインスタンスを取得するメソッド
     * @return インスタンス
     */
    static public ApplicationContextHolder getInstance() {
        return ApplicationContextHolder.instance;
    }
    
    /**
     * リソースIDを取得するメソッド
     * @param defType リソースタイプ
     * @param str 文字列
     * @return  リソースID
     */
    public int getResourceId( String defType, String str ) {
        int resId = 0;
        
        try {
            // Looks the name up in the context's own package. If no context has been set, the
            // resulting exception is caught and logged, and 0 is returned.
            resId = appContext.getResources().getIdentifier( str, defType, appContext.getPackageName() );
        } catch (Exception e) {
            Logger.logErrorException("getIdentifier error name:"+str+" defType:"+defType,e);
        }
        // 0 also means the name was not found, since getIdentifier returns 0 for an unknown name.
        return resId;
    }
    
    /**
     * アプリケーションコンテキストを設定するメソッド
     * @param ac アプリケーションコンテキスト
     */
    public void setApplicationContext( Context ac) {
        Logger.logDebug("setApplicaionContext:" + ac);
        appContext = ac;
    }
    
    /**
     * アプリケーションコンテキストを取得するメソッド
     * @return アプリケーションコンテキスト
     */
    public Context getApplicationContext() {
        return appContext;
    }
}
