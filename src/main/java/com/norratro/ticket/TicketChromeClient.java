/*
 * Shows JavaScript alert and confirm calls as native dialogs, and shows or hides an optional
 * progress bar as pages load. Each dialog reports the user's choice through its JsResult, so the
 * page script resumes only after a button press or a cancel.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class TicketChromeClient extends WebChromeClient
{
    /**
     * May be null; progress updates are then ignored.
     */
    private ProgressBar progressBar = null;

    public TicketChromeClient(final ProgressBar bar) {
        progressBar = bar;
    }

    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
        // The cast requires the WebView to be hosted in an Activity context; any other context
        // throws ClassCastException here.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder((Activity) view.getContext());
        dialogBuilder.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }}).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Back or an outside touch still resolves the JsResult, as a cancel.
                result.cancel();
            }}).create().show();
        // Returning true tells WebView the dialog is handled here, so its default dialog is not
        // shown.
        return true;
    }
    
    
    @Override
    public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
        final AlertDialog.Builder builder2 = new AlertDialog.Builder((Activity) view.getContext());
        builder2.setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }

        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // A dismissed confirm counts as a negative answer, the same as the cancel button.
                result.cancel();
            }
        }).create().show();
        return true;
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        try {
            if(progressBar!=null){
                // Only exactly 100 hides the bar; any lower value, including a fresh start at 0,
                // shows it again.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (final Exception e) {
            // do nothing
        }
    }
}
