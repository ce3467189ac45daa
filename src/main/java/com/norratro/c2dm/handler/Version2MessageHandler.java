/*
 * Checks push messages in the version-2 format, which arrive as intent extras, and turns each
 * accepted one into a status-bar notification. It is one link in the IntentHandler chain:
 * putIntent calls handle only after canHandle has accepted the intent. handle builds the
 * notification and picks sound, vibration or silence from the reply flag, the time since boot and
 * a marker file that holds the time of the last sounding push. Then it rebroadcasts the extras and
 * records an analytics event. A "screen_on" extra marks a repost: the old notification with that
 * id is cancelled, and the sound choice, broadcast, analytics and screen-off hand-off are all
 * skipped.
 */
package com.norratro.c2dm.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.norratro.c2dm.C2DMScreenService;
import com.norratro.c2dm.NotificationBroadcastReceiver;
import com.norratro.config.PushIntentActions;
import com.norratro.config.RuntimeConstants;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.NotificationBuilder;
import com.norratro.utils.service.AnalyticsHub;

import java.io.File;

public class Version2MessageHandler extends IntentHandler {

    public Version2MessageHandler(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected boolean canHandle(Intent intent) {
        // Stays false unless every check below passes, so a null bundle, a missing key, a wrong
        // version or a bad id all reject the intent without an exception.
        boolean retval = false;
        Bundle extra = intent.getExtras();
        if(extra != null) {
            // "v", "m", "b" and "id" are all required, plus at least one of "u" and "g".
            if(extra.containsKey("v") &&
               extra.containsKey("m") &&
               extra.containsKey("b") &&
               extra.containsKey("id") &&
               (extra.containsKey("u") || extra.containsKey("g"))) {
                if(! (extra.getString("v").equals("2")) ) {
                    Logger.logDebug("isPossible: version error");
                } else {
                    try{
                        // Only checks that the id parses as an int. "7" passes, while "abc" or a
                        // value past Integer.MAX_VALUE throws and is rejected here.
                        Integer.parseInt(extra.getString("id"));
                        retval = true;
                    }catch(Exception e){
                        Logger.logDebug("isPossible: number error");
                    }
                }
            } else {
                Logger.logDebug("isPossible: required key error");
            }
        }
        return retval;
    }

    @Override
    protected void handle(Intent intent) {
        Logger.logDebug("C2DMMessegeVersion_2 execute: " + intent);

        Bundle extra = intent.getExtras();
        String message = extra.getString("m");
        String bootType = extra.getString("b");
        String userNotificationId = extra.containsKey("u") ? extra.getString("u") : null;
        String gameNotificationId = extra.containsKey("g") ? extra.getString("g") : null;
        // canHandle has already checked that the id parses, so the 0 fallback is not expected in
        // practice. A real id of 0 also enables the screen-off hand-off further down.
        int id = 0;
        try {
            id = Integer.parseInt(extra.getString("id"));
        } catch (Exception ignored) {
        }
        // Only the exact value "1" marks a reply. A missing "r" counts as "0".
        String reply = extra.containsKey("r") ? extra.getString("r") : "0";

        try {
            Context appContext = context.getApplicationContext();
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping the notification goes to NotificationBroadcastReceiver, which gets the boot
            // type and whichever of the user and game ids is present.
            Intent i = new Intent(appContext, NotificationBroadcastReceiver.class);
            i.putExtra("b", bootType);
            if (userNotificationId != null)  i.putExtra("u", userNotificationId);
            if (gameNotificationId != null)  i.putExtra("g", gameNotificationId);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            long when = System.currentTimeMillis();
            if (extra.containsKey("receive_time")) {
                Logger.logDebug("set when:" + when);
                // When a receive_time extra is present, it replaces the current time as the
                // notification timestamp.
                when = extra.getLong("receive_time");
            }

            // The message id is both the PendingIntent request code and the notification id. With
            // FLAG_CANCEL_CURRENT, a later message with the same id replaces both the notification
            // and its tap extras.
            Notification notification = NotificationBuilder.buildLargeNotification(
                    appContext,
                    id, message, when,
                    PendingIntent.getBroadcast(appContext, id, i, PendingIntent.FLAG_CANCEL_CURRENT)
            );

            AudioManager audioManager =(AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            int ringerVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            // Milliseconds since boot, checked against the ten-minute quiet period below.
            long boottime = SystemClock.elapsedRealtime();
            Logger.logDebug("boottime:" + boottime);

            if (extra.containsKey("screen_on")) {
                // Reposts clear the old notification and take no sound or vibration change.
                manager.cancel(id);
            }
            else if (reply.compareTo("1") == 0) {
                /* reply */
                notification.defaults &= ~Notification.DEFAULT_SOUND;
                notification.defaults &= ~Notification.DEFAULT_VIBRATE;
            } else {
                /* chk sound */
                boolean isSound = true;
                try {
                    // The file's last-modified time marks when the last sounding push went
                    // through.
                    File file = new File(RuntimeConstants.ggeeDir + "last_modified_push_time");
                    if (file != null && file.isFile()) {
                        long lastPushTime = file.lastModified();
                        long nowtime = System.currentTimeMillis();
                        Logger.logDebug("nowTime:" + nowtime + " lastPushTime:" + lastPushTime);
                        // Silent when the last sounding push was within the past 5000 ms and not
                        // in the future. For example, now=100000 and last=97000 gives 95000<97000
                        // and 100000>97000, so silent. With last=94000 the push may sound and the
                        // marker is renewed.
                        if (((nowtime - 5 * 1000) < lastPushTime) && (nowtime > lastPushTime)) {
                            /* NOT SEND SOUND */
                            isSound = false;
                        } else {
                            // Deleting and recreating the file sets its modified time to now. This
                            // happens even when the boot-time check below still keeps the push
                            // silent.
                            file.delete();
                            file.createNewFile();
                        }
                    } else {
                        file.createNewFile();
                    }
                } catch (Exception e) {
                    Logger.logErrorException("isSound error", e);
                }

                // 10*60*1000 = 600000 ms, so there is no sound or vibration in the first ten
                // minutes after boot.
                if (boottime > 10 * 60 * 1000 && isSound) {
                    /* normal push */
                    if (ringerVolume > 0) {
                        // A non-zero notification volume plays the default sound; a volume of zero
                        // falls back to vibration.
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    } else {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                }
            }
            manager.notify(id, notification);

            /* broadcast */
            if (!extra.containsKey("screen_on")) {
                // The broadcast carries every original extra under the action name from
                // PushIntentActions.
                Intent bintent = new Intent(PushIntentActions.getPushActionName());
                bintent.putExtras(intent.getExtras());
                Logger.logDebug("broadcast intent:" + bintent);
                appContext.sendBroadcast(bintent);

                // lock2 and unlock2 bracket the context, root-tag and tracking calls, and the
                // finally block releases the lock even if tracking throws.
                AnalyticsHub.lock2(getClass().getSimpleName());
                AnalyticsHub.setContext2(appContext);
                AnalyticsHub.setRootTag2(ServiceRegistry.getInstance().getAppId());

                try {
                    // A game id takes precedence: if both ids are present, only the game event is
                    // tracked.
                    if (gameNotificationId != null) {
                        AnalyticsHub.trackEvent2("gcm_game_notify", gameNotificationId);
                    } else if (userNotificationId != null) {
                        AnalyticsHub.trackEventNamed("gcm_users_notify");
                    }
                } catch (Exception e) {
                    Logger.logErrorException("tracking error", e);
                } finally {
                    AnalyticsHub.unlock2(getClass().getSimpleName());
                }
            }

            /* for screen off */
            if ((id == 0) && !extra.containsKey("screen_on")) {
                // A missing screen_status counts as true, so the hand-off happens only when it is
                // explicitly false. The service gets a copy of the whole intent, stamped with the
                // current receive_time.
                boolean status = intent.getBooleanExtra("screen_status", true);
                Logger.logDebug("screen status:" + status);
                if (!status) {
                    Intent service = new Intent(intent);
                    service.setClassName(appContext, C2DMScreenService.class.getName());
                    service.putExtra("receive_time", System.currentTimeMillis());
                    appContext.startService(service);
                }
            }
        } catch (Exception ignored) {
        }
    }

}
