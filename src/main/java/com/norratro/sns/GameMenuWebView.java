/*
 * A WebView for the game menu that forwards page events to a Handler supplied by its owner.
 * initWebView must run first: it stores the handler and title, installs a GameMenuWebClient, and
 * exposes a GameMenuJI object to page script. Each script call only posts a Message to that
 * handler. Unless keys are passed through, the back key steps back through history, first posting
 * the previous URL to the handler, or asks whether to quit through a dialog whose OK posts message
 * 6.
 */
package com.norratro.sns;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.widget.ProgressBar;

import com.norratro.GgeeSdk;
import com.norratro.config.RegionUrlResolver;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ServiceParams;

public class GameMenuWebView extends JacketView {
	/**
	 * Resolved once, when the class loads, using RegionUrlResolver selectors 1 and 2.
	 */
	static final String baseUrl = RegionUrlResolver.getInstance().getSocialGameUrl(1);
	static final String errorUrl = RegionUrlResolver.getInstance().getSocialGameUrl(2);
	Handler messageHandler;
	/**
	 * When true, every key goes to the default WebView handling and the back-key logic is skipped.
	 */
	private boolean passThroughKeys = false;
	boolean localMenuOpened = false;
	private String title;
	boolean pendingLoad = false;

	/**
	 * The asset path is passed through ServiceParams.localizeUrl before loading.
	 */
	public void loadErrorPage() {
		loadUrl(ServiceParams.localizeUrl(getContext(), "file:///android_asset/ggee/jacket/%locale%/view/error_social.html"));
	}

	public GameMenuWebView(Context context) {
		super(context);
	}

	public void initWebView(Handler handler, String appId, String orientation, String cookieUrl, ProgressBar bar, String title) {
		super.set(handler, appId, orientation, cookieUrl, bar);
		messageHandler = handler;
		this.title = title;
		setWebViewClient(new GameMenuWebClient(this, getContext()));
		GameMenuJI ji = new GameMenuJI();
		addJavascriptInterface(ji, "vividruntime");
	}

	public void setPassThroughKeys(boolean pass)
	{
		passThroughKeys = pass;
	}

	/**
	 * With passThroughKeys off, the back key is always reported as handled for both DOWN and UP,
	 * and other keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean r = true;

		if (passThroughKeys)
		{
			r = super.dispatchKeyEvent(event);
		}
		else
		{
			Logger.logDebug("GameMenuWebView dispatchKeyEvent:" + event.getKeyCode() + " " + event);
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Tracking starts only on the first DOWN, so key repeats do not restart it,
					// and UP acts only if that DOWN reached this view.
					if (event.getRepeatCount() == 0) {
						mBackKeyTracking = true;
					}
				}
				if (event.getAction() == KeyEvent.ACTION_UP ) {
					if (mBackKeyTracking) {
						mBackKeyTracking = false;
						// After a load error (mReceivedError), going back is skipped and the quit
						// dialog is shown instead.
						if (this.canGoBack() && !mReceivedError) {
							WebBackForwardList list = this.copyBackForwardList();

							// The entry before the current one is the page goBack will show. For
							// example, with history [A, B, C] at index 2, B's URL is posted before
							// navigating.
							String url = list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl();
							Logger.logDebug("dispatchKeyEvent() lastUrl:" + url);

							messageHandler.sendMessage(messageHandler.obtainMessage(393219, url));

							Logger.logDebug("dispatchKeyEvent() goBack()");
							this.goBack();
						}
						else {
							// If building or showing the dialog throws, the back press silently
							// does nothing.
							try {
								AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
								DialogUtil.disableSearchKey(dialog);
								String OKButton = getContext().getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_MainFinish_OKButton"));
								String CancelButton = getContext().getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_MainFinish_OKCancel"));
								dialog.setCancelable(false);
								dialog.setTitle(title);
								dialog.setMessage(getContext().getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_MainFinish_Title")));
								dialog.setPositiveButton(OKButton, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Logger.logDebug("onClick:" + which);
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											Message msg = messageHandler.obtainMessage(6, null);
											messageHandler.sendMessage(msg);
											break;
										}
									}
								});
								dialog.setNegativeButton(CancelButton, null);
								dialog.show();
							}
							catch (Exception e) {
							}
						}
					}
				}
				break;
			default:
				r = super.dispatchKeyEvent(event);
				break;
			}
		}

		return r;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {
			// On a first-finger down, focus is taken if missing so that later key events reach
			// dispatchKeyEvent. Errors are logged, and the superclass still gets the event.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				final boolean result = isFocused();
				if (!result) {
					requestFocus();
				}
				break;
			}
		} catch (Exception e) {
			Logger.logErrorMessage("onTouchEvent e:" + e.toString());
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void openLocalMenu() {
		Logger.logDebug("openLocalMenu ******");
		localMenuOpened = true;
	}

	/**
	 * Methods called from page script, which run off the UI thread; each one only posts a Message
	 * so that the handler does the work. The no-argument footerHighlight posts a null object, and
	 * the other overload posts the URL.
	 */
	public class GameMenuJI extends JacketView.JI {

		@JavascriptInterface
		public void footerHighlight() {

			Logger.logDebug("GameMenuJI footerHighlight()");
			Message msg = messageHandler.obtainMessage(393218, null);
			messageHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void footerHighlight(String url) {

			Logger.logDebug("GameMenuJI footerHighlight() url:" + url);
			Message msg = messageHandler.obtainMessage(393218, url);
			messageHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void openTransparentView(String url) {

			Logger.logDebug("GameMenuJI openTransparentView() url:" + url);
			Message msg = messageHandler.obtainMessage(458754, url);
			messageHandler.sendMessage(msg);
		}
	}
}
