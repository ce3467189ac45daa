/*
 * Hosts a social game page in a JacketView and passes events between the page and a parent screen
 * through a Handler. set() extends the user agent, stores the handler and app ID, and installs the
 * web client and the JavaScript bridge. The first time the view is shown, it loads the first URL,
 * or posts data to it. URL checks send known service URLs to the parent as messages instead of
 * loading them, and allow everything else. The bridge lets page script schedule alarms, read the
 * app ID and request purchases, with purchases throttled by a two-second lock.
 */
package com.norratro.sns;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.webkit.JavascriptInterface;

import com.norratro.alarm.AlarmScheduler;
import com.norratro.config.JacketUrls;
import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;

import org.apache.http.util.EncodingUtils;

/**
 * mAppId and mHandler are shared by the outer view and its bridge object, and results leave the
 * view as messages posted on that Handler.
 */
public class SocialGameWebView extends JacketView implements noProguardInterface {
    
    /**
     * URL prefixes are resolved once at class loading; checkLoadingUrl and checkAppId match URLs
     * against them with startsWith.
     */
    private static final String URL_SNS_HTTP = RegionUrlResolver.getInstance().getJacketUrl(1);
    private static final String URL_SNS_HTTPS = RegionUrlResolver.getInstance().getJacketUrl(2);
    private static final String URL_SOCIAL_GAME_HTTP = RegionUrlResolver.getInstance().getSocialGameUrl(1);
    private static final String URL_SOCIAL_GAME_HTTPS = RegionUrlResolver.getInstance().getSocialGameUrl(2);
    private static final String URL_ERROR_NOJACKET = "file:///android_asset/ggee/jacket/%locale%/view/error_nojacket.html";
    private static final String UA_TYPE_CONSOLE = "and-con";
    private static final String UA_EXPANSION_FORMAT = " GGEE/%s (%s; %s)";
    private static final String UA_TYPE_GOOGLE = "and-web";
    private static final String UA_TYPE_AMAZON = "amz-web";
    private static final String UA_TYPE_NON_MARKET = "non-con";
    
    /**
     * Assigned in set(). It is compared with the IDs taken from game URLs, read by the alarm
     * methods and returned to page script.
     */
    String mAppId;
    /**
     * Receives every message this view sends to the parent screen; it stays null until set() runs.
     */
    Handler mHandler;
    /**
     * Cleared on the first visibility change that finds the view shown, so the initial load
     * happens only once.
     */
    private boolean mIsFirst = true;
    /**
     * One-shot value: the first load in onVisibilityChanged uses it and then sets it back to null.
     */
    private String  mFirstUrl = null;
    /**
     * When non-null, the first load posts this data instead of doing a checked load; it is also
     * cleared after use.
     */
    private String mFirstPostData = null;
    /**
     * Target of loadGameTopUrl; while it is null, that call does nothing.
     */
    private String  mGameTopUrl = null;

    public SocialGameWebView(Context context) {
        super(context);
    }

