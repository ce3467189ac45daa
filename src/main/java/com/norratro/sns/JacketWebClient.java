/*
 * Base web client for JacketView pages, built on ClearHistoryWebViewClient. It resends form data
 * without asking. A failed load that retryOnError does not handle is replaced by a localized
 * bundled error page. http and file URLs stay in the WebView, and every other scheme goes to the
 * system as a view intent.
 */
package com.norratro.sns;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;

import com.norratro.utils.ClearHistoryWebViewClient;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ServiceParams;

public class JacketWebClient extends ClearHistoryWebViewClient {

    final JacketView view;
    private Context context;
    public JacketWebClient(JacketView view, Context appContext) {
        super();
        this.view = view;
        context = appContext;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend,
            Message resend) {
        Logger.logDebug("onFormResubmission view:" + view
                + " dontResend:" + dontResend + " resend:" + resend);
        // Answering the resubmission prompt with resend means a reposted form is always submitted
        // again.
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        if (!retryOnError(view, errorCode, description, failingUrl)){
            // The error flag is set on the JacketView field, while the error page loads into the
            // WebView passed to this callback.
            this.view.setReceivedError(true);
            String file = ServiceParams.localizeUrl(this.view.getContext(),
                    "file:///android_asset/ggee/jacket/%locale%/view/error.html");
            view.loadUrl(file);
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean rc;

        if (url.startsWith("http") || url.startsWith("file")) {
            rc = super.shouldOverrideUrlLoading(view, url);
        } else {
            // Non-web schemes are opened by another app. If none accepts the intent, the exception
            // is ignored and the URL is still reported as handled.
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                //no operation
            }
            rc = true;
        }
        return rc;
    }
}
