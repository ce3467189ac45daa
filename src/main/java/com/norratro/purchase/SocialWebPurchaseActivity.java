/*
 * Shows the coin purchase sheet in a SocialPurchaseWebView and drives a purchase from it. onCreate
 * reads paymentId, appId and price from the intent, builds the view, sets the session cookie and
 * posts the payment-input form. The page's bridge then posts to messageHandler, which either
 * starts a purchase through BalanceManager or finishes with a return URL. When the launched
 * purchase comes back with RESULT_OK, the back key is disabled and the completion page is posted
 * with the coin ID that was chosen. finish and onDestroy re-enable the back key.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.CookieStore;
import com.norratro.utils.service.DeviceIds;

import org.apache.http.util.EncodingUtils;

/**
 * アプリ内課金Activity
 */
public class SocialWebPurchaseActivity extends PurchaseActivityBase
{
    /** 戻るキー許可フラグ */
    private boolean backKeyEnabled = true;

    /** 支払い管理 */
    private BalanceManager paymentLauncher;

    /** APPID */
    private String appId;

    /** 決済ID */
    String paymentId2;

    /** 価格 */
    private String price;

    /** WEBビュー(アプリ内課金シート用) */
    private SocialPurchaseWebView webView;

    /** 課金単位ID */
    private int coinId;

    /** アプリ内課金購入画面遷移用の表示URL */
    private static final String paymentInfoInputUrl =
            JacketUrls.getStoreBaseUrl() + "game/1.0.0/view/coin/social/paymentInfoInput.html";

    /** 購入完了画面のURL */
    private static final String coinPurchaseCompleteUrl =
            JacketUrls.getStoreBaseUrl() + "game/1.0.0/view/coin/social/coinPurchaseComplete.html";

    /** 各Handlerメッセージ処理 */
    private Handler messageHandler = new Handler() {
        // Receives the codes sent by the web view's bridge. 458754 starts a purchase. 458755 and
        // 458757 finish with the URL from obj as "returnUrl", the first as RESULT_OK and the
        // second as RESULT_CANCELED. 458756 finishes without setting a result.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 購入開始
                case 458754:
                    Logger.logDebug("mHandler() HANDLER_TYPE_PURCHASE_START coinid:" + msg.arg1);
                    // arg1 is the coin ID and arg2 is the payment kind (-1 or 1). The payment ID
                    // comes from the launch intent, not from the page.
                    startPurchase(paymentId2, msg.arg1, msg.arg2);
                    break;

                // 購入クローズ
                case 458755:
                    Logger.logDebug("mHandler() HANDLER_TYPE_PURCHASE_CLOSE url:" + msg.obj);
                    Intent intent = new Intent();
                    intent.putExtra("returnUrl", (String) msg.obj);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 458756:
                    Logger.logDebug("mHandler() HANDLER_TYPE_CLOSE");
                    finish();
                    break;

                // 購入画面以外のサイトに戻ったことを通知する
                case 458757:
                    Logger.logDebug("mHandler() HANDLER_TYPE_RETURN");
                    Intent intent3 = new Intent();
                    intent3.putExtra("returnUrl", (String) msg.obj);
                    setResult(RESULT_CANCELED, intent3);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 決済を開始します。
     * @param paymentId String 決済ID
     * @param coinid int コインID
     * @param mycard int 決済種別(1:MyCard、-1:サービス別)
     */
    final void startPurchase(String paymentId, int coinid, int mycard) {
        // Stored so that loadCoinPurchaseComplete can send it after the purchase returns through
        // onActivityResult.
        this.coinId = coinid;

        // A new manager is created for every start request, replacing any earlier one.
        paymentLauncher = new BalanceManager(getApplicationContext(), this, null, null);

        // Any requested orientation other than portrait, including unspecified, is passed on as
        // "landscape".
        if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == getRequestedOrientation()) {
            paymentLauncher.setOrientation("portrait");
        } else {
            paymentLauncher.setOrientation("landscape");
        }

        // 決済種別はサービスIDにより切り替える
        if (-1 == mycard) {
            // For kind -1 the code letter depends on the service ID: 12 gives "D", 18 gives "M"
            // and any other ID gives "8". Kind 1 always gives "M", and any other kind starts
            // nothing.
            if (ServiceRegistry.getInstance().getServiceId() == 12) {
                paymentLauncher.purchaseSocialGame(paymentId, coinid, "D", appId);
            } else if (ServiceRegistry.getInstance().getServiceId() == 18) {
                paymentLauncher.purchaseSocialGame(paymentId, coinid, "M", appId);
            } else {
                paymentLauncher.purchaseSocialGame(paymentId, coinid, "8", appId);
            }
        } else if (1 == mycard) {
            paymentLauncher.purchaseSocialGame(paymentId, coinid, "M", appId);
        }
    }

    /**
     * アプリ内課金購入画面
     */
    private void loadPaymentInfoInput() {
        String postParams = buildPostParams();
        // serviceId is appended after the common fields, for example
        // "lang=ja&hni=…&appId=…&paymentId=…&price=…&serviceId=12".
        postParams = postParams + "&serviceId=" + ServiceRegistry.getInstance().getServiceId();
        Logger.logDebug("loadPaymentInfoInput() postData:" + postParams);
        webView.postUrl(
                paymentInfoInputUrl,
                EncodingUtils.getBytes(postParams, "BASE64"));
    }

    /**
     * コイン購入完了画面
     */
    private void loadCoinPurchaseComplete() {
        String postParams = buildPostParams();
        // coinId holds whatever the last startPurchase stored, or 0 if no purchase has started.
        postParams = postParams + "&coinId=" + coinId;
        Logger.logDebug("loadCoinPurchaseComplete() postData:" + postParams);
        webView.postUrl(
                coinPurchaseCompleteUrl,
                EncodingUtils.getBytes(postParams, "BASE64"));
    }

