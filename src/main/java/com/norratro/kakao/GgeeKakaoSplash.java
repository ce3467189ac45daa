/*
 * Runs the Kakao splash screen: it animates the logos, checks for an app update, and then either
 * opens the Kakao login activity or verifies the saved session and opens the game. Work is chained
 * through handler messages: onResume schedules the logo messages, their chain eventually sets
 * loginReady, and startLogin and startGame re-post themselves every 500 ms until loginReady and
 * versionChecked are both true. The session check and the version check run on background threads
 * and report back by posting messages or setting flags. A message that arrives while paused
 * finishes the activity, and a pending update stops the chain.
 */
package com.norratro.kakao;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.norratro.GgeeTrackBase;
import com.norratro.c2dm.C2dmManager;
import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.kakao.auth.KakaoLoginHelper;
import com.norratro.kakao.auth.KakaoSession;
import com.norratro.kakao.auth.KakaoUser;
import com.norratro.purchase.billing.BalanceListener;
import com.norratro.purchase.billing.InAppBillingV3;
import com.norratro.utils.SdkUpdateChecker;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.utils.service.ServiceParams;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import org.json.JSONObject;

public class GgeeKakaoSplash extends GgeeTrackBase {
    /**
     * Base delay in milliseconds for the logo sequence; onCreate raises it to 2000 when saved
     * tokens exist, so the returning-user splash lasts longer.
     */
    int splashDelay = 1000;
    /**
     * Set only by message 5, at the end of the logo sequence; startLogin and startGame wait for
     * it.
     */
    boolean loginReady = false;
    /**
     * Set by the version-check thread whether the check passes or fails.
     */
    boolean versionChecked = false;
    /**
     * While not paused, the handler drops every message once this is true, which stops the polling
     * in startLogin and startGame.
     */
    boolean versionUpdateNeeded = false;
    boolean paused = false;

    private Kakao kakao;
    /**
     * Guards onResume so the logo messages are scheduled once per activity instance.
     */
    private boolean              delayedMessagesSent = false;
    // エラー表示用ダイアログ
    AlertDialog				  dialog = null;
    /**
     * Error code from a failed auth response; showErrorDialog checks it and the support mail puts
     * it in the subject and body.
     */
    String errorCode = "";
    
    /**
     * Message codes: 0 startLogin, 1 startGame, 2 hide Kakao logo, 3 show ggee logo, 4 show
     * progress, 5 mark login ready, 6 auth check, 7 retry dialog with obj text, 8 error dialog
     * with obj text.
     */
    final Handler	handler = new Handler() {
        @Override
        public void handleMessage(final Message msg)
        {
            try {
                /* アクティビティ終了中はなにもしない */
                if (isFinishing()== false) {
                    // Checks run in order: nothing while finishing, then finish if paused, then
                    // drop if an update is pending, and only then dispatch.
                    if (paused == true)
                    {
                        Logger.logDebug("mIsPause finish");
                        
                        // Dismissing first keeps a shown dialog from staying attached to the
                        // finishing activity.
                        if (dialog != null && dialog.isShowing() == true) {
                            dialog.dismiss();
                        }
                        finish();
                    }
                    else if(versionUpdateNeeded == true) {
                        Logger.logDebug("VersionUP dialog handle return");
                        return;
                    }
                    else {
                        Logger.logDebug("handler what:" + msg.what);
                        switch(msg.what) {
                        case 0:
                            startLogin();
                            break;
                        case 1:
                            startGame();
                            break;
                        case 2:
                            hideKakaoSymbol();
                            break;
                        case 3:
                            showGgeeSymbol();
                            // Example with no tokens: onResume posts 2 at 1000 ms and 3 at 1300
                            // ms, so message 5 arrives at 2300 ms and 4 at 3300 ms; with tokens
                            // the same chain gives 2000, 2300, 4300 and 6300 ms.
                            handler.sendEmptyMessageDelayed(5, splashDelay);
                            break;
                        case 4:
                            showProgress();
                            break;
                        case 5:
                            loginReady = true;
                            // Progress appears one splashDelay after loginReady, by which time a
                            // launch may already be under way.
                            handler.sendEmptyMessageDelayed(4, splashDelay);
                            break;
                        case 6:
                            startAuthCheck();
                            break;
                        case 7:
                            showRetryDialog(0, (String)msg.obj);
                            break;
                        case 8:
                            showErrorDialog((String)msg.obj);
                            break;
                        default:
                            break;
                        }
                    }
                }
            } catch (final Exception e) {
                Logger.logErrorException("handleMessage Error", e);
            }
        }
    };

