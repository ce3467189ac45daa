/*
 * Runs an in-app purchase screen. onCreate checks the launch and the calling activity, reads the
 * isSocial extra to pick a layout, fills the screen name from the appId extra when it is empty,
 * and builds an InAppBillingV3 helper with a callback bound to this activity. runPurchase calls
 * the helper on a worker thread and posts any finish or error dialog back through handler.
 * Activity results go to the helper, and once it accepts one, a single 60-second timer schedules
 * ActivityFinishTask; both finishWithResult overrides shut that timer down first. isFirst survives
 * recreation through the saved bundle, so a recreated social instance finishes instead of
 * purchasing again.
 */
package com.norratro.purchase;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norratro.config.JacketUrls;
import com.norratro.GgeeSdk;
import com.norratro.purchase.billing.InAppBillingV3;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.CookieStore;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * InAppBillingV3アクティビティ実装クラス.
 */
public final class InAppBillingV3Activity extends PurchaseActivityBase {
    
    /** 決済レスポンス監視スレッド */
    private ScheduledExecutorService responseTimer;
    
    /** 課金処理用InAppBillingV3 */
    InAppBillingV3 billingHelper;
    
    /**
     * Read from the isSocial intent extra in onCreate; it selects the frameless layout, hides the
     * progress text and chooses the social extraction path in dispatchPurchase.
     */
    boolean isSocial;
    
    /**
     * Lets onActivityResult schedule only one timeout until stopResponseTimer clears it.
     */
    boolean timerStarted = false;
    
    /**
     * True on a fresh launch; onSaveInstanceState always stores false, so an instance restored
     * from a bundle reads false.
     */
    boolean isFirst = true;
    
    /**
     * Created with the constructing thread's looper, the UI thread for an activity, so the worker
     * thread in runPurchase posts UI work through it.
     */
    Handler handler = new Handler();
    
    /**
     * Holds the last non-null dialog returned by onCreateDialog.
     */
    Dialog dialog = null;
    
    /**
     * ダイアログ設定.
     * 
     * @param id ダイアログID
     */
    void showDialogById(int id) {
        showDialog(id);
    }
    
    /**
     * Stop the response timer.
     */
    final void stopResponseTimer() {
        // タイマー停止
        if (responseTimer != null && !responseTimer.isShutdown()) {
            // shutdownNow also cancels a pending ActivityFinishTask, so a finished purchase is not
            // finished again by the timeout.
            responseTimer.shutdownNow();
        }
        // Cleared so a later handled activity result can schedule a fresh timeout.
        timerStarted = false;
    }
    
    @Override
    public String getPageName() {
        return "purchase/in_app_billing";
    }
    
    @Override
    public void finishWithResult(int status) {
        // タイマー停止
        stopResponseTimer();
        super.finishWithResult(status);
    }
    
    @Override
    public void finishWithResultIntent(int status, Intent intent) {
        // タイマー停止
        stopResponseTimer();
        super.finishWithResultIntent(status, intent);
    }
    
    protected boolean dispatchPurchase(Intent intent, boolean isSocial) {
        boolean isMatch = false;
        
        if (isSocial) {
            String ggbbCookie = "";
            // The store is initialised before reading; the cookie is looked up for the store base
            // URL with "game/" appended and handed to the social extraction.
            CookieStore.init(getApplicationContext());
            ggbbCookie = CookieStore.getCookie(getApplicationContext(),
                    JacketUrls.getStoreBaseUrl() + "game/", true, true);
            isMatch = billingHelper.extractDataSocial(intent, ggbbCookie);
        } else {
            // The console flow extracts from the intent alone; either way the helper's match
            // result is returned unchanged.
            isMatch = billingHelper.extractDataConsole(intent);
        }
        
        return isMatch;
    }
    
