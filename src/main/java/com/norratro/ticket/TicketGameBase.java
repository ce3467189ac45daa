/*
 * Default TicketCallbacks base. Most hooks do nothing or return fixed values (available, enabled,
 * not logged in, menu type 0), leaving getGameId, getVersion, prepareGame and initGame to
 * subclasses. Reset and restart work as a pair: resetAccount wipes the app's databases, cache,
 * preferences and cookies and sets a flag. restartApp acts only once that flag is set, relaunching
 * this package's launcher activity and killing the current process. The context must be an
 * Activity wherever a dialog or version check is shown.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.utils.FileUtils;
import com.norratro.utils.SdkUpdateChecker;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;

import java.io.File;
import java.util.List;

public abstract class TicketGameBase
implements TicketCallbacks
{
    /**
     * Set by resetAccount and never cleared here; restartApp does nothing until it is true.
     */
    private boolean resetRequested = false;
	private Context context;

	public TicketGameBase(final Context context) {
		this.context = context;
	}

    @Override
    public void restartApp() {
        String activity = null;
        if (resetRequested) {
            Logger.logDebug("all delete restart");

            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> apps = getContext().getPackageManager().queryIntentActivities(intent, 0);
            // Scans every launcher activity on the device and keeps the last one whose package
            // matches this app, so with several matches the later entry wins.
            for (int i = 0; i < apps.size(); i++) {
                final ResolveInfo info = apps.get(i);
                if (info.activityInfo.packageName.equals(getContext().getPackageName())) {
                    activity = info.activityInfo.name;
                }
            }
            // If no launcher activity of this package is found, nothing is restarted and the
            // process stays alive.
            if (activity != null) {
                final Intent intent2 = new Intent(Intent.ACTION_MAIN);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent2.setClassName(getContext().getPackageName(), activity);
                getContext().startActivity(intent2);

                // The process is killed right after the launch request, so the relaunched activity
                // comes up in a new process instead of reusing in-memory state.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    public void setMenuListener(final TicketMenuListener listener) {
        // do nothing
    }

    @Override
    public void setEnabled(final boolean enable) {
        // do nothing
    }

    @Override
    public void onClose() {
        // do nothing
    }

	public Context getContext() {
		return context;
	}

	@Override
	public void openAvatar() {
		// for subclass implementation 

	}

	@Override
	public void showSplash() {
		// for sublcass implementation 

	}

	@Override
	public void refreshGame() {
		// for sublcass implementation 

	}

	@Override
	public void startTrial() {
		// for sublcass implementation 

	}

	@Override
	public void versionCheck() {
		// Each call starts a new background thread, so the check never runs on the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new SdkUpdateChecker().checkAppVersion((Activity) getContext());
			}
		}).start();
	}

	public void onHidden() {
		// for sublcass implementation 

	}

	@Override
	public void onConfirmed() {
        // do nothing
	}

    @Override
    public void resetAccount() {
        try {
            Logger.logDebug("resetAccount start");
            // The flag is set before any deletion, so restartApp still proceeds if a later step
            // throws and the rest of the reset is skipped.
            resetRequested = true;

            final ApplicationInfo applicationInfo =
                getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), 0);
            
            // The path is dataDir + separator + "databases" + separator; the cache path below is
            // built the same way.
            final File db = new File(applicationInfo.dataDir.concat(File.separator).concat("databases").concat(File.separator));
            FileUtils.deleteDirectory(db);
    
            final File cache = new File(applicationInfo.dataDir.concat(File.separator).concat("cache").concat(File.separator));
            FileUtils.deleteDirectory(cache);
    
            PrefReader.clear(getContext());
            DialogUtil.showMessageDialog((Activity) getContext(),
                                         getContext(),
                                         getContext().getString(ApplicationContextHolder.getInstance().getResourceId("string",
                                                                                                                    "ggee_ticket_rpk_all_uninstall_complete")),
                                                                                                                    true,
                                                                                                                    null);
    
            // Cookies are cleared only on API 19 and up; on older versions they survive the reset.
            if ((android.os.Build.VERSION.SDK_INT >= 19)) {
                android.webkit.CookieManager.getInstance().removeSessionCookie();
                android.webkit.CookieManager.getInstance().removeAllCookie();
                android.webkit.CookieSyncManager.getInstance().sync();
            }
        }
        catch (final Exception e) {
            // do nothing
        }
    }

	@Override
	public void onLaunchFailed() {
        // do nothing
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

    @Override
    public int getMenuType() {
        return 0;
    }

	@Override
	public boolean isEnabledFlag() {
		return true;
	}
}
