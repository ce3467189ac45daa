/*
 * Runs a coin purchase inside a WebView. onCreate validates the launch, checks the network, reads
 * the purchase parameters from the intent, and posts them as form data to the store's purchase
 * page. The page reports back through a JavaScript bridge registered as vividruntime; its result
 * call either finishes the activity or, after a successful item charge, runs
 * PurchasePostProcessTask on the main-thread handler. The bridge, the Back-key handling and
 * confirmation dialog 0 share the flags purchaseRequested and purchaseSucceeded, so a Back press
 * during a purchase asks before leaving.
 */
package com.norratro.purchase;

import android.webkit.JavascriptInterface;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.norratro.GgeeSdk;
import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;
import com.norratro.utils.service.DeviceIds;
import com.norratro.utils.service.DeviceTokenFetcher;
import com.norratro.utils.service.ServiceParams;

/**
 * コイン購入プロセスをWebViewで行うアクティビティ。
 *
 */
public class WebPurchaseActivity extends PurchaseActivityBase {

    /** コイン購入WebViewのトップURL。 */
    private static final String purchaseTopUrl =
            JacketUrls.getStoreBaseUrl() + "game/1.0.0/view/coin/purchaseTop.html";

    /** コインID。-1の場合は不正。 */
    private int coinId;

    /** 決済プロバイダーのタイプ。 */
    private String settlementType;

    /** アイテムコード。 */
    String itemCode;

    /** WebViewインスタンスのハンドル。 */
    WebView webView;

    /** 購入タスクインスタンス。 */
    PurchasePostProcessTask purchaseTask;

    /** 対象アイテムを購入するのに必要なコイン数。 */
    String itemCoinQuantity;

    /** 所持コイン数。 */
    String coinQuantity;

    /** アイテムID。 */
    int itemId;

    /**
     * メインスレッドで処理を実行するためのハンドラ。
     */
    Handler handler = new Handler();

    /**
     * 購入要求の可否。
     */
    boolean purchaseRequested = false;

    /**
     * 購入処理の成否。<br />
     * {@code true}：購入処理成功。<br />
     * {@code false}：購入処理未完了か、未成功。
     */
    boolean purchaseSucceeded = false;

    /** ページの読み込みが完了したか否か。 */
    boolean pageFinished = false;

    /** バックキーが押下されたか否か。 */
    private boolean backKeyDown = false;

    /** コイン単品購入か否か。<br /><code>true</code>：はい。<br /><code>false</code>：いいえ。 */
    boolean chargeCoinOnly = false;



    /*
     * (非 Javadoc)
     * @see com.norratro.utils.ActivityBase#getPageName()
     */
    @Override
    public String getPageName() {
        return "purchase/web";
    }

