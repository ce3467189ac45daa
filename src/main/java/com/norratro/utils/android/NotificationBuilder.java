/*
 * Builds status-bar Notification objects around a custom RemoteViews layout, with layout and view
 * ids resolved by name from the app's own package. Each builder fills the layout, then tries
 * routes in turn: on API 8 and below the legacy constructor with setLatestEventInfo (large-icon
 * builders only), on API 11 and above Notification.Builder called through reflection, and
 * otherwise a bare Notification with the layout attached directly. A failure inside one route is
 * logged and falls through to the next; a failure outside those inner try blocks makes the builder
 * return null. downloadBitmap fetches the banner image and createContentIntent supplies a default
 * tap action.
 */
package com.norratro.utils.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

public class NotificationBuilder {

    @SuppressWarnings("deprecation")
    public static Notification buildLargeNotification(
            Context context, int _msgId, String _message,
            long _when, PendingIntent contentIntent)
    {
        Notification notification = null;

        try {
            // getIdentifier resolves names at run time and returns 0 for a name the package lacks.
            int layout = context.getResources().getIdentifier(
                    "ggee_notification_largeicon",
                    "layout", context.getPackageName());

            int imgResId = context.getResources().getIdentifier(
                    "ggee_id_large_notification_image",
                    "id", context.getPackageName());

            int titResId = context.getResources().getIdentifier(
                    "ggee_id_large_notification_title",
                    "id", context.getPackageName());

            int msgResId = context.getResources().getIdentifier(
                    "ggee_id_large_notification_message",
                    "id", context.getPackageName());

            int tmeResId = context.getResources().getIdentifier(
                    "ggee_id_large_notification_time",
                    "id", context.getPackageName());

            RemoteViews contentView = new RemoteViews(
                    context.getPackageName(), layout);
            contentView.setImageViewResource(imgResId, AppInfo.getIconResId(context));
            contentView.setTextViewText(titResId, context.getString(AppInfo.getAppNameResId(context)));
            contentView.setTextViewText(msgResId, _message);

            // Pattern "kk':'mm" gives a 24-hour clock with hours 1 to 24, so 14:05 prints "14:05"
            // and five past midnight prints "24:05", in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("kk':'mm");
            contentView.setTextViewText(tmeResId, sdf.format(_when));

            // Only this builder supplies a default; the other two pass a null contentIntent
            // straight through.
            if (contentIntent == null) {
                contentIntent = createContentIntent(context, _msgId);
            }
            try {
                // Reached only up to API 8; the result uses the platform layout from
                // setLatestEventInfo rather than contentView, with the app name as title.
                if( Build.VERSION.SDK_INT <= 8 ){
                    notification = new Notification(AppInfo.getIconResId(context), _message, _when);
                    notification.setLatestEventInfo(
                            context,
                            context.getString(AppInfo.getAppNameResId(context)),
                            _message,
                            contentIntent);
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    return notification;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                // The Builder class and its methods are looked up by name, so a missing method
                // throws into the catch below and control falls to the plain Notification. build()
                // is used from API 16; older versions call getNotification().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Class<?> builder_c = Class.forName("android.app.Notification$Builder");
                    Constructor<?> builder_init = builder_c.getConstructor(Context.class);
                    Method sent_intent = builder_c.getMethod("setContentIntent", PendingIntent.class);
                    Method tick_str = builder_c.getMethod("setTicker", CharSequence.class);
                    Method smal_icon = builder_c.getMethod("setSmallIcon", int.class);
                    Method auto_cancel = builder_c.getMethod("setAutoCancel", boolean.class);
                    Method content_view = builder_c.getMethod("setContent", RemoteViews.class);
                    Method get_notify = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        get_notify = builder_c.getMethod("build", (Class<?>[])null);
                    } else {
                        get_notify = builder_c.getMethod("getNotification", (Class<?>[])null);
                    }
                    Object builder_obj = builder_init.newInstance(context);
                    sent_intent.invoke(builder_obj, contentIntent);
                    tick_str.invoke(builder_obj, _message);
                    smal_icon.invoke(builder_obj, AppInfo.getSmallIconResId(context));
                    auto_cancel.invoke(builder_obj, true);
                    content_view.invoke(builder_obj, contentView);
                    return (Notification) get_notify.invoke(builder_obj);
                }
            } catch (Exception e) {
                Logger.logDebugException("notification error", e);
            }
            // Reached on API 9 and 10 or after a reflection failure. The notification's own time
            // is the current time, while the layout text still shows _when.
            notification = new Notification(
                    AppInfo.getIconResId(context),
                    _message,
                    System.currentTimeMillis());
            notification.contentView = contentView;
            notification.contentIntent = contentIntent;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

        }
        catch (Exception e) {
            // Any failure outside the inner routes ends here, such as getString throwing for an
            // app-name id the resources lack, and the method returns null.
            Logger.logErrorException( "getBannerStyle error", e );
            notification = null;
        }

