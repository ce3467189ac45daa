/*
 * Static helpers that send requests to the C2DM registration service and persist push state
 * through PrefReader. Four values are kept under fixed keys: the registration ID, the enabled flag
 * as "true" or "false", a retry marker, and the app versionCode recorded when the marker was last
 * cleared. loadRetryState compares that stored versionCode with the installed one, so an app
 * update forces a retry. resetRetry, and saveRetryState with an empty value, record the current
 * versionCode to end that.
 */
package com.norratro.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.PrefReader;
import com.norratro.utils.service.ServiceParams;

/**
 * 登録IDの管理用
 */
public class RegistrationStore {
    /**
     * SenderIDの取得
     * 環境によって取得方法を変える
     * 
     * @param context コンテキスト
     * @return SenderID
     */
    public static String getSenderId(Context context) {
        String senderId = null;
        // The sender ID comes from ServiceRegistry only when ServiceParams.isChannelMatch() is
        // true; otherwise the fixed value below is used.
        if (ServiceParams.isChannelMatch()) {
            senderId = ServiceRegistry.getInstance().getC2dmSenderId();
        } else {
            senderId = "YOUR_GCM_SENDER_ID";
        }
        return senderId;
    }

    /**
     * 登録リクエスト
     * 
     * @param context コンテキスト
     * @param senderId SenderID
     */
    public static void sendRegisterRequest(Context context, String senderId) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The request is addressed to the Google services framework package, which hosts the C2DM
        // registration service.
        intent.setPackage("com.google.android.gsf");
        // The "app" extra is a broadcast PendingIntent that identifies this package to the
        // registration service; the unregister request carries the same extra.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", senderId);
        context.startService(intent);
    }

    /**
     * 登録解除リクエスト
     * 
     * @param context コンテキスト
     */
    public static void sendUnregisterRequest(Context context) {
        Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(intent);
    }

    /**
     * 登録IDの保存
     * 
     * @param context コンテキスト
     * @param id 登録ID
     */
    public static void saveRegistrationId(Context context, String id) {
        // 書き込み
        PrefReader.write(context, "registration_dm", id, "CHANGE_ME_KEY_16");
    }

    /**
     * 登録IDの読み込み
     * 
     * @param context コンテキスト
     * @return 登録ID
     */
    public static String loadRegistrationId(Context context) {
        // 読み込み
        String id = PrefReader.read(context, "registration_dm", "CHANGE_ME_KEY_16");
        return id;
    }

    /**
     * 状態の永続化
     * 
     * @param context コンテキスト
     * @param value 状態
     */
    public static void saveGcmStatus(Context context, String value) {
        // 書き込み
        PrefReader.write(context, "gcm_status", value, "CHANGE_ME_KEY_16");
    }

    /**
     * 登録IDの削除
     * 
     * @param context コンテキスト
     */
    public static void clearRegistrationId(Context context) {
        // 書き込み
        PrefReader.write(context, "registration_dm", "", "CHANGE_ME_KEY_16");
    }

    /**
     * Retry情報の永続化
     * 
     * @param context コンテキスト
     * @param value 状態
     */
    public static void saveRetryState(Context context, String value) {
        // 書き込み
        PrefReader.write(context, "gcm_retry", value, "CHANGE_ME_KEY_16");
        // An empty value means the retry was cleared, so the versionCode is recorded too; a null
        // value skips this step.
        if (null != value && value.length() == 0) {
            saveVersionCode(context);
        }
    }

    /**
     * 状態の読み込み
     * 
     * @param context コンテキスト
     * @return 状態
     */
    public static String loadGcmStatus(Context context) {
        // 読み込み
        String status = PrefReader.read(context, "gcm_status", "CHANGE_ME_KEY_16");
        return status;
    }

    /**
     * Retry情報の読み込み
     * 
     * @param context コンテキスト
     * @return Retry情報
     */
    public static String loadRetryState(Context context) {
        // 読み込み
        String status = PrefReader.read(context, "gcm_retry", "CHANGE_ME_KEY_16");
        String versionCode = PrefReader.read(context, "gcm_version_code", "CHANGE_ME_KEY_16");
        try {
            // A missing or empty stored code counts as 0, which differs from any positive
            // versionCode, so the first read after install reports "true".
            int code = (null != versionCode && versionCode.length() != 0) ? Integer.parseInt(versionCode) : 0;
            // バージョンコード更新
            if (code != context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                // Example: stored "5" with installed versionCode 6 gives "true" whatever the
                // marker says. If parsing or the package lookup fails, the stored marker is
                // returned unchanged.
                status = "true";
            }
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Retryの状態をリセットする
     * 
     * @param context コンテキスト
     */
    public static void resetRetry(Context context) {
        // 書き込み
        PrefReader.write(context, "gcm_retry", "", "CHANGE_ME_KEY_16");
        // Recording the versionCode here keeps the next loadRetryState from forcing a retry for
        // the same install.
        saveVersionCode(context);
    }

    /**
     * バージョンコード保存
     * 
     * @param context コンテキスト
     */
    private static void saveVersionCode(Context context) {
        // Failures are ignored and the previous code stays in place, so the next loadRetryState
        // may still report a retry.
        try {
            // バージョンコード
            PrefReader.write(context, "gcm_version_code", Integer.toString(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode),
                    "CHANGE_ME_KEY_16");
        } catch (Exception e) {
        }
    }
}