    /**
     * Intentから渡されたデータを抽出してメンバ変数に保持する。
     *
     * @return 抽出したデータが正当な場合は <code>true</code>、それ以外の場合は <code>false</code>。
     */
    private boolean extractData(Intent pickUpIntent) {
        // moveFinish stays false on every failing check, so false means the activity must stop. It
        // becomes true only after all checks pass.
        boolean moveFinish = false;

        // 直接起動された場合
        if(isBackEnabled()) {

            // アクセストークンを取得してメンバ変数に保持
            setPurchaseTitle(pickUpIntent.getStringExtra("accessToken"));

            // サービスIDを取得してメンバ変数に保持
            setDialogMode(pickUpIntent.getIntExtra("serviceId", -1));

            // 取得したデータがおかしい場合
            if(getPurchaseTitle() == null ||
                    getPurchaseTitle().length() == 0 || -1 == getDialogMode()) {

                // Only a direct launch (Back enabled) reads the access token and service ID here.
                // A null or empty token, or a service ID of -1, rejects the intent.
                Logger.logErrorMessage("extractData() Some extracted data is empty.");

                // このアクティビティは終了させる
                return moveFinish;
            }
        }

        // コインIDを取得してメンバ変数に保持
        coinId = pickUpIntent.getIntExtra("coinId", -1);

        // 決済プロバイダーのタイプを取得してメンバ変数に保持
        settlementType =
                pickUpIntent.getStringExtra("settlementType");

        // アイテムを取得してメンバ変数に保持
        itemCode = pickUpIntent.getStringExtra("itemCode");

        // The extra is read under this exact key. When it is missing, the purchase is treated as
        // tied to an item rather than as a coin-only charge.
        chargeCoinOnly = pickUpIntent.getBooleanExtra("isChaegeCoinOnly", false);

        itemCoinQuantity = pickUpIntent.getStringExtra("itemCoinQuantity");
        coinQuantity = pickUpIntent.getStringExtra("coinQuantity");

        // itemId is -1 when the extra is absent, and it plays no part in the validity check below.
        itemId = pickUpIntent.getIntExtra("itemId", -1);

        Logger.logDebug("extractData() mCoinId:" + coinId + " mSettlementType:" +
        		settlementType + " mItemCode:" + itemCode + " mIsChargeCoinOnly:" + chargeCoinOnly +
        		" mItemCoinQuantity:" + itemCoinQuantity + " mCoinQuantity:" + coinQuantity +
        		" mItemId:" + itemId);

        // おかしいデータが含まれていた場合
        boolean halted = (-1 == coinId) || (settlementType == null) ||
                (settlementType.length() == 0) || (!chargeCoinOnly && (itemCode == null || itemCode.length() == 0));
        // Rejects the intent when the coin ID is -1, when the settlement type is null or empty,
        // or, for an item purchase, when the item code is null or empty. A coin-only charge may
        // omit the item code; for example, coinId 5, type "4", chargeCoinOnly true and no itemCode
        // passes.
        if(halted) {
            return moveFinish;
        }

        moveFinish = true;

        return moveFinish;
    }



    /**
     * コイン購入ページのWebViewを表示する。
     */
    private void postPurchaseRequest() {
        // 言語環境を取得
        String lang = getResources().getConfiguration().locale.toString().substring(0, 2);

        // SIM情報を取得
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The language is the first two characters of the locale string and hni is the first six
        // of the subscriber ID, so each source string must be at least that long.
        String hni = DeviceIds.getImsi(tm).substring(0, 6);

        // 電話番号を取得
        String ctn = tm.getLine1Number();
        // A missing phone number becomes an empty string, so a type "4" request still carries a
        // ctn field.
        if(ctn == null) {
            ctn = "";
        }

        // WebViewに渡すデータ(POSTパラメータ)を作成
        String postData = "accessToken=" + getPurchaseTitle();
        // The body holds the form fields accessToken, lang, hni, serviceId, coinProductId and
        // payment in that order, separated by ampersands.
        postData += "&lang=" + lang;
        postData += "&hni=" + hni;
        postData += "&serviceId=" + getDialogMode();
        postData += "&coinProductId=" + coinId;
        postData += "&payment=" + settlementType;

        // 決済タイプ"4"の場合のみ電話番号(ctn)を付加
        if("4".equals(settlementType)) {
            postData += "&ctn=" + ctn;
        }

        // WebViewを表示
        webView = (WebView) findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_web_view"));
        // JavaScript must be enabled for the page to reach the JsObj bridge registered under the
        // name vividruntime.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsObj(this), "vividruntime");

        //Set webview client
        WebPurchaseWebClient wvc = new WebPurchaseWebClient(this);
        webView.setWebViewClient(wvc);
        //No scroll bar
        webView.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY);

