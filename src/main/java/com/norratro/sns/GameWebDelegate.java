/*
 * Base for the delegates that build the controller's web view and receive its forwarded menu, key,
 * message and lifecycle events. The protected createWebView stores the activity, app id, version,
 * callback and open-menu flag, works out the orientation, and builds a GameMenuWebView; the
 * getters expose those values to subclasses after it runs. Lifecycle hooks do nothing by default,
 * and isSplashShowing returns false.
 */
package com.norratro.sns;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SubMenu;
import android.widget.ProgressBar;

import com.norratro.utils.android.Logger;

public abstract class GameWebDelegate {
	private Activity activity;
	private String appId;
	private String version;
	private String orientation;
	private GameCallback callback;
	private boolean openMenu = false;
	protected Activity getActivity() {
		return activity;
	}
	protected Context getContext() {
		return activity;
	}
	protected String getAppId() {
		return appId;
	}
	protected String getVersion() {
		return version;
	}
	protected String getOrientation() {
		return orientation;
	}
	protected GameCallback getCallback() {
		return callback;
	}
	protected boolean isOpenMenu() {
		return openMenu;
	}
	/**
	 * Returns null if building or initializing the view throws; the fields are stored before that
	 * point in either case.
	 */
	protected GameMenuWebView createWebView(Activity activity, String applicationId, String cookie_url, ProgressBar progress, String version,
			boolean is_openmenu, Handler handler, GameCallback callback) {
		this.activity = activity;
		this.appId = applicationId;
		this.version = version;
		this.callback = callback;
		this.openMenu = is_openmenu;
		GameMenuWebView webView = null;
		try {
			Logger.logDebug("initBase");
			// Defaults to portrait; only a landscape configuration changes it, and an error while
			// reading it keeps portrait.
			orientation = "portrait";
			try {
				int orientation_mode = getContext().getResources().getConfiguration().orientation;
				if (orientation_mode == Configuration.ORIENTATION_LANDSCAPE) {
					orientation = "landscape";
				}
			} catch (Exception e) {
			}
			webView = new GameMenuWebView(getContext());
			webView.setActivity(activity);
			webView.initWebView(handler, appId, orientation, cookie_url, progress, version);
		} catch (Exception e) {			
		}
		return webView;

	}
	public abstract GameMenuWebView createWebView(final Activity activity, final String applicationId, final String cookie_url, final String title,
			final String version, final boolean is_openmenu, final Handler handler, final GameCallback callback);
	public abstract GameMenuWebView createWebView(final Activity activity, final String applicationId, final String cookie_url, final String title,
			final Handler handler, final GameCallback callback);
	public abstract void reload();
	public abstract void onCustomEvent(final int event);
	public abstract void launchPlatform(final Activity activity, final String selId);
	public abstract void handleMessage(final Message msg);
	public abstract void onKeyDown(KeyEvent event);
	public abstract void addMenuItems(final SubMenu menu);
	protected void onReset() {
	}
	protected void openSocialGame() {
	}
	protected void onStart() {
	}
	protected void onResume() {
	}
	protected void onPause() {
	}
	protected void onStop() {
	}
	protected void onDestroy() {
	}
	/**
	 * While this returns true, the controller delays view-switch and splash messages.
	 */
	protected boolean isSplashShowing() {
		return false;
	}
}
