/*
 * Process-wide holder for the three app-supplied interfaces; the receivers and services look them
 * up here instead of being wired directly. The app must call the setters before any push broadcast
 * is handled, because the getters return null until then. Every caller shown wraps its use, so a
 * missing interface is swallowed as an exception or treated as not registrable.
 */
package com.norratro.c2dm;

import com.norratro.utils.android.Logger;

/**
 * 通知処理のマネージャ
 */
public final class C2dmManager {
    /** 単一インスタンス */
    private static C2dmManager instance = new C2dmManager();
    /** サービスインターフェース */
    private C2DMServiceInterface serviceInterface = null;
    /** 通知インターフェース */
    private C2DMNotificationInterface notificationInterface = null;
    /** 外部機能インターフェース */
    private C2DMExternalInterface externalInterface = null;

    /**
     * コンストラクタ
     */
    private C2dmManager() {
    }
    
    /**
     * インスタンスの取得
     * 
     * @return インスタンス
     */
    public static C2dmManager getInstance() {
        // The instance is created eagerly at class load, so getInstance needs no locking.
        return instance;
    }
    
    /**
     * 外部機能IFを登録する
     * 
     * @param externalInterface 外部機能IF
     */
    public void setExternalInterface(C2DMExternalInterface externalInterface) {
        this.externalInterface = externalInterface;
        // Logging dereferences the argument, so passing null throws a NullPointerException after
        // the field has already been set.
        Logger.logDebug("C2DMManager set external interface:" + this.externalInterface.getClass().getName());
    }
    
    /**
     * 通知IFを登録する
     * 
     * @param notificationInterface 通知IF
     */
    public void setNotificationInterface(C2DMNotificationInterface notificationInterface) {
        this.notificationInterface = notificationInterface;
        Logger.logDebug("C2DMManager set notification interface:" + this.notificationInterface.getClass().getName());
    }
    
    /**
     * サービスIFを登録する
     * 
     * @param serviceInterface サービスIF
     */
    public void setServiceInterface(C2DMServiceInterface serviceInterface) {
        this.serviceInterface = serviceInterface;
        Logger.logDebug("C2DMManager set service interface:" + this.serviceInterface.getClass().getName());
    }
    
    /**
     * サービスIFの取得
     * 
     * @return サービスIF
     */
    public C2DMServiceInterface getServiceInterface() {
        return serviceInterface;
    }
    
    /**
     * 通知IFの取得
     * 
     * @return 通知IF
     */
    public C2DMNotificationInterface getNotificationInterface() {
        return notificationInterface;
    }
    
    /**
     * 外部機能IFの取得
     * 
     * @return 外部機能IF
     */
    public C2DMExternalInterface getExternalInterface() {
        return externalInterface;
    }
}
