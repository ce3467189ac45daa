/*
 * Handles the ticket web pages. It tags the login flow by URL, logs a page view when a download
 * URL starts, copies a server cookie value into stored preferences, and swaps in a local error
 * page when a load fails. Only http and file URLs stay in the web view; other schemes go to the
 * system as VIEW intents. Its state is three fields kept for the client's lifetime: the error
 * flag, the auto-login flag and the last login type.
 */
package com.norratro.ticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.norratro.config.ServiceRegistry;
import com.norratro.ticket.support.TicketHelper;
import com.norratro.utils.CachingWebViewClient;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.utils.service.CookieStore;

public class TicketWebViewClient extends CachingWebViewClient
{
    /**
     * Set on the first load error and never reset, so only that first error loads the localized
     * error page.
     */
    private boolean errorShown = false;
    private boolean autoLogin = false;
    /**
     * Keeps the last matched type across pages, so a later download page reports the login that
     * preceded it, or "unknown" if none matched.
     */
    private String loginType = "unknown";
    
    public boolean isErrorShown() {
        return errorShown;
    }

    public boolean isAutoLogin(){
        Logger.logDebug("isAutoLogin:" + autoLogin);
        return autoLogin;
    }

    @Override
    public void onFormResubmission(final WebView wv, final Message dontResend, final Message resend) {
        // Always resends form data without asking the user.
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(final WebView wv, final String page) {
        Logger.logVerbose("onPageFinished url:" + page);
        // Clearing history after a file page, such as the local error page, stops back navigation
        // from reaching pages loaded before it.
        if (page.startsWith("file")) {
            wv.clearHistory();
        }
    }

    @Override
    public void onPageStarted(final WebView wv, final String page, final Bitmap favicon) {
        Logger.logVerbose("onPageStarted url:" + page);
        final String cookie = CookieManager.getInstance().getCookie(page);
        String ret = "";
        try {
            // The checks run in order, so a URL containing both "auto" and "loginByEmail" counts
            // as auto_login; once autoLogin is true, it stays true.
            if(page.indexOf("auto")!=-1){
                autoLogin = true;
                loginType = "auto_login";
            }
            else if(page.indexOf("loginByEmail")!=-1){
                loginType = "mail_login";
            }
            else if(page.indexOf("defaultAccountRegist")!=-1){
                loginType = "regist_login";
            }
            
            // For example, a URL containing "download" after an email login logs the page view
            // "mail_login".
            if(page.indexOf("download")!=-1){
                String pagePath = loginType;
                AnalyticsHub.trackPageView2(pagePath);
            }
        }catch(Exception e) {
            Logger.logException(e);
        }
        // The stored value comes from CookieStore for the configured server address, not from the
        // cookie string read above, which only gates this step and is logged.
        if (cookie != null) {
            ret = CookieStore.readCookie(ServiceRegistry.getInstance().getServerAddress(), page);
            CookieSyncManager.getInstance().sync();
            Logger.logVerbose("onPageStarted mCookei:" + cookie);
            Logger.logVerbose("ret:" + ret);
            try {
                // Only a nonempty value is written; a null one throws and is caught here.
                if (ret.length() != 0) {
                    PrefReader.write(wv.getContext(), "local_lsik", ret, "YOUR_SECRET_KEY_");
                }
            }
            catch (final Exception ex) {
                Logger.logVerbose("setShareData error");
            }
        }
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
        if (!errorShown) {
            final String url = TicketHelper.localizeUrl(view.getContext(),"file:///android_asset/ggee/webview/%locale%/view/error.html");
            view.loadUrl(url);
        } else {
            // Repeat errors show plain text instead of loading the error page again.
            view.loadData("ERROR: Please back key", "text/plain", "utf8");
        }
        errorShown = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean overridden = true;
        // URLs starting with http (which includes https) or file use the caching client's
        // handling. Any other scheme returns true after trying an external VIEW intent and does
        // nothing if no app takes it.
        if (url.startsWith("http") || url.startsWith("file")) {
            overridden = super.shouldOverrideUrlLoading(view, url);
        } else {
            try {
                view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
            catch (final Exception e) {
                // do nothing
            }
        }
        return overridden;
    }
}
