/*
 * Sends an analytics event for URLs whose last path segment is index.php, built from their view
 * and action query parameters.
 */
package com.norratro.sns;

import android.net.Uri;

import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

public class SocialGameTracker {
    
    private String entryPage;
    private String viewKey;
    private String actionKey;
    
    public SocialGameTracker() {
        Logger.logDebug("SocialGameMuramasaTracker start");
        entryPage =  "index.php";
        viewKey = "view";
        actionKey = "action";
    }
    
    public void trackUrl(String url) {
        try {
            // The substring test filters URLs cheaply before parsing. The path check then rejects
            // matches found elsewhere, such as in the query.
            if (url.indexOf(entryPage) != -1) {
                Uri uri = Uri.parse(url);
                if (entryPage.equals(uri.getLastPathSegment())) {
                    String view = uri.getQueryParameter(viewKey);
                    String action = uri.getQueryParameter(actionKey);
                    
                    // index.php?view=shop&action=buy sends view=shop&action=buy, and only
                    // action=buy sends action=buy. With neither parameter nothing is sent. Any
                    // exception is swallowed.
                    String event = "";
                    if (view != null && view.length() > 0) {
                        event = "view=" + view; 
                    }
                    if (action != null && action.length() > 0) {
                        event += ((event.length() > 0) ? "&" : "");
                        event += "action=" + action; 
                    }
                    if (event.length() > 0) {
                        AnalyticsHub.trackGameView2(event);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