        Logger.logDebug("REQUEST_URL=" + purchaseTopUrl);
        // アクセストークンと電話番号を含むため内容はログに出さない
        Logger.logDebug("postData length=" + postData.length());
        // postUrl sends postData as the request body. purchaseRequested is set only afterwards,
        // and from then on Back opens confirmation dialog 0.
        webView.postUrl(purchaseTopUrl, postData.getBytes());
        purchaseRequested = true;
    }



    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // コイン購入WebViewアクセス画面起動の正当性を判断し、起動が正当でない場合は処理を中断
        if(!isValidateLaunch(savedInstanceState)) {
            // アクティビティを強制的に終了
            Logger.logDebug("onCreate() FATAL ERROR OCCURRED! -> finish()");
            // An invalid launch finishes plainly, without setting an error code or a result.
            finish();
            return;
        }

        // 本アクティビティの呼び出し元アクティビティを取得
        ComponentName calledClass = getCallingActivity();
        // Back is enabled only when the caller is not ChargeCoinActivity. With no calling
        // activity, the base class's current setting is left unchanged.
        if(calledClass != null) {
            // 呼び出し元アクティビティがChargeCoinActivityでない場合はBackキーを有効化
            setBackEnabled(!ChargeCoinActivity.class.getName().equals(calledClass.getClassName()));
        }

        Logger.logDebug("onCreate() isDirectStarted():" + isBackEnabled());

        // 直接起動された場合
        if(isBackEnabled()) {
            // 前回のエラーコードは破棄
            ErrorCodes.resetErrorCode();
        }

        // viewをセット
        setContentView(GgeeSdk.getInstance().lookupInt("R.layout.ggee_purchase_web"));

        // ネットワークに接続していない場合
        if(!ServiceParams.isConnected((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE))) {
            // ネットワーク接続エラーを設定
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeSettlement2(SettlementError.NETWORK_CONNECTION));
            // ネットワーク接続エラー(dialogId:1001)を表示して終了
            showDialog(1001);
            // The network check runs before extractData, so without a connection the intent is
            // never read and only dialog 1001 is shown.
            return;
        }

        // パラメータ設定
        if(!extractData(getIntent())) {
            // エラーコードを設定
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
            // アクティビティ終了
            finishWithResult(2);
            // Bad intent data records EXTRA_INVALD and finishes with result 2, so no page is
            // requested.
            return;
        }

        // コイン購入リクエスト
        postPurchaseRequest();
    }

   /*
    * (非 Javadoc)
    * @see com.norratro.widget.BaseActivity#onCreateDialog(int)
    */
   @Override
   protected Dialog onCreateDialog(int id) {
        // No dialog is created once the activity is finished.
        if(isActivityFinished()) {
            return null;
        }

        // The base class builds the dialogs for other IDs; only ID 0 is replaced here.
        Dialog dialog = super.onCreateDialog(id);

        // In dialog 0, Yes finishes the activity, while No has no listener and only closes the
        // dialog.
        if(0 == id) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // 購入終了確認ダイアログを作成する

            // メッセージ表示設定
            builder.setMessage(GgeeSdk.getInstance().lookupInt("R.string.ggee_billing_finish_message"));

            // キャンセル不可（不正なキャンセルを抑止する）
            builder.setCancelable(false);

            // カメラキー・検索キーのイベントを消費する
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false; // 未処理

                    switch(keyCode) {
                    case KeyEvent.KEYCODE_CAMERA:
                    case KeyEvent.KEYCODE_SEARCH:
                        // 処理済み
                        handled = true;
                        break;
                    default:
                        // 処理せずシステムに任せる
                        break;
                    }

                    return handled;
                }
            });

            // 「はい」ボタン設定
            builder.setPositiveButton(
                getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_Main_Yes")),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 閉じる
                        finish();
                    }
                });

            // 「いいえ」ボタン設定
            builder.setNegativeButton(
                getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_Main_No")),
                null);

            // ダイアログ作成
            dialog = builder.create();
        }

        return dialog;
    }

   /*
   * (非 Javadoc)
   * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
   */
   @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
        // Every Back event, down or up, returns true here, so the default Back behaviour never
        // runs; other keys go to the superclass. On release, the confirmation dialog appears when
        // purchaseRequested is set, or when a PurchasePostProcessTask exists and is not in the
        // RUNNING state. Otherwise Back does nothing.
        boolean ret = true;

        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            // キーが押された
            if((KeyEvent.ACTION_DOWN == event.getAction()) && (0 == event.getRepeatCount())) {
                // Only the first down event counts, and repeats from a held key are ignored. The
                // up event acts only after such a down, so an up with no matching down does
                // nothing.
                backKeyDown = true;
            }
            // キーが離された
            else if((KeyEvent.ACTION_UP == event.getAction()) && (true == backKeyDown)) {
                // 押下フラグを解除
                backKeyDown = false;

                // 購入処理の途中の場合
                if(purchaseRequested ||
                   (null != purchaseTask && AsyncTask.Status.RUNNING != purchaseTask.getStatus())
                   ) {
                    // ダイアログを表示
                    showDialog(0);
                }
            }
        }
        // その他のキー
        else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }


    /**
     * JavaScriptのオブジェクトクラス
     *
     */
    class JsObj implements noProguardInterface{
    	
    	/** 外部からのインスタンス参照用 */
    	final WebPurchaseActivity activity;
    	
    	/**
    	 * コンストラクタ
    	 * @param mainActivity メインアクティビティ
    	 */
    	JsObj(WebPurchaseActivity mainActivity) {
        	// Holds the activity so the bridge methods, which the WebView calls off the main
        	// thread, can reach its fields and handler.
        	activity = mainActivity;
    	}

        // keep API names for compatibility.

        /**
         * 結果のJS処理
         * @param result 結果コード
         */
        @JavascriptInterface
        public void result(String result) {
        	// Any value other than "1" or "2", including null, takes the failure branch. That
        	// branch also sets purchaseSucceeded, so a later close() does not finish the activity.
        	Logger.logDebug("JsObj:result()=" + result);

        	//購入完了時
        	if("1".equals(result)) {
        		//コイン購入完了
        		activity.purchaseSucceeded = true;
        		Logger.logDebug("mIsPurchaseSucceeded=" + activity.purchaseSucceeded);
        		// After the success notification, a coin-only charge finishes at once with an
        		// empty payment ID, while an item purchase goes on to PurchasePostProcessTask.
        		CoinChargeNotifier.showChargeSuccessNotification(activity.getApplicationContext());
        		if(activity.chargeCoinOnly) {
        			activity.finishWithPaymentId(new Intent(), "");
        			return;
        		}

            	//処理待ちのものを消化
            	Thread t = new Thread(new Runnable() {
        			public void run() {
        				// The task is created and started through the activity's handler because
        				// the bridge call does not arrive on the main thread; the extra thread
        				// only performs the post.
        				activity.handler.post(new Runnable() {
        					public void run() {
        		                // 購入タスクを生成
        		            	activity.purchaseTask = new PurchasePostProcessTask(activity);

        		            	// 購入タスク実行
        		                activity.purchaseTask.executeTask(new Void[0]);
        					}
        				});
        			}
        		});
            	t.start();
        	}
        	//購入中断時
        	else if("2".equals(result)) {
        		//コイン購入中止
        		activity.purchaseSucceeded = false;
        		Logger.logDebug("mIsPurchaseSucceeded=" + activity.purchaseSucceeded);
        		// Finishes without setting an error code. Because purchaseSucceeded is false, a
        		// later close() would also finish.
        		activity.finish();
        	}
        	//その他
        	else {
        		activity.purchaseSucceeded = true;
        		Logger.logDebug("JsObj:result other");
        		// 決済失敗エラーを設定
                ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeSettlement2(SettlementError.FAILED));
                // その他のエラー(dialogId:1206)を表示
                activity.showDialog(1206);
        	}
        }

        /**
         * 完了時の処理
         */
        @JavascriptInterface
        public void close() {
        	//購入未完了であれば終了
        	Logger.logDebug("JsObj:close()");
        	// After result "1", or after any value other than "1" or "2", purchaseSucceeded is
        	// true and close() leaves the activity open.
        	if(!activity.purchaseSucceeded) activity.finish();
        }

        /**
         * PayPal用トークンIDの取得
         */
        @JavascriptInterface
        public String getDeviceTokenForPayPal() {
        	Logger.logDebug("JsObj:getDeviceTokenForPayPal()");

        	try {
	            // A token is fetched only when the registry reports PayPal, using the handler and
	            // a wait message from resources. In every other case, or on any exception, the
	            // page receives an empty string.
	            if(ServiceRegistry.getInstance().isPaypal()) {
	            	return new DeviceTokenFetcher().fetchDeviceToken(activity.handler, activity.getApplicationContext(), activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_main_wait_message")));
	            }
        	} catch (Exception e) {
        		Logger.logDebug("getDeviceTokenForPayPal error:" +e.toString());
        	}

        	return "";
        }

    }
}