    public SocialGameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SocialGameWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Must run before the view is shown, because the first load and every URL check need the
     * handler and app ID stored here. The suffix is appended to the agent read before super.set,
     * and the final setUserAgentString replaces any agent that super.set may have set.
     */
    public void set(Handler handler, String appId, String orientation, String cookieUrl, ProgressBar pBar, String startUrl) {
        // 初期化前のUAを取得
        String ua = this.getSettings().getUserAgentString();
       
        // ベースメソッド呼び出し
        super.set(handler, appId, orientation, cookieUrl, pBar);
        
        // ProgressBarの表示条件の設定
        setProgressbarVisibleThreshold(100);
        
        // ユーザエージェント拡張
        StringBuffer userAgentBuf = new StringBuffer(ua);
        // Example: versionName 1.2 and versionCode 5 with an unlisted service ID append " GGEE/1.2
        // (and-web; 5)". If the package lookup throws, the buffer still holds the plain agent,
        // which is then set unchanged below.
        try {
            PackageInfo packageInfo = this.getContext().getPackageManager().getPackageInfo(this.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // Service IDs pick the type token; any ID not matched here falls to the last branch.
            if (ServiceRegistry.getInstance().getServiceId() == 12) { // Amazonストアだったら
                userAgentBuf.append(String.format(UA_EXPANSION_FORMAT, packageInfo.versionName, UA_TYPE_AMAZON, packageInfo.versionCode));
            } else if (ServiceRegistry.getInstance().getServiceId() == 14 ||
                    ServiceRegistry.getInstance().getServiceId() == 16) { // コンソールのストアだったら
                userAgentBuf.append(String.format(UA_EXPANSION_FORMAT, packageInfo.versionName, UA_TYPE_CONSOLE, packageInfo.versionCode));
            } else if (ServiceRegistry.getInstance().getServiceId() == 18) { // ノンマーケットだったら
                userAgentBuf.append(String.format(UA_EXPANSION_FORMAT, packageInfo.versionName, UA_TYPE_NON_MARKET, packageInfo.versionCode));
            } else { // Googleストアだったら
                userAgentBuf.append(String.format(UA_EXPANSION_FORMAT, packageInfo.versionName, UA_TYPE_GOOGLE, packageInfo.versionCode));
            }
        } catch (Exception e) {
            Logger.logErrorMessage("Failed to expasion UA.");
        }
        Logger.logDebug("set() UA:" + userAgentBuf.toString());
        this.getSettings().setUserAgentString(userAgentBuf.toString());
        
        // 親画面と通信するためのハンドラの保持
        mHandler    = handler;
        
        // アプリIDの保持
        mAppId      = appId;
        
        // WebViewClientの設定
        setWebViewClient(new SocialGameWebClient(this,this.getContext()));
        
        // JavascriptInterfaceの設定
        addJavascriptInterface(new SocialGameJI(), "vividruntime");
    }
    
    public void setGameTopUrl(String url){
        mGameTopUrl = url;
    }

    /**
     * The URL also becomes the top URL, so loadGameTopUrl later returns to the first page unless
     * setGameTopUrl changes it.
     */
    protected void setFirstLoadUrl(String url){
        mFirstUrl = url;
        mGameTopUrl = url;
    }
    protected void setFirstPostData(String post){
        mFirstPostData = post;
    }

    @Override
    protected void loadGameTopUrl(){
        if(mGameTopUrl!=null){
            loadUrl(mGameTopUrl);
        }
    }


    
    /**
     * 引数で指定したURLのドメインチェック＆ロード
     * @param url
     */
    public boolean loadUrlWithCheck(String url) {
        // Returns true only when the URL passed the check and was loaded; a blocked URL or an
        // exception gives false, and nothing is loaded.
        try {
            // アプリIDのチェック
            if (false == checkLoadingUrl(url)) {
                loadUrl(url);
                return true;
            }
        } catch (Exception e) {
            Logger.logErrorException("loadUrlWithCheck error", e);
        }
        return false;
    }

    /**
     * 渡ってくる可能性のあるURLをチェックする
     * 
     * @param url
     * @return true 遷移させない、 false 遷移させる
     */
    final boolean checkLoadingUrl(String url) {
        try {
            // Service URLs are not loaded here. They go to the parent as message 393217 carrying
            // the URL, and returning true blocks the navigation.
            if (url.startsWith(URL_SNS_HTTP) || url.startsWith(URL_SNS_HTTPS)) {
                Message msg = mHandler.obtainMessage(393217, url);
                mHandler.sendMessage(msg);
                return true;
            } else if (url.startsWith(URL_SOCIAL_GAME_HTTP) || url.startsWith(URL_SOCIAL_GAME_HTTPS)) {
                // A game URL is blocked only when its app ID differs from mAppId.
                return checkAppId(url);
            } else if (url.startsWith("file:///android_asset/")) {
                // ローカルアセットはそのまま遷移させる
            }
        } catch (Exception e) {
            // Any exception, such as one from a null url or handler, falls through to false, so
            // the URL is allowed.
            Logger.logErrorException("checkLoadingUrl error", e);
        }

        // Every URL with another prefix, asset pages included, is allowed.
        return false;
    }
    
    /**
     * URLのアプリIDチェック
     * @param url
     * @return
     */
    private boolean checkAppId(String url) {
        String appId = "";
        if (url.startsWith(URL_SOCIAL_GAME_HTTP)) {
            appId = url.substring(URL_SOCIAL_GAME_HTTP.length());
        } else if (url.startsWith(URL_SOCIAL_GAME_HTTPS)) {
            appId = url.substring(URL_SOCIAL_GAME_HTTPS.length());
        }
        if (null == appId) {
            return false;
        }
        
        // Example: the prefix followed by "abc?x=1" yields the appId "abc"; with no '?', the whole
        // remainder is the ID.
        int p = appId.indexOf("?");
        if (-1!=p) {
            appId = appId.substring(0, p);
        }
        
        Logger.logDebug("checkAppId() appId:"+appId);
        
        // appIdが一致する場合には何もしない。
        if(!mAppId.equals(appId)) {
            // On a mismatch, the parent receives message 327684 with the full URL, then message 2
            // with the extracted ID, in that order, and true blocks the load. If sending throws,
            // false lets the URL load.
            try {
                Message msg = mHandler.obtainMessage(327684, url);
                mHandler.sendMessage(msg);

                msg = mHandler.obtainMessage(2, appId);
                mHandler.sendMessage(msg);
                return true;

            } catch (Exception e) {
                Logger.logErrorMessage("checkAppId() Exception e:"+e.toString());
            }
        }
        return false;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        boolean ret = true;
        switch (event.getKeyCode()) 
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // BACKキーはDOWNから追跡し、UP時に処理する
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) 
                {
                    mBackKeyTracking = true;    
                }
                // Back is acted on only when its UP follows a non-repeated DOWN seen by this view;
                // a lone UP is not handled here.
                if (event.getAction() == KeyEvent.ACTION_UP && mBackKeyTracking) 
                {
                    mBackKeyTracking = false;
                    // History is walked back first. On the first page, the parent gets message
                    // 393217, the same code used for service URLs.
                    if (canGoBack()) {
                        Logger.logDebug("dispatchKeyEvent() goBack()");
                        goBack();                    
                    } else {
                        Logger.logDebug("dispatchKeyEvent() HANDLER_TYPE_VIEW_SWITCH");
                        mHandler.sendMessage(mHandler.obtainMessage(393217));  
                    }
                    Logger.logDebug("dispatchKeyEvent() return true");
                    // The handled UP breaks with ret still true, so it is consumed. Every other
                    // Back event falls through into default and reaches super.
                    break;
                }
            }
            
