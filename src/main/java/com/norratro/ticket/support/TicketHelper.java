/*
 * Provides static helpers for the ticket module: paths on external storage, an SD card check that
 * shows a dialog on failure, a login test based on the stored cookie, a one-time offer to place a
 * launcher shortcut, and a process-wide busy flag. The app root directory is resolved once and
 * kept in a static field. The shortcut offer is remembered through the make_shortcut preference,
 * so it appears at most once while that preference stays set.
 */
package com.norratro.ticket.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;
import com.norratro.utils.service.CookieStore;
import com.norratro.utils.service.ServiceParams;

import java.util.List;

public class TicketHelper {

    /**
     * Process-wide flag that markBusy and markIdle set and isBusy reads; no other method in this
     * class changes it.
     */
    private static boolean busy = false;
    /**
     * Holds the first result of resolveAppRootDir. Later calls to getAppRootDir return it,
     * whatever Context they pass.
     */
    private static String cachedRootDir = null;

    /**
     * Builds <external storage>/RuntimeApps/<ticket data directory>, reading the directory name
     * from ServiceRegistry on every call.
     */
    public static String getRuntimeAppsDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + "RuntimeApps" + '/' + ServiceRegistry.getInstance().getTicketDataDirectory();
    }

    public static String getAppRootDir(Context context) {
        if (cachedRootDir == null) {
            cachedRootDir = resolveAppRootDir(context);
        }
        return cachedRootDir;
    }

    public static void askMakeShortcut(final Context context, Handler handler) {
        String shortcut = PrefReader.read(context, "make_shortcut", "uowi3ujlsadf43fj");
        // The flag is written before the dialog is posted, so the question is asked only once,
        // even if the user declines. Any later call finds the flag set and does nothing.
        if (shortcut.length() == 0) {
            Logger.logDebug("makeShortcutCheck dialog");
            PrefReader.write(context, "make_shortcut", "1", "uowi3ujlsadf43fj");
            DialogUtil.postConfirmDialog(
                    handler,
                    context,
                    ApplicationContextHolder.getInstance().getResourceId("string", "ggee_ticket_rpk_shortcut_confirm"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            createShortcut(context);
                        }
                    }, null
            );
        }
    }

    /**
     * Returns true when storage is mounted and, on API 8 and later, the app's external files
     * directory can be obtained. A null directory makes getPath throw, which shows the busy
     * message and returns false.
     */
    public static boolean checkSdCardStatus(Activity activity, Context context) {
        try {
            final String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                try {
                    if (Build.VERSION.SDK_INT >= 8)
                        context.getExternalFilesDir(null).getPath();
                } catch (Exception ex) {
                    DialogUtil.showMessageDialog(
                            activity,
                            context,
                            context.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_Main_sdcard_busy_dlg_msg")),
                            true,
                            null
                    );
                    return false;
                }
            } else {
                // In this branch the dialog is shown only when an Activity is given; without one
                // the method still returns false. MEDIA_SHARED gets the busy message, and every
                // other state gets the no-card message.
                if (activity != null) {
                    DialogUtil.showMessageDialog(
                            activity,
                            context,
                            status.equals(Environment.MEDIA_SHARED) ? context
                                    .getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_Main_sdcard_busy_dlg_msg")) :

                                    context.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_Main_no_sdcard_dlg_msg")),
                            true,
                            null
                    );
                }
                return false;
            }
        } catch (Exception e) {
            Logger.logErrorException("isSDCardStatus error", e);
            // An unexpected exception outside the inner checks is treated as storage being
            // available.
            return true;
        }
        return true;
    }


    /**
     * Treats the user as logged in exactly when CookieStore returns a non-empty cookie for the
     * given URL. Any exception, including one from a null cookie, gives false.
     */
    public static boolean isLoggedIn(Context context, String url_old) {
        boolean ret = false;
        try {
            Logger.logDebug("isLogin");
            try {
                String cookie = CookieStore.getCookie(context, url_old, true, true);
                if (cookie.length() > 0) {
                    ret = true;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            Logger.logErrorMessage("isLogin error:" + ex.toString());
        }
        return ret;
    }

    /**
     * On API 8 and later this returns the getExternalFilesDir(null) path, which has no trailing
     * slash. If that call throws (as it does when the directory is null), or on older API levels,
     * it builds <external storage>/Android/data/<package>/files/ with a trailing slash. Callers
     * therefore see either form.
     */
    public static String resolveAppRootDir(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 8) {
                return (context.getExternalFilesDir(null).getPath());
            }
        } catch (Exception e) {
            Logger.logErrorException("error getAppRootDir", e);
        }
        String appRootDir =
                Environment.getExternalStorageDirectory().getAbsolutePath() +
                '/' + "Android/data/" + context.getPackageName() + "/files/";
        return (appRootDir);
    }

    public static String localizeUrl(Context context, String address) {
        String url = ServiceParams.localizeUrl(context, address);

        return url;
    }

    public static void markBusy() {
        busy = true;
    }

    public static void markIdle() {
        busy = false;
    }

    /**
     * Finds the first launcher activity that belongs to this package and takes its label and icon,
     * falling back to the application's when either is 0. It then broadcasts an INSTALL_SHORTCUT
     * request for that activity. If no such activity is found nothing is sent, and every exception
     * is swallowed, so callers get no sign of failure.
     */
    public static void createShortcut(Context context) {
        try {
            Logger.logDebug("makeShortcut");
            String startname = null;
            String appName = context.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_application_game_name"));
            int iconId = ApplicationContextHolder.getInstance().getResourceId("drawable", "ggee_icon");
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final PackageManager pm = context.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
            int size = apps.size();
            for (int i = 0; i < size; ++i) {
                ResolveInfo app = apps.get(i);
                if (app.activityInfo.packageName.equals(context.getPackageName())) {
                    startname = app.activityInfo.name;
                    int labelRes = app.activityInfo.labelRes;
                    if (labelRes == 0) {
                        labelRes = context.getApplicationInfo().labelRes;
                    }
                    appName = context.getString(labelRes);
                    iconId = app.activityInfo.icon;
                    if (iconId == 0) {
                        iconId = context.getApplicationInfo().icon;
                    }

                    break;
                }
            }
            Logger.logDebug("startname:" + startname);
            Logger.logDebug("iconId:" + iconId);
            if (startname == null) {
                return;
            }
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(context.getPackageName(), startname);
            shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(context, iconId);
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
        }
    }

    public static boolean isBusy() {
        return busy;
    }
}