    final void showRetryDialog(final int spuid, final String message) {
        // The handler passes 0, so only the dialog branch runs from there; the dialog can't be
        // cancelled and its single button retries loginLocalUser.
        if (spuid == -400) {
            startLogin();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog = new AlertDialog.Builder(GgeeKakaoSplash.this)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_Main_Yes")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id)
                        {
                            GgeeKakaoSplash.this.dialog = null;
                            // Retrying restarts the localUser and auth-check path from the
                            // beginning.
                            loginLocalUser();
                        }
                    })
                    .create();
                    dialog.show();
                }
            });
        }
    }

    final void showErrorDialog(final String message)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For code R7 the Kakao session is unregistered, with no listener, before the
                // dialog is shown.
                if (errorCode.equals("R7")) {
                    KakaoSessionHelper.unregisterCallback(GgeeKakaoSplash.this, null);
                }
                // Both buttons finish the activity; the positive one first opens a support mail.
                dialog = new AlertDialog.Builder(GgeeKakaoSplash.this)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggeekakao_support_button")), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        GgeeKakaoSplash.this.dialog = null;
                        sendErrorMail();
                        finish();
                    }
                })
                .setNegativeButton(getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_MainFinish_OKButton")), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        GgeeKakaoSplash.this.dialog = null;
                        finish();
                    }
                })
                .create();
                dialog.show();
            }
        });
    }

    /**
     * スプラッシュ画面内の重複Activity起動チェック
     * @return true:正常起動 false:スプラッシュ起動のインテントを無視する場合
     */
    private boolean handleLaunchIntent()
    {
        boolean ret = false;

        // 多重起動チェック
        Logger.logDebug("" + this.getIntent());

        // A second launch into an existing task with FLAG_ACTIVITY_NEW_TASK only closes this copy.
        if ((!isTaskRoot()) && (((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0))) {
            Logger.logDebug("intent finish");
            finish();
        } else if ( (!isTaskRoot()) && (getIntent().getFlags() == 0) && (Intent.ACTION_VIEW.equals(getIntent().getAction()) ) )  {
            // ブラウザからの復帰
            Logger.logDebug("get back from browser");
            // A view intent with no flags, arriving while this is not the task root, is re-sent
            // with NEW_TASK and REORDER_TO_FRONT so the existing task comes forward; this copy
            // finishes and the method still returns false.
            Intent intent = getIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
            finish();

            startActivity(intent);
        } else {
            // Only a launch matching neither case goes on with the splash.
            ret = true;
        }

        return ret;

    }

    /**
     * Until loginReady and versionChecked are both true, this re-posts message 0 every 500 ms
     * instead of launching.
     */
    final synchronized void startLogin() {
        Logger.logDebug("startLogin start");
        if (true == loginReady && versionChecked ==true) {
            String loginActName = "";

            try
            {
                /* 解析コード */
                AnalyticsHub.trackPageView2("kakao_login");
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(),
                                                                PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                // The login activity is the first one declared with meta-data kakao_login_activity
                // set to true; if none is, the class name stays empty.
                for (ActivityInfo info : pi.activities) {
                    if ( (null != info.metaData)
                            &&(info.metaData.getBoolean("kakao_login_activity", false)) )
                    {
                        loginActName = info.name;
                        break;
                    }
                }

                Intent intent = new Intent();

                intent.setComponent(new ComponentName(getPackageName(), loginActName));
                startActivity(intent);
            } catch (Exception e) {
                Logger.logErrorException("startLogin error", e);
            }
            Logger.logDebug("startLogin activity");

            // The splash finishes even when looking up or starting the login activity failed.
            finish();
        } else {
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    final synchronized void startGame() {
        Logger.logDebug("startGame start");
        // Same wait as startLogin, re-posting message 1; the fade transition is requested before
        // the game activity starts.
        if (true == loginReady && versionChecked == true) {
            AnalyticsHub.trackPageView2("kakao_game");
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(getPackageName(), getMainActivityName()));
            try {
                startActivity(intent);
            } catch (Exception e) {
                Logger.logErrorException("start Game error", e);
            }
            finish();
        } else {
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    final void startAuthCheck() {
        new Thread(new Runnable() {
            public void run()
            {
                try {
                    // Results go back through the handler: an empty response or any exception
                    // posts 7 (retry), stat ok posts 1 (game), and any other stat saves the code
                    // and posts 8 (error dialog).
                    String responseString = KakaoLoginHelper.login(GgeeKakaoSplash.this);
                    if (responseString.length() == 0)
                    {
                        handler.sendMessage(handler.obtainMessage(7, getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggeekakao_re_localUser"))));
                    }
                    else
                    {
                        // A response without stat, or a failed response without code, throws
                        // JSONException and lands in the catch, posting 7.
                        final JSONObject result = new JSONObject(responseString);
                        if (result.getString("stat").equals("ok"))
                        {
                            // Message 1 is already posted, so a failure setting the C2DM status is
                            // ignored and doesn't affect the launch.
                            handler.sendEmptyMessage(1);

                            // C2DMの起動
                            try {
                                C2dmManager.getInstance().getExternalInterface().setStatus(GgeeKakaoSplash.this, 1);
                            } catch(Exception e2)
                            {
                                // 無視
                            }
                        } else {
                            // Written on the worker thread before message 8 is posted, so
                            // showErrorDialog sees the code.
                            errorCode = result.getString("code");
                            handler.sendMessage(handler.obtainMessage(8, getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggeekakao_register_error"))));
                        }
                    }
                } catch (final Exception e) {
                    Logger.logErrorException("login error", e);
                    handler.sendMessage(handler.obtainMessage(7, getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggeekakao_re_localUser"))));

                }
            }
        }).start();
    }

    private void startVersionCheck() {

        new Thread(new Runnable() {
            public void run() {

                // バージョンアップチェック失敗時は先に進む
                try {
                    SdkUpdateChecker updateChecker = new SdkUpdateChecker();
                    // A false result marks an update as needed; an exception skips that and goes
                    // on. Either way versionChecked ends true, which lets the launch wait finish.
                    if (updateChecker.checkAppVersion(GgeeKakaoSplash.this) == false)
                    {
                        versionUpdateNeeded = true;
                    }
                } catch (Exception e) {
                    Logger.logDebug("AppVersionCheckDalvik error");

                    // エラー時は進める
                    versionChecked = true;
                }
                versionChecked = true;
                Logger.logDebug("Version check ok");
            }
        }).start();

    }

    final void loginLocalUser() {
        Logger.logDebug("localUser");

        // Success with no argument posts 6 to run startAuthCheck, the string success stores the
        // user, and failure posts 7 for the retry dialog.
        KakaoResponseHandler responseHandler = new KakaoResponseHandler(this.getApplicationContext()) {

            @Override
            public void OnSuccess()
            {
                // オーセンティケートのエラー判断と会員登録判断をするためのメソッド
                handler.sendEmptyMessage(6);
            }

            @Override
            public void OnSuccess(String s)
            {
                KakaoUser.getInstance().setLocalUser(s);
            }

            @Override
            public void OnFailure(String s)
            {
                handler.sendMessage(handler.obtainMessage(7, getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggeekakao_re_localUser"))));
            }
        };
        kakao.localUser(responseHandler);
    }

    // カカオロゴをフェードアウトする
    final void hideKakaoSymbol()
    {
        Logger.logDebug("invisibleKakaoSplash start");
        View kakaoImage = findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggeekakao_id_splash_layout_kakao_symbol"));
        Animation anim_out = AnimationUtils.loadAnimation(getApplicationContext(), ApplicationContextHolder.getInstance().getResourceId("anim", "ggee_fade_out"));
        kakaoImage.startAnimation(anim_out);
    }

    final void showGgeeSymbol()
    {
        Logger.logDebug("visibleGgeeSplash start");
        View imageLayout = findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggeekakao_id_splash_layout_ggee_symbol"));
        imageLayout.setVisibility(View.VISIBLE);

        Animation anim_in = AnimationUtils.loadAnimation(getApplicationContext(), ApplicationContextHolder.getInstance().getResourceId("anim", "ggee_fade_in"));
        imageLayout.startAnimation(anim_in);
    }

    final void showProgress()
    {
        Logger.logDebug("visibleProgress start");
        View progress = findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggeekakao_id_splash_progress"));
        progress.setVisibility(View.VISIBLE);
    }

    final void sendErrorMail()
    {
        int version = 0;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionCode;
        } catch (Exception e) {
        }

        String message = "";
        // The body starts with three blank lines, then a resource header, the error code and the
        // user agent.
        message += "\n\n\n";
        message += getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_support_mail_do_not_delete_this_section")) + "\n";
        message += "ErrorCode: " + errorCode + "\n";
        message += "User Agent: " + ServiceParams.getUserAgent() + "\n";

        Uri uri = Uri.parse("mailto:" + RegionUrlResolver.getInstance().getSupportEmailAddress());
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        // Subject example: service id S, app id A and code R7 give S.A.R7.
        intent.putExtra(Intent.EXTRA_SUBJECT, ServiceRegistry.getInstance().getServiceId() + "." + ServiceRegistry.getInstance().getAppId() + "." + errorCode);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A missing mail app is ignored; the dialog's caller finishes the activity either way.
        try {
            startActivity(intent);
        } catch (Exception e) {
            // 何もしない
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Setup runs only for a normal launch; otherwise the activity has already been finished.
        if (handleLaunchIntent() == true) {
            AnalyticsHub.trackPageView2("kakao_splash");

            loginReady = false;
            versionChecked = false;
            versionUpdateNeeded = false;
            delayedMessagesSent = false;

            // リカバーを動かすことにする。
            InAppBillingV3.startRecoveryAsync(getApplicationContext(), ServiceRegistry.getInstance().getAppId(), new BalanceListener()
            {
                public void onBalanceUpdated(String newBalance)
                {

                }
            });

            setContentView(ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_kakao_splash"));

            kakao = KakaoSession.getKakao(getApplicationContext());

            // With saved tokens the user is fetched at once and the splash delay doubles; without
            // them startLogin starts polling before it opens the login activity.
            if (kakao.hasTokens()) {
                splashDelay = 2000;
                loginLocalUser();
            } else {
                startLogin();
            }

            // The version check runs alongside both paths.
            startVersionCheck();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the next handler message finishes the activity instead of acting on it.
        paused = true;
        Logger.logDebug("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        Logger.logDebug("onResume");

        // Only the first resume schedules the sequence, so a later resume doesn't restart the logo
        // animation.
        if (false==delayedMessagesSent) {
            delayedMessagesSent = true;

            // 各遅延メッセージを送信する
            handler.sendEmptyMessageDelayed(2, splashDelay);
            handler.sendEmptyMessageDelayed(3, splashDelay+300);
        }
    }
}
