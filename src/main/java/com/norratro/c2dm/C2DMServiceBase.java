/*
 * Default C2DMServiceInterface behaviour: the lifecycle hooks only log, and registration changes
 * are mirrored to the app's own server through registerWithServer, which subclasses implement.
 * onRegistered and onUnregistered share one path that sends "1" or "0", and only when the external
 * interface reports that the app can receive C2DM. A successful server call clears the retry
 * marker; while it stays set, C2DMExternalBase.setStatus resends its request.
 */
package com.norratro.c2dm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norratro.utils.android.Logger;

/**
 * プッシュ通知を受け取るサービスの基底クラス
 */
public abstract class C2DMServiceBase implements C2DMServiceInterface {
    /** ハンドラ */
    protected Handler handler = new Handler();

    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMServiceInterface#onServiceDestroy()
     */
    @Override
    public void onServiceDestroy() {
        Logger.logDebug("********** " + getClass().getSimpleName() + " onDestroy");
    }

    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMServiceInterface#onUnregistered(android.content.Context)
     */
    @Override
    public void onUnregistered(Context context) {
        Logger.logDebug("********** " + getClass().getSimpleName() + " onRegistered onUnregistered");
        unregisterServer(context);
    }

    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMServiceInterface#onServiceStart(android.content.Context, android.content.Intent, int)
     */
    @Override
    public void onServiceStart(Context context, Intent intent, int startId) {
        Logger.logDebug("********** " + getClass().getSimpleName() + " onStart");
    }

    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMServiceInterface#handleIntent(android.content.Context, android.content.Intent)
     */
    @Override
    public boolean handleIntent(Context context, Intent intent) {
        Logger.logDebug("********** " + getClass().getSimpleName() + " handleIntent");
        // Returns true, but C2DMReceiverService.dispatchIntent ignores this value and reports
        // unknown actions as unhandled.
        return true;
    }

    /**
     * プッシュ通知を受け取る登録
     * @param context コンテキスト
     */
    public void registerServer(Context context) {
        boolean result = false;
        try {
            // A missing external interface throws here and is treated as not registrable, so
            // nothing is sent.
            result = C2dmManager.getInstance().getExternalInterface().checkRegistrable(context);
        } catch (Exception e) {
            
        }
        
        if (result) {
            boolean rc = registerWithServer(context, "1");
            if (rc) {
                Logger.logDebug("registerServer ok");
                // resetRetry also stores the current versionCode, so loadRetryState stops forcing
                // a retry until the app is updated.
                RegistrationStore.resetRetry(context);
            }
        }
    }

    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMServiceInterface#onRegistered(android.content.Context, java.lang.String)
     */
    @Override
    public void onRegistered(Context context, String registration) {
        Logger.logDebug("********** " + getClass().getSimpleName() + " onRegistered registration:" + registration);
        registerServer(context);
    }

    /**
     * プッシュ通知を受け取る登録解除
     * @param context コンテキスト
     */
    public void unregisterServer(Context context) {
        boolean result = false;
        try {
            result = C2dmManager.getInstance().getExternalInterface().checkRegistrable(context);
        } catch (Exception e) {
            
        }
        
        if (result) {
            // Unregistration uses the same server call, with "0".
            boolean rc = registerWithServer(context, "0"); 
            if (rc) {
                Logger.logDebug("unregisterServer ok");
                RegistrationStore.resetRetry(context);
            }
        }
    }

    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMServiceInterface#onError(android.content.Context, java.lang.String)
     */
    @Override
    public void onError(Context context, String errorId) {
        Logger.logDebug("********** " + getClass().getSimpleName() + " onError:" + errorId);
    }

}
