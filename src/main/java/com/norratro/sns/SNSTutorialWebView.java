/*
 * Tutorial overlay built on GameMenuWebView: initWebView runs the parent setup, then forces a
 * software layer, prefers cached content, registers TutorialJI under "vividruntime", clears the
 * background and loads the given URL. The back key, once history is used up or an error was seen,
 * and both closeTransparentView calls send the same view-switch message to the handler stored
 * here.
 */
package com.norratro.sns;

import java.lang.reflect.Method;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.norratro.utils.android.Logger;

/**
 * チュートリアル用WebView
 *
 */
public class SNSTutorialWebView extends GameMenuWebView {

	/**
	 * Separate from the parent's mHandler and set only in initWebView, so key handling and
	 * TutorialJI need initWebView to run first.
	 */
	Handler handler;
	private boolean backKeyTracking = false;

	public SNSTutorialWebView(Context context) {
		super(context);
	}

	public void initWebView(final Handler handler, String appID, String orientation, String cookieurl, String loadUrl, ProgressBar bar, String title) {

		super.initWebView(handler, appID, orientation, cookieurl, bar, title);

		try {
			// Looked up by reflection, so where setLayerType is absent the call is skipped and the
			// exception only logged.
			Method set = this.getClass().getMethod("setLayerType", int.class, Paint.class);
			set.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
		}catch(Exception e) {
			Logger.logDebug("Exception e:" + e.toString());
		}
		WebSettings settings = getSettings();
		// Overrides the default mode: cached copies are used even when stale, and the network only
		// when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		addJavascriptInterface(new TutorialJI(), "vividruntime");
		// 背景透過
		setBackgroundColor(0);

		this.handler = handler;

		Logger.logDebug("set() url:" + loadUrl);
		// Plain GET load, not the POST built by loadUrlAddData.
		loadUrl(loadUrl);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 端末のキーコードを取得
		final int keyCode = event.getKeyCode();
		// 端末のキーイベントを取得
		final int action = event.getAction();
		// 繰り返し回数を取得
		final int repeatCount = event.getRepeatCount();
		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN && repeatCount == 0) {
				backKeyTracking = true;
			}
			if (action == KeyEvent.ACTION_UP && backKeyTracking) {
				backKeyTracking = false;

				// Same back-key tracking as JacketView, but instead of finishing the activity it
				// asks the handler to switch views.
				if (canGoBack() && !mReceivedError) {
					Logger.logDebug("dispatchKeyEvent() goBack()");
					goBack();
				} else {
					Logger.logDebug("dispatchKeyEvent() HANDLER_TYPE_VIEW_SWITCH");
					// viewの切り替え
					handler.sendMessage(handler.obtainMessage(458755));
				}
			}

			result = true;
			break;
		default:
			// 基底クラスに渡す。
			result = super.dispatchKeyEvent(event);
			break;
		}

		return result;
	}

	public class TutorialJI extends GameMenuJI {

		public TutorialJI() {
			super();
		}

		@JavascriptInterface
		public void closeTransparentView() {
			Logger.logDebug("closeTransparentView()");
			// viewの切り替え
			SNSTutorialWebView.this.handler.sendMessage(SNSTutorialWebView.this.handler.obtainMessage(458755));
		}

		@JavascriptInterface
		public void closeTransparentView(String url) {
			Logger.logDebug("closeTransparentView() url:" + url);
			// viewの切り替え
			SNSTutorialWebView.this.handler.sendMessage(SNSTutorialWebView.this.handler.obtainMessage(458755, url));
		}

	}
}
