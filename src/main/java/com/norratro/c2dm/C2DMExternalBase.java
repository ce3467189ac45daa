/*
 * Base for the app-facing push interface: every operation first requires checkRegistrable to pass,
 * the device's enabled flag is kept in RegistrationStore, and a launch intent's extras become a
 * query string. setStatus reads the current flag through getStatus and the retry marker, then
 * sends a register or unregister request only when the state changes or a retry is pending. After
 * sending, it stores the new flag and marks a retry as pending.
 */
package com.norratro.c2dm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.Logger;

/**
 * プッシュ通知の外部インターフェースの基底クラス
 */
public abstract class C2DMExternalBase implements C2DMExternalInterface {

    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMExternalInterface#setStatus(android.content.Context, int)
     */
    @Override
    public int setStatus(Context context, int state) {
        // When the app can't receive C2DM, nothing is sent or stored, and 0 is still returned.
        if (checkRegistrable(context)) {
            Logger.logDebug("setStatus:" + state);
            try {
                // 端末状態
                int current = getStatus(context);
                String retry = RegistrationStore.loadRetryState(context);

                // A request is sent only on a change or a pending retry. Example: a stored "true"
                // gives current 1. Calling with 1 and retry "" then does nothing, while retry
                // "true" resends the register request. loadRetryState also returns "true" after
                // the app's versionCode changes.
                if (current != state || retry.equals("true")) {
                    // 1 registers; every other value sends an unregister request.
                    if (state == 1) {
                        String senderId = RegistrationStore.getSenderId(context);
                        RegistrationStore.sendRegisterRequest(context, senderId);
                    } else {
                        RegistrationStore.sendUnregisterRequest(context);
                    }
                    RegistrationStore.saveGcmStatus(context, state == 0 ? "false" : "true");
                    // The retry marker stays set until C2DMServiceBase calls
                    // RegistrationStore.resetRetry after the app's server call succeeds.
                    RegistrationStore.saveRetryState(context, "true");
                }
            } catch (Exception e) {
                // Any failure from the preferences or from starting the request intents is only
                // logged, and 0 is still returned.
                Logger.logErrorMessage("setStatus e:" + e.toString());
            }
        }
        return 0;        
    }

    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMExternalInterface#checkRegistrable(android.content.Context)
     */
    @Override
    public boolean checkRegistrable(Context context) {
        // All three checks must pass: the package holds the permission, the platform is API 8 or
        // later, and C2DMBroadcastReceiver is a registered receiver. Only the first failing check
        // is logged.
        boolean enable = false;
        if (!AssetPathResolver.hasPermission(context, context.getPackageName(),
                "com.google.android.c2dm.permission.RECEIV")) {
            Logger.logDebug("c2dm isCheckRegister: permission error");
        } else if (8 > Build.VERSION.SDK_INT) {
            Logger.logDebug("c2dm isCheckRegister: adnrdoid version error");
        } else {
            if (!AssetPathResolver.isReceiver(context, "com.norratro.c2dm.C2DMBroadcastReceiver")) {
                Logger.logDebug("c2dm isCheckRegister: receiver class error");
            } else {
                enable = true;
            }
        }
        return enable;
    }

    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMExternalInterface#isC2dmIntent(android.content.Intent)
     */
    @Override
    public boolean isC2dmIntent(Intent intent) {
        // Only the presence of the "c2dm" extra counts; C2DMNotificationBase puts it on every
        // launch intent it builds.
        return intent.hasExtra("c2dm");
    }

    /**
     * 端末状態の取得
     * 
     * @param context コンテキスト
     * @return 1: 有効, 0: 無効, 2: 不明
     */
    public int getStatus(Context context) {
        // 2 is returned when the checks fail, when reading throws, or when the stored value is
        // anything other than "true" or "false".
        int state = 2;
        if (checkRegistrable(context)) {
            try {
                Logger.logDebug("getStatus:");
                // 端末状態
                String status = RegistrationStore.loadGcmStatus(context);
                
                if (status.equals("true")) {
                    state = 1;
                } else if (status.equals("false")) {
                    state = 0;
                }
            } catch (Exception e) {
                Logger.logErrorMessage("getStatus e:" + e.toString());
            }
        }
        return state;
    }

    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMExternalInterface#buildNotificationQuery(android.content.Intent)
     */
    @Override
    public String buildNotificationQuery(Intent intent) {
        // Example: extras game_notification=42 and playtype=direct give
        // "targetPageCode=NOTIFICATION&gameNotificationId=42&bootType=1".
        String query = "targetPageCode=NOTIFICATION";
        
        if (intent.hasExtra("user_notification")) {
            query += "&userNotificationId=" + intent.getStringExtra("user_notification");
        }
        if (intent.hasExtra("game_notification")) {
            query += "&gameNotificationId=" + intent.getStringExtra("game_notification");
        }
        // bootType is 1 only for playtype "direct"; a missing extra or any other value gives 0.
        if (intent.hasExtra("playtype") && intent.getStringExtra("playtype").equals("direct")) {
            query += "&bootType=1";
        } else {
            query += "&bootType=0";
        }
        
        return query;
    }
    
}
