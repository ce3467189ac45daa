/*
 * Hosts purchase pages in a JacketView and exposes a JavaScript bridge named "vividruntime" that
 * turns page calls into messages on the Handler given to set. Message 458756 asks the host to
 * close. Message 458755 carries a return URL in obj. Message 458754 carries the coin ID in arg1
 * and a payment-kind flag in arg2, -1 from purchaseStart and 1 from purchaseStartMyCard. set must
 * be called before the page can use the bridge, because it installs the client and the interface
 * and stores the handler that every bridge method posts to.
 */
package com.norratro.purchase;

import android.webkit.JavascriptInterface;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.norratro.config.RegionUrlResolver;
import com.norratro.sns.JacketView;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;

public class SocialPurchaseWebView extends JacketView {

    /**
     * Resolved once, when the class loads, through the RegionUrlResolver singleton.
     */
    static final String lookupValueOne = RegionUrlResolver.getInstance().getJacketUrl(1);


    static final String lookupValueTwo = RegionUrlResolver.getInstance().getJacketUrl(2);

    /**
     * Null until set runs; the bridge methods post to it from outer-class scope.
     */
    Handler handler;

    public SocialPurchaseWebView(Context context) {
        super(context);
    }

    @Override
    public void set(Handler handler, String appId, String orientation, String serverAddress, ProgressBar progressBar) {
        super.set(handler, appId, orientation, serverAddress, progressBar);
        // Kept in a field of this class as well, because the inner bridge methods post through
        // SocialPurchaseWebView.this.handler.
        this.handler = handler;
        // URLを読み込む際に呼び出されるClientクラスの設定
        setWebViewClient(new PurchaseWebViewClient(this, getContext()));
        // Pages call the bridge by this name, for example vividruntime.close(), so changing it
        // breaks the page scripts.
        addJavascriptInterface(new SocialPurchaseJI(), "vividruntime");
    }

    /**
     * WebView 用 JS インタフェース
     */
    public class SocialPurchaseJI extends JacketView.JI implements noProguardInterface {

        /** 購入開始ボタン制御用フラグ */
        boolean lockPurchaseStart = false;

        /**
         * 画面を閉じます。
         * @param log 画面名(ログ出力のみ)
         */
        @Override
        public void jacket_viewRemove(String log) {
            Logger.logDebug("jacket_viewRemove() name:" + log);
            // Sends the same bare close message as close(); the log argument is used only for
            // logging.
            SocialPurchaseWebView.this.handler.sendMessage(SocialPurchaseWebView.this.handler.obtainMessage(458756));
        }

        @JavascriptInterface
        public void close() {
            Logger.logDebug("SocialPurchaseJI close()");
            SocialPurchaseWebView.this.handler.sendMessage(SocialPurchaseWebView.this.handler.obtainMessage(458756));
        }

        @JavascriptInterface
        public void closePurchaseView(String url) {
            Logger.logDebug("SocialPurchaseJI closePurchaseView() url:" + url);
            // The URL travels as the message obj, and the host reads it back as a String.
            SocialPurchaseWebView.this.handler.sendMessage(SocialPurchaseWebView.this.handler.obtainMessage(458755, url));
        }

        /**
         * 購入開始を通知します。
         * @param coinId コインID
         */
        @JavascriptInterface
        public void purchaseStart(int coinId) {
            Logger.logDebug("SocialPurchaseJI purchaseStart() coinId:" + coinId + " lockPurchaseStart:" + lockPurchaseStart);

            // 実行中は受け付けない
            if (!lockPurchaseStart) {
                // Setting the lock before posting makes every further start request a no-op until
                // the reset runs. For example, taps at 0 s and 1.5 s post only one message, while
                // a tap at 2.1 s posts again.
                lockPurchaseStart = true;

                // ハンドラ経由で購入開始を通知する
                SocialPurchaseWebView.this.handler.sendMessage(SocialPurchaseWebView.this.handler.obtainMessage(458754, coinId,
                        -1));

                // 2秒後にロックを外す
                new Thread(new Runnable() {
                    // The new thread only schedules the reset. The Runnable that clears the lock
                    // runs later, on the handler's thread, about 2000 ms after it is posted.
                    public void run() {
                        SocialPurchaseWebView.this.handler.postDelayed(new Runnable() {
                            public void run() {
                                lockPurchaseStart = false;
                            }
                        }, 2000L);
                    }
                }).start();
            }
        }

        /**
         * MyCard決済で購入開始を通知します。
         * @param coinId コインID
         */
        @JavascriptInterface
        public void purchaseStartMyCard(int coinId) {
            // Shares lockPurchaseStart with purchaseStart, so a call to either one blocks both for
            // two seconds. It differs only in sending 1 as arg2.
            Logger.logDebug("SocialPurchaseJI purchaseStart() coinId:" + coinId + " lockPurchaseStart:" + lockPurchaseStart);
    
            // 実行中は受け付けない
            if (!lockPurchaseStart) {
                lockPurchaseStart = true;
    
                // ハンドラ経由で購入開始を通知する
                SocialPurchaseWebView.this.handler.sendMessage(SocialPurchaseWebView.this.handler.obtainMessage(458754, coinId,
                        1));
    
                // 2秒後にロックを外す
                new Thread(new Runnable() {
                    public void run() {
                        SocialPurchaseWebView.this.handler.postDelayed(new Runnable() {
                            public void run() {
                                lockPurchaseStart = false;
                            }
                        }, 2000L);
                    }
                }).start();
            }
        }

    }
}
