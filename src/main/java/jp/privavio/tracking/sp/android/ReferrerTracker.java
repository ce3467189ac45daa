/*
 * Provides two referrer actions on top of TrackingBase. handleReferrer opens the redirect only in
 * referrer launch mode and then records OpenedBrowser in preferences. sendReferrer builds the
 * referrer request and sends it synchronously on the caller's thread.
 */
package jp.privavio.tracking.sp.android;

import android.content.Context;
import android.content.SharedPreferences;

import jp.privavio.tracking.sp.android.util.Prefs;

public class ReferrerTracker extends TrackingBase {

    public final void handleReferrer(Context context) {
        boolean referrerRedirect = isLaunchMode(context, LaunchMode.referrer);
        if (!(referrerRedirect)) {
            return;
        }

        super.openRedirect(context);

        SharedPreferences prefs = Prefs.getPreferences(context);
        prefs.edit().putBoolean("OpenedBrowser", true).commit();
    }

    public final void sendReferrer(Context context) {
        TrackingClient trackingClient = new TrackingClient(context);
        TrackRequest trackRequest = super.buildReferrerRequest(context);

        trackingClient.send(trackRequest);
    }
}
