/*
 * Handles a tap on a push notification: it builds an intent that restarts the app's main activity
 * with extras describing the notification, starts it, and records a click event. The incoming
 * extras "b", "g" and "u" become "playtype", "game_notification" and "user_notification", which
 * C2DMExternalBase.isC2dmIntent and buildNotificationQuery later read back. AnalyticsHub is locked
 * under the subclass's simple name before the work. It is unlocked afterwards even when launching
 * fails, because that exception is caught before the unlock.
 */
package com.norratro.c2dm;

import android.content.Context;
import android.content.Intent;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.AppInfo;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

/**
 * プッシュ通知のレシーバ
 */
public abstract class C2DMNotificationBase implements C2DMNotificationInterface {
    /* (非 Javadoc)
     * @see com.norratro.c2dm.C2DMNotificationInterface#onNotification(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onNotification(Context context, Intent intent) {
        Logger.logDebug("********** C2DMNotificationAbstract onReceive");
        
        AnalyticsHub.lock2(getClass().getSimpleName());
        AnalyticsHub.setContext2(context.getApplicationContext());
        AnalyticsHub.setRootTag2(ServiceRegistry.getInstance().getAppId());
        
        try {
            Intent boot = new Intent(Intent.ACTION_MAIN);
            boot.setClassName(context, AppInfo.getMainActivityName(context));
            // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP
            // brings an existing main activity to the front instead of stacking another.
            boot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boot.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            boot.putExtra("c2dm", "c2dm");
            
            if (intent.hasExtra("b") && intent.getStringExtra("b").equals("1")) {
                boot.putExtra("playtype", "direct");
            }
            
            // ゲーム通知
            if (intent.hasExtra("g")) {
                String gn = intent.getStringExtra("g");
                // An empty "g" is not forwarded, yet it still triggers the analytics event below,
                // because that check only uses hasExtra.
                if (gn.length() > 0) {
                    boot.putExtra("game_notification", gn);
                }
            }
            // ユーザ通知
            if (intent.hasExtra("u")) {
                String un = intent.getStringExtra("u");
                if (un.length() > 0) {
                    boot.putExtra("user_notification", un);
                }
            }

            context.startActivity(boot);
            
            // Game notifications take priority: when both "g" and "u" are present, only the game
            // click is tracked.
            if (intent.hasExtra("g")) {
                AnalyticsHub.trackEvent2("gcm_game_notify_click", intent.getStringExtra("g"));
            } else if (intent.hasExtra("u")) {
                AnalyticsHub.trackEventNamed("gcm_users_notify_click");
            }
        } catch (Exception e) {
            Logger.logErrorMessage("onReceive error e:" + e.toString());
        }

        AnalyticsHub.unlock2(getClass().getSimpleName());
    }

}
