/*
 * Chooses at start-up between a tracking call and a one-time reward web page. startByType acts
 * only for service ids 1, 6, 11 and 12. When TrackerMars.getMarsStatus is true it calls
 * AnalyticsHub.trackInitialStartup2; otherwise, for 1 and 6 only, openRewardPage opens the URL
 * from buildRewardUrl in an external viewer.
 */
package com.norratro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.utils.service.DeviceIds;
import com.norratro.utils.service.TrackerMars;

public class RewardLauncher {

    public static void startByType(Context context, int serviceId, String estAppId, int adlantisType) {
        try {
            if (serviceId == 1 || serviceId == 6) {
                if (TrackerMars.getMarsStatus(context)) {
                    Logger.logDebug("Mars start");
                    AnalyticsHub.trackInitialStartup2();
                } else {
                    Logger.logDebug("GgeeReward start");
                    openRewardPage(context, estAppId);
                }
            } else if (serviceId == 11 || serviceId == 12) {
                if (TrackerMars.getMarsStatus(context)) {
                    Logger.logDebug("Mars start");
                    AnalyticsHub.trackInitialStartup2();
                }
            }
        } catch (Exception e) {
            Logger.logDebug("start error e:" + e.toString());
        }
    }

    private static boolean openRewardPage(Context context, String estAppId) {
        try {
            // the reward page is opened only once
            String socialLogin = PrefReader.read(context, "ticket_reward", "uowi3ujlsadf43fj");
            // The ticket_reward preference is written before the activity starts, so even a failed
            // startActivity counts as the single attempt. Without a connected network nothing is
            // written, and a later call tries again. A null network info throws, and the method
            // returns false.
            if (socialLogin.length() == 0) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm.getActiveNetworkInfo().isConnected()) {
                    PrefReader.write(context, "ticket_reward", "true", "uowi3ujlsadf43fj");
                    String url = buildRewardUrl(context, estAppId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static String buildRewardUrl(Context context, String estAppId) {
        String encImei = DeviceIds.getEncryptedImei(context);
        // For appId abc the URL is <server>view/ticket/reward.html?appId=abc, followed by
        // &id=<encrypted IMEI> when that value is non-empty, then &ert= with milliseconds since
        // boot.
        String url = ServiceRegistry.getInstance().getServerAddress() + "view/ticket/reward.html?appId=" + estAppId;
        if (encImei.length() != 0) {
            url += "&id=" + encImei;
        }
        url += "&ert=" + android.os.SystemClock.elapsedRealtime();
        Logger.logDebug("start reward page url:" + url);
        return url;
    }

}
