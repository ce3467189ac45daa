/*
 * Web view client for the service dialogs. Load errors are retried first and, when retries are
 * exhausted, a bundled error page is shown. When a listener is set, a visit to the continuation
 * accept URL is intercepted and any "token" value in its query is handed to the listener. Every
 * other URL goes to GgeeWebViewClient.
 */
package com.norratro.dialog.platform;

import android.content.Context;
import android.webkit.WebView;

import com.norratro.GgeeWebViewClient;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ServiceParams;

import java.net.URI;

public class DialogWebViewClient extends GgeeWebViewClient{

    private GgeeAcceptMigrationTokenListener listener = null;

    public DialogWebViewClient(Context context) {
        super(context);
    }

    public void setListener(GgeeAcceptMigrationTokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        if (!retryOnError(view, errorCode, description, failingUrl))
        {
            // The error page comes from the app's assets, with its path localized by
            // ServiceParams; failingUrl is passed along to loadAssetPage.
            loadAssetPage(view, ServiceParams.localizeUrl(view.getContext(), "file:///android_asset/ggee/jacket/%locale%/view/error_nobutton.html"), failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Without a listener, no URL is intercepted.
        if(listener != null) {
            try {
                String path = ServiceRegistry.getInstance().getService().getContinuationAcceptUrl(); 

                URI uri = new URI(url);
                URI accept = new URI(path);
                
                // Matches when the visited URL has the same host and path as the token URL. Any query
                // holding "token" is consumed, even one that has no valid token=value pair.
                if(uri.getHost() != null && uri.getHost().equalsIgnoreCase(accept.getHost())
                        && accept.getPath() != null && accept.getPath().equals(uri.getPath())) {
                    // A matching host and path with no query is not intercepted.
                    if(uri.getQuery() != null) {
                        if(uri.getQuery().contains("token")) {
                            String[] queries = uri.getQuery().split("&");
                            for(String query: queries) {
                                String[] queryPart = query.split("=");
                                // Pairs with no value or an extra "=" are skipped. For example,
                                // "a=1&token=xyz" reports "xyz", while "token=a=b" splits into
                                // three parts and is passed over.
                                if(queryPart.length == 2) {
                                    if(queryPart[0].equals("token")) {
                                        listener.onComplete(queryPart[1]);
                                        return true;
                                    }
                                }
                            }
                            return true;
                        }
                    }

                }
            } catch(Exception e) {
                // A URL that cannot be parsed is logged and falls through to the default handling.
                Logger.logException(e);
            }
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