            default:
            {
                ret = super.dispatchKeyEvent(event);
                break;
            }
        }
        return ret;
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        
        Logger.logDebug("onVisibilityChanged() visibility:"+visibility+" isShown():"+isShown());
        
        if( (true == mIsFirst) && isShown() ){
            
            // Cleared before loading so that later visibility changes never repeat the first load.
            mIsFirst = false;
            
            // JacketUrls supplies the default URL when no first URL was given.
            String url = JacketUrls.getSocialGameUrl();
            if(null!=mFirstUrl){
                url = mFirstUrl;
                mFirstUrl = null;
            }
            
            Logger.logDebug("onVisibilityChanged() url:"+url);
            
            if(null!=mFirstPostData){
                // The post path bypasses loadUrlWithCheck, so the URL is not checked on this path.
                postUrl(url, EncodingUtils.getBytes(mFirstPostData,"BASE64"));
                mFirstPostData = null;
            } else {
                loadUrlWithCheck(url);
            }
        }
    }
    
    @Override
    public void reload() {
        String currentUrl = getUrl();
        Logger.logDebug("reload() currentUrl:"+currentUrl);
        
        // A null URL, an empty one or a local asset page is replaced by a checked load of the
        // social game URL rather than reloaded; only remote pages go to super.reload.
        if(null==currentUrl || 0==currentUrl.length() || currentUrl.startsWith("file:///android_asset/")){
            loadUrlWithCheck(JacketUrls.getSocialGameUrl());
            Logger.logDebug("loadUrlWithCheck(URLInfo.getSocialGameAddress())");
        } else {
            super.reload();
            Logger.logDebug("super.reload()");
        }
    }

    public class SocialGameJI extends JacketView.JI {

        /**
         * Set while a purchase request is in flight; further requests are dropped until the
         * handler clears it two seconds later.
         */
        boolean lockOpenPurchase = false;

        public SocialGameJI() {
            super();
        }
        
        @JavascriptInterface
        public void AlarmNotification(int notificationID, int time, String message, int bootType) {
            Logger.logDebug("SocialGameJI AlarmNotification() notificationID:"+notificationID+" time:"+time+" message:"+message+
                    " bootType:"+bootType);
            // Only an app whose ID matches ServiceRegistry's ID schedules alarms. If the
            // comparison throws, the error is logged and scheduling still goes ahead.
            try {
                // trialかどうかの判断
                if(!SocialGameWebView.this.mAppId.equals(ServiceRegistry.getInstance().getAppId())) {
                    Logger.logDebug("trial not support alarm");
                    return;
                }
            } catch (Exception e) {
                Logger.logErrorException("alarm error",e);
            }
            
            // time is in seconds. Multiplying by 1000L keeps the product in long, so 3,000,000 s
            // gives 3,000,000,000 ms without int overflow. A negative time removes the alarm with
            // that ID instead.
            if (time >= 0) {
                // Only bootType 2 sets the flag, which is passed on as 1; any other value gives 0.
                boolean bootFlag = (2 == bootType)?true:false;
                AlarmScheduler.setAlarm(SocialGameWebView.this.getContext(), time * 1000L, notificationID, 0, bootFlag ? 1 : 0, message);
            } else {
                AlarmScheduler.removeAlarm(SocialGameWebView.this.getContext(), notificationID);
            }
        }
        
        
        @JavascriptInterface
        public void AlarmNotificationBanner(int notificationID, int time, String message, String title, String banner) {
            Logger.logDebug("SocialGameJI AlarmNotification() notificationID:"+notificationID+" time:"+time+" message:"+message +
                    " title:"+title+ " banner:"+banner);

            // Unlike AlarmNotification, there is no app ID check here. Banner alarms are keyed by
            // mAppId plus notificationID, both when set and when removed.
            if (time >= 0) {
                AlarmScheduler.setAlarmBanner(SocialGameWebView.this.getContext(), time * 1000L, notificationID, SocialGameWebView.this.mAppId, message, title, banner);
            } else {
                AlarmScheduler.removeAlarmBanner(SocialGameWebView.this.getContext(), SocialGameWebView.this.mAppId, notificationID);
            }
        }    

        @JavascriptInterface
        public String getGameAppId() {
            return SocialGameWebView.this.mAppId;
        }
        
        @JavascriptInterface
        public void openPurchaseView(final String payId, final String pricePointId) {
            Logger.logDebug("SocialGameJI openPurchaseView(String, String) paymentId:" + payId + " appId:" + pricePointId);
            // 購入チェックに必要な情報を親画面に送信。
            if (false == this.lockOpenPurchase) {
                this.lockOpenPurchase = true;
                // Parameters are sent as a three-element array; this overload fills the price slot
                // with "0".
                String[] params = {payId, pricePointId, "0"};
                SocialGameWebView.this.mHandler.sendMessage(SocialGameWebView.this.mHandler.obtainMessage(458753, params));

                // 新たなスレッドから2秒後にロックを解除する。
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The reset is posted to the handler with a 2000 ms delay, so it runs on
                        // the handler's thread rather than on the new thread.
                        SocialGameWebView.this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SocialGameJI.this.lockOpenPurchase = false;

                            }
                        }, 2000);
                    }
                }).start();

            }

        }
        
        @JavascriptInterface
        public void openPurchaseView(final String payId, final String pricePointId, final int usePrice) {
            Logger.logDebug("SocialGameJI openPurchaseView(String, String, Int) paymentId:" + payId + " appId:" + pricePointId + " price:" + usePrice);
            // 購入チェックに必要な情報を親画面に送信。
            if (false == this.lockOpenPurchase) {
                this.lockOpenPurchase = true;
                String[] params = new String[3];
                params[0] = payId;
                params[1] = pricePointId;
                try {
                    // The price goes out as a decimal string; for example, 300 becomes "300".
                    params[2] = Integer.toString(usePrice);
                } catch (Exception e) {
                    // 変換に失敗した場合は0とする
                    params[2] = "0";
                }
                // Uses the same message code and array layout as the two-argument overload, so the
                // parent receives both in one form.
                SocialGameWebView.this.mHandler.sendMessage(SocialGameWebView.this.mHandler.obtainMessage(458753, params));

                // 新たなスレッドから2秒後にロックを解除する。
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SocialGameWebView.this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SocialGameJI.this.lockOpenPurchase = false;

                            }
                        }, 2000);
                    }
                }).start();

            }

        }
    }
}
