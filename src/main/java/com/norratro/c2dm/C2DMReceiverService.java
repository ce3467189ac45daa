/*
 * Runs C2DM work off the main thread as an IntentService, keeping the CPU awake from the broadcast
 * until the work is done. startWakeService acquires a shared static partial wake lock and
 * redirects the broadcast intent here; onHandleIntent releases that lock in a finally block.
 * dispatchIntent routes by action. Registration results update the stored registration ID, RETRY
 * resends the register request, and messages and other actions go to the C2DMServiceInterface held
 * by C2dmManager. Every call into that interface swallows exceptions, including the
 * NullPointerException raised when no interface has been set.
 */
package com.norratro.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.norratro.utils.android.Logger;
import com.norratro.utils.service.CookieStore;

/**
 * プッシュ通知を受け取るサービス
 */
public class C2DMReceiverService extends IntentService {

    /** WakeLock */
    protected static PowerManager.WakeLock wakeLock;

    /**
     * コンストラクタ
     */
    public C2DMReceiverService() {
        // IntentService needs a worker thread name; an empty one is passed.
        super("");
        Logger.logDebug("********** C2DMReceiverService create");
    }

    /**
     * サービスを起動する
     * @param context コンテキスト
     * @param intent インテント
     */
    public static void startWakeService(Context context, Intent intent) {
        Logger.logDebug("runIntentInService start");
        PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock is created once and reused. Wake locks are reference counted by default, so
        // each acquire here needs the matching release in onHandleIntent.
        if (wakeLock == null) {
            wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "C2DM_LIB");
        }
        wakeLock.acquire();
        intent.setClassName(context, C2DMReceiverService.class.getName());
        // Adds the screen state at receipt as the "screen_status" extra for the handlers.
        intent.putExtra("screen_status", pManager.isScreenOn());
        context.startService(intent);
    }

    /**
     * 登録解除通知ハンドラ
     * 
     * @param context コンテキスト
     */
    public void handleUnregistered(Context context) {
        try {
            C2dmManager.getInstance().getServiceInterface().onUnregistered(context);
        } catch (Exception e) {
        }
    }

    /**
     * 登録成功ハンドラ
     * 
     * @param context コンテキスト
     * @param registrationId 登録ID
     */
    public void handleRegistered(Context context, String registrationId) {
        try {
            C2dmManager.getInstance().getServiceInterface().onRegistered(context, registrationId);
        } catch (Exception e) {
        }
    }

    /**
     * インテントディスパッチ
     * 
     * @param context コンテキスト
     * @param intent インテント
     * @return 処理を行ったか
     */
    public boolean dispatchIntent(Context context, Intent intent) {
        boolean execute = true;
        // Only the three C2DM actions count as handled. Any other action is passed to the app's
        // handleIntent, and the result is reported as false.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistrationResult(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            handleMessage(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RETRY")) {
            // RETRY uses the same sender ID choice as a fresh registration.
            String senderId = RegistrationStore.getSenderId(context);
            // Retry
            RegistrationStore.sendRegisterRequest(context, senderId);
        } else {
            try {
                C2dmManager.getInstance().getServiceInterface().handleIntent(context, intent);
            } catch (Exception e) {
            }
            execute = false;
        }
        return execute;
    }

    /**
     * インテントの解析
     * 
     * @param context コンテキスト
     * @param intent インテント
     */
    public void handleRegistrationResult(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String removed = intent.getStringExtra("unregistered");
        Logger.logDebug("dmControl: registrationId = " + registrationId + ", error = " + error
                + ", removed = " + removed);
        
        // The extras are checked in order: "unregistered" wins over "error", and the registration
        // ID is used only when neither is present.
        if (removed != null) {
            // Remember we are unregistered
            RegistrationStore.clearRegistrationId(context);
            handleUnregistered(context);
        } else if (error != null) {
            // On error the stored ID is cleared before the app's onError is told.
            RegistrationStore.clearRegistrationId(context);
            Logger.logErrorMessage("Registration error " + error);
            handleError(context, error);
            
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
            }
        } else {
            try {
                // An empty ID is ignored without logging; a null ID throws and is logged by the
                // catch below.
                if (registrationId.length() != 0) {
                    // 永続化
                    RegistrationStore.saveRegistrationId(context, registrationId);
                    // 読み取り
                    String id = RegistrationStore.loadRegistrationId(context);
                    // The ID is read back after saving, so onRegistered runs only once the ID is
                    // actually stored; an empty read-back is logged as a write failure.
                    if (null == id || id.length() <= 0) {
                        throw new Exception("registrationId write failed");
                    }
                    
                    // 登録成功ハンドラ
                    handleRegistered(context, registrationId);
                }
            } catch (Exception ex) {
                Logger.logErrorMessage("Registration error " + ex.getMessage());
            }
        }
    }

    /**
     * エラーハンドラ
     * 
     * @param context コンテキスト
     * @param error エラー文字列
     */
    public void handleError(Context context, String error) {
        try {
            C2dmManager.getInstance().getServiceInterface().onError(context, error);
        } catch (Exception e) {
        }
    }

    /**
     * メッセージ受信ハンドラ
     * 
     * @param context コンテキスト
     * @param intent インテント
     */
    public void handleMessage(Context context, Intent intent) {
        try {
            C2dmManager.getInstance().getServiceInterface().onMessage(context, intent);
        } catch (Exception e) {
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        try {
            C2dmManager.getInstance().getServiceInterface().onServiceDestroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /*
     * (非 Javadoc)
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        try {
            Context context = getApplicationContext();
            // CookieStore is initialised for every intent, before any handler runs.
            CookieStore.init(getApplicationContext());
            dispatchIntent(context, intent);
        } finally {
            // Releasing in finally keeps the lock count balanced even when dispatch throws.
            wakeLock.release();
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Override
    public void onStart(Intent intent, int startId) {
        try {
            // The app's hook runs on each start, before IntentService queues the intent for
            // onHandleIntent.
            C2dmManager.getInstance().getServiceInterface().onServiceStart(getApplicationContext(), intent, startId);
        } catch (Exception e) {
        }
        super.onStart(intent, startId);
    }
    
    
    
}
