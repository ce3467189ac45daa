/*
 * WebViewClient that can serve the next page load from cache and then return to normal loading,
 * reloads on unknown errors, and cancels every SSL error. useCacheNext switches the cache mode and
 * sets a flag. The next page start records its URL and clears the flag, and once every recorded
 * URL has finished the mode goes back to LOAD_DEFAULT. The caching and the reload apply only on
 * API 19 and later.
 */
package com.norratro.utils;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ServiceParams;

import java.util.List;
import java.util.Vector;

public class CachingWebViewClient extends WebViewClient {

    private boolean cacheNextLoad = false;
    private List urlList = new Vector();

    public void useCacheNext(WebView webView) {
        if (Build.VERSION.SDK_INT >= 19) {
            cacheNextLoad = true;
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    public void finishUrl(WebView view, String url) {
        if (Build.VERSION.SDK_INT >= 19) {
            urlList.remove(url);
            // A finish for a URL that was never recorded also resets the mode when the list is
            // empty, unless a cached load has been requested and has not started yet.
            if (urlList.size() == 0) {
                if (!cacheNextLoad) {
                    view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }
            }
        }
    }
    public void startUrl(String url) {
        if (Build.VERSION.SDK_INT >= 19) {
            if (cacheNextLoad) {
                urlList.add(url);
            }
            cacheNextLoad = false;
        }
    }

    public boolean retryOnError(WebView webView, int errorCode, String description, String failingUrl) {
        // reload once on an unknown error
        if (Build.VERSION.SDK_INT >= 19) {
            // -1 is WebViewClient.ERROR_UNKNOWN. onReceivedError ignores the boolean result.
            if (errorCode == -1) {
                webView.reload();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        finishUrl(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        startUrl(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        retryOnError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.logPlaceholder("onReceivedSslError errorCode:" + error.getPrimaryError());
        // The handshake is cancelled in both branches; a bundled error page is loaded in its place
        // only when ServiceParams.isChannelMatch() is true.
        if (ServiceParams.isChannelMatch()) {
            handler.cancel();
            view.loadUrl(ServiceParams.localizeUrl(view.getContext(), "file:///android_asset/ggee/jacket/%locale%/view/error_social.html"));
        } else {
            handler.cancel();
        }
    }
}
