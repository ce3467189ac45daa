/*
 * Connects GameWebController's menu callbacks to a JacketActivity. Loading a URL launches the
 * game, opening one launches the market, closing finishes the activity, and the avatar callback
 * starts the runtime activity. initMenu passes the activity's app id, title and layout to
 * initWebView and logs any failure instead of throwing it. The uninstall callback sets a result
 * code and deletes the app's databases and cache directories. It then clears preferences, shows a
 * completion message and, from API 19, removes cookies. The page, ready, init, verify and error
 * callbacks do nothing.
 */
package com.norratro.sns;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.utils.FileUtils;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;

import java.io.File;

public class JacketMenuActions extends GameWebController {
    final JacketActivity activity;

    public JacketMenuActions(JacketActivity activity) {
        this.activity = activity;
    }

    public void initMenu(Activity context, String url, String file, String callback) {
        try {
            initWebView(context, activity.appId, 
                    url, activity.titleText, 
                    file, 
                    activity.layoutId, callback);
        } catch (Exception e) {
            Logger.logErrorException("JacketMenu init error e:" + e, e);
        }
    }

    @Override
    public void loadUrl(String url) {
        activity.launchGame(url);
    }

    @Override
    public void openUrl(String url) {
        activity.launchMarket(url);
    }
    
    @Override
    public void openPage(String url, String title, String closeType) {
    }

    @Override
    public void onClose() {
        activity.finish();
    }
    
    @Override
    public void onReady() {
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onUninstall() {
        // The result code is set first, so it is in place even if a later step throws. Any
        // exception in the reset is swallowed, and the steps after it are skipped.
        activity.setResult(131080);

        try {
            Logger.logDebug("resetAccount start");

            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), 0);
            
            // Both paths are built from this package's data directory, so only its own databases
            // and cache folders are deleted.
            File cacheDir = new File(ai.dataDir + File.separator + "databases"  + File.separator);
            FileUtils.deleteDirectory(cacheDir);
            
            cacheDir = new File(ai.dataDir + File.separator + "cache"  + File.separator);
            FileUtils.deleteDirectory(cacheDir);
            
            PrefReader.clear(activity);

            DialogUtil.showMessageDialog(activity, activity, 
                    activity.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_ticket_rpk_all_uninstall_complete")),
                    true, null);

            // Cookies are cleared only on API level 19 and above; on older devices they stay.
            if (Build.VERSION.SDK_INT >= 19) {
                CookieManager.getInstance().removeSessionCookie();
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
    
        } catch (Exception e1) {
        }
    }


    @Override
    public void onVerify() {
        
    }

    @Override
    public void onAvatarPlatform() {        
        activity.startRuntimeActivity();
    }

    @Override
    public void onError() {
        
    }

}
