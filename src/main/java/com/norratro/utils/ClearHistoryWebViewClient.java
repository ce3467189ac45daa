/*
 * Adds a one-shot request to wipe the WebView's back history. After reserveClearHistory, the next
 * history update calls clearHistory once the new entry exists, so back navigation cannot go past
 * that page.
 */
package com.norratro.utils;

import android.webkit.WebView;

import com.norratro.utils.android.Logger;

public class ClearHistoryWebViewClient extends CachingWebViewClient {

    private boolean clearHistoryPending = false;

    public void reserveClearHistory() {
        Logger.logDebug("reserveClearHistory");
        clearHistoryPending = true;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (clearHistoryPending) {
            view.clearHistory();
            clearHistoryPending = false;
        }
    }
}
