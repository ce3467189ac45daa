/*
 * Web client for a GameMenuWebView that turns page events into messages on the view's
 * messageHandler. A page start posts one of two codes, chosen by whether any page has already
 * finished. A page finish sets that state and posts the URL. URLs under the view's base or error
 * address go to the handler and are not loaded. A load failure that retryOnError does not absorb
 * marks the view as errored and loads a localized bundled error page that carries the failing URL.
 */
package com.norratro.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;

import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ServiceParams;

class GameMenuWebClient extends JacketWebClient {
    final GameMenuWebView webView;

    public GameMenuWebClient(GameMenuWebView view, Context context) {
        super(view, context);
        webView = view;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Set before the finish message is posted, so every later onPageStarted on this view takes
        // the pendingLoad branch.
        webView.pendingLoad = true;

        Logger.logDebug("onPageFinished url:" + url);        
        webView.messageHandler.sendMessage(webView.messageHandler.obtainMessage(
                393219, url));
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.logDebug("onPageStarted url:" + url);
        webView.localMenuOpened = false;
        super.onPageStarted(view, url, favicon);
        if (webView.pendingLoad) {
            // The tutorial view subclass gets no message on later page starts.
            if (!webView.localMenuOpened && !(view instanceof SNSTutorialWebView)) {
                Message message = 
                    webView.messageHandler.obtainMessage(327683);
                webView.messageHandler.sendMessage(message);
            }
        } else {
                // No page has finished yet on this view, so the first-load code is posted instead.
                Message message = 
                    webView.messageHandler.obtainMessage(327682);
                webView.messageHandler.sendMessage(message);
        }
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        if (!retryOnError(view, errorCode, description, failingUrl)){
            webView.setReceivedError(true);
            String file = ServiceParams.localizeUrl(webView.getContext(), 
                    "file:///android_asset/ggee/jacket/%locale%/view/error_nojacket.html");
            webView.loadAssetsErrorPage(file, failingUrl);
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.logDebug("shouldOverrideUrlLoading() url:" + url);
        boolean rc;

        // Returning true stops the WebView from loading these URLs; the handler receives them as
        // the message object instead.
        if (url.startsWith(GameMenuWebView.baseUrl) || url.startsWith(GameMenuWebView.errorUrl)) {
            webView.messageHandler.sendMessage(webView.messageHandler.obtainMessage(
                    393217, url));
            rc = true;
        } else {
            rc = super.shouldOverrideUrlLoading(view, url);
        }

        return rc;
    }
}
