/*
 * Shows the terms page in the layout's web view. onCreate checks the launch, switches the theme
 * while ItemListActivity is active, and chooses what to do based on the network. When connected,
 * it records the serviceId extra as the dialog mode and loads the terms URL with serviceId, lang
 * and hni in the query string. Otherwise it records a network error code and shows dialog 1001.
 * The page can close the activity through the bridge's close method. An isLimit extra makes the
 * activity return a canceled result that carries isLimit.
 */
package com.norratro.purchase;

import android.webkit.JavascriptInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.norratro.GgeeSdk;
import com.norratro.config.JacketUrls;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;
import com.norratro.utils.service.DeviceIds;
import com.norratro.utils.service.ServiceParams;

public class TermsActivity extends PurchaseActivityBase {
    private static final String termsUrl = JacketUrls.getStoreBaseUrl() + "game/1.0.0/view/coin/redirectToTos.html";

    private void loadTermsPage() {
        // Assumes the "ggee_purchase_web" layout has already been set, because the web view is
        // looked up by ID from it.
        WebView webview = (WebView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_web_view"));
        webview.getSettings().setJavaScriptEnabled(true);
        webview.addJavascriptInterface(new JsObj(), "vividruntime");
        webview.setWebViewClient(new TermsWebViewClient(this));
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 言語
        String l = getResources().getConfiguration().locale.toString().substring(0, 2);
        // HNI
        String h = DeviceIds.getImsi((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).substring(0, 6);

        // The dialog mode is sent as serviceId, so the URL looks like
        // "…redirectToTos.html?serviceId=12&lang=ja&hni=…". Unlike the purchase sheet, the
        // parameters go in a GET query rather than a POST body.
        String postParams = "serviceId=" + getDialogMode();
        postParams = postParams + "&lang=" + l;
        postParams = postParams + "&hni=" + h;

        String purl = termsUrl + "?" + postParams;

        Logger.logDebug("url=" + purl);
        webview.loadUrl(purl);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ListのActivityが表示されていたらテーマをNoTranslucentに切り替え。
        if (ItemListActivity.active) {
            setTheme(GgeeSdk.getInstance().lookupInt("R.style.ggee_DialogStyleNoTranslucent"));
        }
        
        // 起動チェック
        if (!isValidateLaunch(savedInstanceState)) {
            Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }

        // 画面レイアウト
        setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_web"));

        // ネットワーク接続状態を取得
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The page is loaded only when connected; otherwise the error dialog is shown and no URL
        // is requested.
        if (ServiceParams.isConnected(connectivity)) {
            Intent it = getIntent();
            // The dialog mode is changed only when the extra exists, so an absent serviceId leaves
            // whatever value it already had.
            if (it.hasExtra("serviceId")) {
                setDialogMode(it.getIntExtra("serviceId", -1));
            }
            loadTermsPage();
        } else {
            // ネットワーク未接続エラー
            ErrorCodes.setErrorCode2(ErrorCodes
                    .createErrorCodeInternal2(ExtraErrorCode.NETWORK_CONNECTION));
            showDialog(1001);
        }
        
        // 戻り値の設定
        if (getIntent().getBooleanExtra("isLimit", false)) {
            Intent intent = new Intent();
            intent.putExtra("isLimit", true);
            setResult(RESULT_CANCELED, intent);
        }
    }

    @Override
    public String getPageName() {
        return "purchase/terms";
    }

    /**
     * JavaScriptのオブジェクトクラス
     */
    class JsObj implements noProguardInterface {
        /**
         * 完了時の処理
         */
        @JavascriptInterface
        public void close() {
            Logger.logDebug("JsObj:close()");
            // Called from page script. It ends the activity with whatever result was set in
            // onCreate, if any.
            finish();
        }
    }
}