        return notification;
    }

    /**
     * Ticker text is _title, while the layout shows only _message and the two images.
     */
    @SuppressWarnings("deprecation")
    public static Notification buildBannerNotification(
            Context context, int _msgId, String _title, String _message,
            String _banner, long _when, boolean _mkt_flg, PendingIntent contentIntent)
    {
        Notification notification = null;
        RemoteViews contentView = null;
        try {
            Logger.logDebug(
            		"getBannerStyle: title:" + _title + " msg:" +  _message  + " banner:" + _banner);

            int layout = context.getResources().getIdentifier(
                    "ggee_notification_banner",
                    "layout", context.getPackageName());

            int banimgResId = context.getResources().getIdentifier(
                    "ggee_id_banner_notification_image",
                    "id", context.getPackageName());

            int appimgResId = context.getResources().getIdentifier(
                    "ggee_id_banner_notification_app_image",
                    "id", context.getPackageName());

            int msgResId = context.getResources().getIdentifier(
                    "ggee_id_banner_notification_message",
                    "id", context.getPackageName());

            // With _mkt_flg the small icon becomes the "ggee_statusbar_news" drawable; if that
            // drawable is absent getIdentifier gives 0.
            int smal_icon = AppInfo.getSmallIconResId(context);
            if (_mkt_flg) {
                smal_icon = context.getResources().getIdentifier(
                        "ggee_statusbar_news",
                        "drawable", context.getPackageName());
            }

            contentView = new RemoteViews(context.getPackageName(), layout);
            // The download runs on the calling thread and blocks until it finishes or fails; a
            // null bitmap leaves the banner image view as the layout defines it.
            Bitmap _banimg = downloadBitmap(_banner);
            if (_banimg != null) {
                contentView.setImageViewBitmap(banimgResId, _banimg);
            }
            contentView.setImageViewResource(appimgResId, AppInfo.getIconResId(context));
            contentView.setTextViewText(msgResId, _message);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Class<?> builder_c = Class.forName("android.app.Notification$Builder");
                    Constructor<?> builder_init = builder_c.getConstructor(Context.class);
                    Method sent_intent = builder_c.getMethod("setContentIntent", PendingIntent.class);
                    Method tick_str = builder_c.getMethod("setTicker", CharSequence.class);
                    Method smal_icon_method = builder_c.getMethod("setSmallIcon", int.class);
                    Method auto_cancel = builder_c.getMethod("setAutoCancel", boolean.class);
                    Method content_view = builder_c.getMethod("setContent", RemoteViews.class);
                    Method get_notify = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        get_notify = builder_c.getMethod("build", (Class<?>[])null);
                    } else {
                        get_notify = builder_c.getMethod("getNotification", (Class<?>[])null);
                    }
                    Object builder_obj = builder_init.newInstance(context);
                    sent_intent.invoke(builder_obj, contentIntent);
                    tick_str.invoke(builder_obj, _title);
                    smal_icon_method.invoke(builder_obj, smal_icon);
                    auto_cancel.invoke(builder_obj, true);
                    content_view.invoke(builder_obj, contentView);
                    return (Notification) get_notify.invoke(builder_obj);
                }
            } catch (Exception e) {
                Logger.logDebugException("notification error", e);
            }
            // This fallback uses the chosen small icon, so _mkt_flg also takes effect when the
            // Builder route is skipped.
            notification = new Notification(
                    smal_icon,
                    _message,
                    System.currentTimeMillis());
            notification.contentView = contentView;
            notification.contentIntent = contentIntent;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

        } catch (Exception e) {
            Logger.logErrorException("getBannerStyle error",e );
            notification = null;
        }

        return notification;
    }

    /**
     * Same layout and route order as buildLargeNotification, but the ticker and legacy title use
     * the app name, contentIntent is used as given, and no route sets auto-cancel.
     */
    @SuppressWarnings("deprecation")
    public static Notification buildLargeNotificationNoId(
            Context context, String _message,
            long _when, PendingIntent contentIntent)
    {
        Notification notification = null;
        try {
            int layout = context.getResources().getIdentifier(
                    "ggee_notification_largeicon",
                    "layout", context.getPackageName());

            int imgResId = context.getResources().getIdentifier(
                    "ggee_id_large_notification_image",
                    "id", context.getPackageName());

            int titResId = context.getResources().getIdentifier(
                    "ggee_id_large_notification_title",
                    "id", context.getPackageName());

            int msgResId = context.getResources().getIdentifier(
                    "ggee_id_large_notification_message",
                    "id", context.getPackageName());

            int tmeResId = context.getResources().getIdentifier(
                    "ggee_id_large_notification_time",
                    "id", context.getPackageName());

            String _title = context.getString(AppInfo.getAppNameResId(context));

            RemoteViews contentView = new RemoteViews(
                    context.getPackageName(), layout);
            contentView.setImageViewResource(imgResId, AppInfo.getIconResId(context));
            contentView.setTextViewText(titResId, _title);
            contentView.setTextViewText(msgResId, _message);

            SimpleDateFormat sdf = new SimpleDateFormat("kk':'mm");
            contentView.setTextViewText(tmeResId, sdf.format(_when));

            try {
                if( Build.VERSION.SDK_INT <= 8 ){
                    notification = new Notification(AppInfo.getIconResId(context),
                            _title, _when);

                    notification.setLatestEventInfo(context, _title,
                            _message, contentIntent);
                    return notification;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Class<?> builder_c = Class.forName("android.app.Notification$Builder");
                    Constructor<?> builder_init = builder_c.getConstructor(Context.class);
                    Method sent_intent = builder_c.getMethod("setContentIntent", PendingIntent.class);
                    Method tick_str = builder_c.getMethod("setTicker", CharSequence.class);
                    Method smal_icon = builder_c.getMethod("setSmallIcon", int.class);
                    Method content_view = builder_c.getMethod("setContent", RemoteViews.class);
                    Method get_notify = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        get_notify = builder_c.getMethod("build", (Class<?>[])null);
                    } else {
                        get_notify = builder_c.getMethod("getNotification", (Class<?>[])null);
                    }
                    Object builder_obj = builder_init.newInstance(context);
                    sent_intent.invoke(builder_obj, contentIntent);
                    tick_str.invoke(builder_obj, _title);
                    smal_icon.invoke(builder_obj, AppInfo.getSmallIconResId(context));
                    content_view.invoke(builder_obj, contentView);
                    return (Notification) get_notify.invoke(builder_obj);
                }
            } catch (Exception e) {
                Logger.logDebugException("notification error", e);
            }
            notification = new Notification(
                    AppInfo.getIconResId(context),
                    _title,
                    System.currentTimeMillis());
            notification.contentView = contentView;
            notification.contentIntent = contentIntent;
        }
        catch (Exception e) {
            Logger.logErrorException("getBannerStyle error",e );
            notification = null;
        }
        return notification;
    }

    /**
     * The message id is the request code, so notifications with different ids get separate
     * PendingIntents, while FLAG_CANCEL_CURRENT replaces an earlier one with the same id. NEW_TASK
     * lets the activity start from outside an activity context, and CLEAR_TOP finishes activities
     * above an existing main activity so that it comes to the front.
     */
    private static PendingIntent createContentIntent(
            Context context,
            int _msgId) {
        Intent contentIntent = new Intent(Intent.ACTION_MAIN);
        contentIntent.setClassName(context, AppInfo.getMainActivityName(context));
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, _msgId, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Opens a plain URL connection and decodes whatever stream it returns; any failure, including
     * a null or malformed URL, is logged and yields null, and decodeStream itself returns null for
     * data it cannot decode.
     */
    private static Bitmap downloadBitmap(String imgurl) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imgurl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();

            bitmap = BitmapFactory.decodeStream(conn.getInputStream());
        }
        catch (Exception e) {
            Logger.logErrorException("getImage error", e );
        }
        return bitmap;
    }

}
