/*
 * Game activity that, once a user session exists, loads the session's start URL into the web view
 * and opens native dialogs for three service pages. onCreate reads the notification-settings,
 * migration-publish and migration-accept URLs from the service registry. The interceptor it
 * installs calls checkUrl, which matches each requested URL against those paths. Without a user
 * number the activity restarts the app's launcher activity and finishes. Dialog failures are
 * logged and swallowed.
 */
package com.norratro.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norratro.GgeeSdk;
import com.norratro.UrlInterceptor;
import com.norratro.config.ServiceRegistry;
import com.norratro.dialog.GgeeAcceptMigrationTokenDialog;
import com.norratro.dialog.GgeeNotificationSettingsDialog;
import com.norratro.dialog.GgeePublishMigrationTokenDialog;
import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.ResourceUtil;
import com.norratro.game.web.GameWebView;
import com.norratro.session.UserSession;

import java.net.URI;

public class AsiaGameActivity extends MediaGameActivity {

    /**
     * Set in onCreate and read only by checkUrl; each stays null if building its URI failed.
     */
    private URI notifySettingsUrl, publishMigrationUrl, acceptMigrationUrl;

	private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Consumes the search key so it cannot act on the dialog; every other key keeps its
        // default handling.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    return true;
                }
                return false;
            }
        });
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // A null listener means OK just closes the dialog.
        builder.setPositiveButton(getString(ResourceUtil.getStringId(this, "ggee_button_ok")), null);
        builder.show();
	}

    private boolean checkUrl(String url) {
		try {
            // Matching uses only the path, as a substring, and the first match wins. For example,
            // if the notify path is /a/b, then a URL containing /a/b?x=1 opens notification
            // settings and returns true, so the web view does not load it.
            if (url.contains(notifySettingsUrl.getPath())) {
                loadNotifySetting();
                return true;
			} else if (url.contains(publishMigrationUrl.getPath())) {
			    showPublishMigrationToken();
			    return true;
			} else if (url.contains(acceptMigrationUrl.getPath())) {
			    showAcceptMigrationToken();
			    return true;
            }
		} catch (Exception e) {
			// A null field from a failed URI build throws here and is caught, so the URL is not
			// intercepted and false is returned.
			GameLog.logError("checkUrl error", e);
		}
        return false;
    }

	private void relaunchFromLauncher() {
        GameLog.logInfo("restart start");
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String className = "";
        // Picks the first launcher activity in this package. If none is found, className stays
        // empty when it is passed to setClassName.
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, 0)) {
            if (resolveInfo.activityInfo.packageName.equals(getPackageName())) {
                className = resolveInfo.activityInfo.name;
                break;
            }
        }
        intent.setClassName(this, className);
        startActivity(intent);
        // Finishing removes this activity so the relaunched entry point replaces it instead of
        // stacking on top.
        finish();
	}

    @Override
    protected void showUserId() {
        // Shows the session id under the user-id title.
        showAlertDialog(getString(ResourceUtil.getStringId(this, "ggee_user_id")), GgeeSdk.getInstance().getSessionId());
    }

    @Override
    protected void showPublishMigrationToken() {
        try {
            GameLog.logInfo("showPublishMigrationToken");
            new GgeePublishMigrationTokenDialog(this).show();
        } catch (Exception e) {
            GameLog.logError("showPublishMigrationToken error", e);
        }
    }

    @Override
    protected void showAcceptMigrationToken() {
        try {
            GameLog.logInfo("showAcceptMigrationToken");
            new GgeeAcceptMigrationTokenDialog(this).show();
        } catch (Exception e) {
            GameLog.logError("showAcceptMigrationToken error", e);
        }
    }

    @Override
    protected void loadNotifySetting() {
        try {
            GameLog.logInfo("loadNotifySetting");
            new GgeeNotificationSettingsDialog(this).show();
        } catch (Exception e) {
            GameLog.logError("loadNotifySetting error", e);
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			GameLog.logInfo("onCreate AsiaGameActivity");
            String userno = UserSession.getInstance().getUserNo();
            // With no user number, the web view is never set up and the app restarts from its
            // launcher entry.
            if (userno == null || userno.length() == 0) {
                relaunchFromLauncher();
            } else {
                // A bad URL is only logged, so loading and interception still go ahead. Any field
                // not yet assigned stays null and is handled by checkUrl's catch.
                try {
                    notifySettingsUrl = new URI(ServiceRegistry.getInstance().getService().getNotificationSettingUrl());
                    publishMigrationUrl = new URI(ServiceRegistry.getInstance().getService().getContinuationRegisterUrl());
                    acceptMigrationUrl = new URI(ServiceRegistry.getInstance().getService().getContinuationAcceptUrl());
                } catch (Exception e) {
                    GameLog.logError("url error", e);
                }
                ((GameWebView) getWebView()).setInitLoadUrl(UserSession.getInstance().getUrl());
                // Returning true from the interceptor marks the URL as handled natively by
                // checkUrl's dialogs.
                getWebViewClient().setUrlInterceptor(new UrlInterceptor() {
                    @Override
                    public boolean shouldIntercept(String url) {
                        return checkUrl(url);
                    }
                });
            }
		} catch (Exception e) {
			GameLog.logError("onCreate error", e);
		}
	}

}