    protected void runPurchase() {
        Logger.logVerbose(
                "runPurchase()");
        // 購入要求
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ソーシャルで初回以外の起動時は購入を終了する
                if (isSocial && !isFirst) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishPurchase();
                            finishWithResult(0);
                        }
                    });
                    return;
                };
                try {
                    billingHelper.runPurchase(InAppBillingV3Activity.this);
                } catch (final RuntimeException e) {
                    // The error code is recorded before dialog 1006 is posted, so it is already
                    // set when the dialog appears.
                    ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDialogById(1006);
                        }
                    });
                }
            }
        }).start();
    }
    
    /**
     * 決済待機処理を開始する.
     */
    protected void showProgress() {
        //Progress Barとテキストを表示状態とする.
        ((ProgressBar)findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar"))).setVisibility(android.view.View.VISIBLE);
        // The progress text is shown only in the console flow; the social flow uses the bar alone.
        if(!isSocial){
            ((TextView)findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar_txt"))).setVisibility(android.view.View.VISIBLE);
        }
    }
    
    /**
     * 決済待機処理を終了する.
     */
    protected void hideProgress() {
        //Progress Barを非表示とする.
        ((ProgressBar)findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar"))).setVisibility(android.view.View.INVISIBLE);
        //Textも非表示とする.
        if(!isSocial){
            ((TextView)findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar_txt"))).setVisibility(android.view.View.INVISIBLE);
        }
    }
    
    /**
     * Returning true consumes every key event, Back included, while this screen is open.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 決済中に「戻る」ボタンで画面を戻せないようにする
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.logVerbose(
                "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        // Progress is shown before the helper decides whether the result is its own.
        showProgress();
        // If billingHelper is null the condition is false, so control falls into the timer branch
        // below.
        if (billingHelper != null &&
            !billingHelper.handleActivityResult(requestCode, resultCode, intent)) {
            // IABUtilでハンドルできないとき
            super.onActivityResult(requestCode, resultCode, intent);
        } else {
            // 決済処理に進むケース
            if(!timerStarted) {
                timerStarted = true;
                // Shuts down any executor left running before replacing it.
                if (responseTimer != null && !responseTimer.isShutdown()) {
                    responseTimer.shutdownNow();
                }
                try {
                    Logger.logVerbose(
                            "Start response timer.");
                     // Example: a result handled at time 0 runs ActivityFinishTask at 60 seconds
                     // unless a finishWithResult call stops the timer sooner.
                     responseTimer = Executors.newSingleThreadScheduledExecutor();
                    // 60秒後にタイムアウト処理を実行
                    responseTimer.schedule(new ActivityFinishTask(this), 60, TimeUnit.SECONDS);
                } catch (Exception e) {
                    Logger.logDebugException("fial ", e);
                }
            }
            Logger.logVerbose(
                    "onActivityResult handled by IABUtil.");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        Logger.logVerbose("onCreate()");
        // アクティビティ起動の正常性確認
        if (!isValidateLaunch(savedInstanceState)) {
            Logger.logWarning(
                    "onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
        } else {
            if(savedInstanceState != null) {
                // Missing key defaults to true, treating the instance as a first launch.
                isFirst = savedInstanceState.getBoolean("keyIsFirst", true);
            }
            ComponentName componentName = getCallingActivity();
            if (componentName != null) {
                Logger.logVerbose(
                        "onCreate() getCallingActivity():" + componentName);
                // データチャージ処理(直接呼び出される以外)では「戻る」ボタンを無効とする
                setBackEnabled(!ChargeCoinActivity.class.getName().equals(componentName.getClassName()));
                Logger.logVerbose(
                        "onCreate() isDirectStarted():" + isBackEnabled());
                if (isBackEnabled()) {
                    // エラーコードをクリア
                    ErrorCodes.resetErrorCode();
                }
                // Must be read before setContentView because it picks the layout, and later gates
                // the progress text.
                isSocial = getIntent().getBooleanExtra("isSocial", false);
                if (isSocial) {
                    Logger.logVerbose(
                            "setContentView : Social");
                    setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_wait_no_frame"));
                } else {
                    Logger.logVerbose(
                            "setContentView : Console");
                    setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_wait"));
                }
                
                // An empty screen name falls back to the appId extra; without either the activity
                // finishes and returns before any helper is created.
                if(getScreenName() == null || getScreenName().length() == 0) {
                    String appId = getIntent().getStringExtra("appId");
                    if(appId == null) {
                        finish();
                        return;
                    } else {
                        setScreenName(appId);
                    }
                }
                //IABUtils初期化
                try {
                    // Any exception from creation finishes the activity, leaving billingHelper
                    // null.
                    billingHelper = InAppBillingV3.create(
                            getApplicationContext(), getScreenName(), new InAppBillingCallback(this));
                } catch (Exception e) {
                    Logger.logErrorException("InAppBilling Initialize fail:", e);
                    finish();
                }
            } else {
                Logger.logWarning(
                        "onCreate() FATAL ERROR OCCURRED! -> finish()");
                finish();
            }
        }
    }
    
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        if(dialog != null) {
            // A null result leaves the previously stored dialog in place.
            this.dialog = dialog;
        }
        return dialog;
    }
    
    @Override
    public void onDestroy() {
        Logger.logVerbose("onDestroy()");
        super.onDestroy();
        try {
            if (billingHelper != null) {
                // An IllegalStateException from the helper's finish is swallowed; the reference is
                // cleared in every case.
                billingHelper.finish();
            }
        } catch (IllegalStateException e) {
        } finally {
            billingHelper = null;
        }
    }
    
    @Override
    public void onRestart() {
        Logger.logVerbose("onRestart()");
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // 初回起動状態を保存する
        outBundle.putBoolean("keyIsFirst", false);
    }
    
    @Override
    public void onResume() {
        Logger.logVerbose("onResume()");
        super.onResume();
    }
}