    /**
     * WebView用POSTパラメータの生成
     * @return 生成したPOSTパラメータ
     */
    private String buildPostParams() {
        // 言語
        String l = getResources().getConfiguration().locale.toString().substring(0, 2);
        // HNI
        String h = DeviceIds.getImsi((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).substring(0, 6);

        // Values are concatenated without URL encoding, and a missing extra becomes the text
        // "null". The language is the first two characters of the locale, so "ja_JP" gives "ja",
        // and hni is the first six characters of the value from DeviceIds.getImsi.
        String postParams = "lang=" + l;

        // HNI
        postParams = postParams + "&hni=" + h;

        // APPID
        postParams = postParams + "&appId=" + appId;

        // 決済ID
        postParams = postParams + "&paymentId=" + paymentId2;

        // 金額
        postParams = postParams + "&price=" + price;

        return postParams;
    }

    /**
     * セッションキーの取得を行います。
     * @return String セッションキー
     */
    private String getSessionKey() {
        // The session key is copied from the cookie stored for the server address so the store
        // pages share the login session.
        String serverName = ServiceRegistry.getInstance().getServerAddress();
        String sessionKey = CookieStore.getCookie(this.getApplicationContext(), serverName, true, true);

        Logger.logDebug("getSessionKey() loginSessionKey obtained");
        String[] str;
        // Splits the cookie on '=' and keeps only the second piece under a fixed cookie name. For
        // example "k=abc" gives "…=abc", and "k=a=b" keeps only "a".
        str = sessionKey.split("=");
        String mSessionKey = "ryoma_app_store_session_key" + "=" + str[1];

        Logger.logDebug("getSessionKey() purchaseSessionKey created");

        return mSessionKey;
    }

    /**
     * WebView画面を構成します。
     */
    protected void setupWebView() {
        // The web view is added first and the progress bar second, so the spinner is drawn centred
        // on top of the page.
        RelativeLayout rLayout = new RelativeLayout(this);
        //webviewをコンテントエリア全体に敷きます
        webView = new SocialPurchaseWebView(this);
        RelativeLayout.LayoutParams webViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        rLayout.addView(webView, webViewParam);
        //ローディング表示
        ProgressBar myProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleLargeInverse);
        RelativeLayout.LayoutParams progressbarParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressbarParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        rLayout.addView(myProgress, progressbarParam);
        setContentView(rLayout);
        // Runs after setContentView. The orientation is always "portrait", and the handler passed
        // here receives every bridge message.
        webView.set(messageHandler, appId, "portrait", ServiceRegistry.getInstance().getServerAddress(), myProgress);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // While the flag is off, the back key is consumed and goes no further. Otherwise
                // control falls through to default and reaches the superclass.
                if (!backKeyEnabled) {
                    Logger.logDebug("KeyEvent.KEYCODE_BACK Neglect");
                    ret = true;
                    break;
                }

                // 下へ処理を渡す
            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }

        return ret;
    }

    /**
     * 画面の終了
     */
    @Override
    public void finish() {
        super.finish();
        Logger.logVerbose("finish()");

        // Re-enabled on every finish, including the finishes triggered from messageHandler.
        backKeyEnabled = true;
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String dest;
        // Only resultCode is checked and requestCode is ignored. RESULT_OK loads the completion
        // page, RESULT_CANCELED and 1 only log, and any other code shows dialog 1206.
        switch (resultCode) {
            //購入結果通知　成功時
            case RESULT_OK:
                dest = "RESULT_OK";
                Logger.logDebug("onActivityResult() resultCode:" + dest);

                // 戻り禁止フラグON
                backKeyEnabled = false;
                // 購入完了画面をロード(購入完了情報の表示)
                loadCoinPurchaseComplete();
                break;
            //購入結果通知　キャンセル時
            case RESULT_CANCELED:
                dest = "RESULT_CANCELED";
                Logger.logDebug("onActivityResult() resultCode:" + dest);
                break;
            case 1:
                dest = "CommonActivityResultCode.FINISH_ALL";
                Logger.logDebug("onActivityResult() resultCode:" + dest);
                break;
            default:
                dest = "default";
                Logger.logDebug("onActivityResult() resultCode:" + dest);

                showDialog(1206);
                break;
        }
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logDebug("onCreate()");

        // 起動チェック
        if (!isValidateLaunch(savedInstanceState)) {
            Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }

        Intent intent = getIntent();

        // Any of these may be null if the caller left the extra out, and they flow as-is into the
        // POST parameters.
        paymentId2 = intent.getStringExtra("paymentId");
        appId = intent.getStringExtra("appId");
        price = intent.getStringExtra("price");

        // スクリーンネームの設定
        setScreenName(appId);

        Logger.logDebug("mPaymentId:" + paymentId2 + " mAppId:" + appId + " mPrice:" + price);

        // 戻り許可フラグON
        backKeyEnabled = true;

        //webview画面の構成
        setupWebView();

        // セッションキーの指定
        CookieStore.setCookie(JacketUrls.getStoreBaseUrl() + "game/", getSessionKey());
        // The cookie is set first so the form request carries the session key. setupWebView must
        // run earlier because this call posts through webView.
        loadPaymentInfoInput();

    }

    /**
     * 画面の破棄
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.logVerbose("onDestroy()");
        // Resets the flag on destroy as well, matching finish.
        backKeyEnabled = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logDebug("onStart()");
    }
}
