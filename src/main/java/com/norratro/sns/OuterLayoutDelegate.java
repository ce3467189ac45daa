package com.norratro.sns;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SubMenu;
import android.widget.ProgressBar;

import com.norratro.GgeeSdk;
import com.norratro.utils.android.Logger;

/**
 * The delegate for the ggee_outer layout: the menu web view inside SNSView, with the ticket bar
 * on top and the footer below.
 */
public class OuterLayoutDelegate extends GameWebDelegate {

	GameMenuWebView gameMenuWebView;
	SNSView snsView;

	/** SNSView's taps: ticket start and update go to the callback, pages to the web view. */
	private final SNSEventListener eventListener = new SNSEventListener() {
		public void onTicketStart() {
			getCallback().onStart();
		}

		public void onTicketUpdate() {
			getCallback().onUpdate();
		}

		public void onLoadUrl(String url) {
			gameMenuWebView.loadUrlAddData(url);
		}
	};

	@Override
	public GameMenuWebView createWebView(Activity activity, String applicationId, String cookie_url, String title,
			String version, boolean is_openmenu, Handler handler, GameCallback callback) {
		// Both views are looked up in the activity's current layout. ggee_outer must already be
		// set, or findViewById returns null.
		ProgressBar progress = (ProgressBar)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_game_menu_progressbar"));
		// The progress bar is passed where this method has the title; the title itself is not
		// passed on.
		gameMenuWebView = createWebView(activity, applicationId, cookie_url, progress, version, is_openmenu, handler, callback);
		// 前画面コードをセットする
		gameMenuWebView.setAddPostData("refererPageCode=1");
		// SNSView is set up after the web view exists, because init is handed that web view.
		snsView = (SNSView)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_sns_view"));
		snsView.init(activity, eventListener, progress, gameMenuWebView);
		return gameMenuWebView;
	}

	@Override
	public GameMenuWebView createWebView(Activity activity, String applicationId, String cookie_url, String title,
			Handler handler, GameCallback callback) {
		// As in GameMenuPanel, the title stands in for the version.
		return createWebView(activity, applicationId, cookie_url, title, title, false, handler, callback);
	}

	@Override
	public void reload() {
		// Only the menu page reloads; SNSView is not touched.
		gameMenuWebView.reload();
	}

	/** The outer layout has no appli button to put an icon on. */
	@Override
	public void onCustomEvent(int event) {
		Logger.logDebug("onCustomEvent:" + event);
	}

	/** The outer layout has no update or share block to swap. */
	@Override
	public void launchPlatform(Activity activity, String selId) {
		Logger.logDebug("launchPlatform:" + selId);
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message kinds are ignored.
		switch (msg.what) {
		case 7:
			Logger.logDebug("HANDLER_TYPE_OPEN_URL");
			// msg.obj must be a String URL; anything else throws ClassCastException.
			gameMenuWebView.loadUrlAddData((String)msg.obj);
			break;
		case 393218:
			// footerHighlight() from the page
			snsView.changeFooterImgHighlight((String)msg.obj);
			break;
		case 393219:
			// a page has finished, or back went to it
			snsView.checkFooterVisibleUrlPatterns((String)msg.obj);
			// Footer visibility is set before the highlight, both for the same URL.
			snsView.changeFooterImgHighlight((String)msg.obj);
			break;
		}
	}

	/** Back closes the footer menu first; otherwise the key goes to the web view. */
	@Override
	public void onKeyDown(KeyEvent event) {
		// dispatchKeyEvent returns true when SNSView used the key. Only then is the web view
		// skipped.
		if (!snsView.dispatchKeyEvent(event)) {
			gameMenuWebView.dispatchKeyEvent(event);
		}
	}

	@Override
	public void addMenuItems(SubMenu menu) {
		// The sub menu is left empty.
		Logger.logDebug("addSubMenu");
	}
}
