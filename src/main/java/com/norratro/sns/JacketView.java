/*
 * Hosts the Jacket web pages in a WebView with JavaScript, default caching, a progress-reporting
 * chrome client and a JavaScript bridge registered as "vividruntime". Every constructor runs
 * init(), and set() must then be called before loading, because it fills the handler, app ID, user
 * agent, cookie, DOM storage path and the base POST body that loadUrlAddData sends. Most bridge
 * calls from page script are forwarded to mHandler as messages with numeric codes. "_command"
 * instead runs a JacketCommandTask whose shared callback can reload the view, clear history or
 * release the mArg flag. The back key walks WebView history unless mReceivedError is set.
 */
package com.norratro.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;

import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.CachingWebViewClient;
import com.norratro.utils.ClearHistoryWebViewClient;
import com.norratro.utils.SnsSource;
import com.norratro.utils.noProguardInterface;
import com.norratro.utils.android.ConditionFlag;
import com.norratro.utils.android.HandlerCallbackTask;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.ResultCallback;
import com.norratro.utils.service.CookieStore;
import com.norratro.utils.service.DeviceIds;
import com.norratro.utils.service.SchemeHandler;
import com.norratro.utils.service.ServiceParams;
import com.norratro.utils.service.TrackerMars;

/**
 * JacketViewクラス
 *
 */
public class JacketView extends WebView {

	/** 固定URL */
	private static final String URL_ERROR = "file:///android_asset/ggee/jacket/%locale%/view/error.html";
	protected static final String URL_LOCAL_ADDRESS = "file:///android_asset/ggee/jacket/%locale%/";
	/** 追加Postデータ */
	private String mAddPostdata = "";

	/**
	 * Set by set(). The bridge methods that forward messages dereference it, so they rely on set()
	 * having run first.
	 */
	Handler mHandler;
	/**
	 * Sent as applicationId in the POST body and passed to command tasks, SchemeHandler and the
	 * signature computed in jacket_getHhid.
	 */
	String mAppID;
	private String mOrientation;
	private String mUserAgent;

	/**
	 * Cookie value stored against the Jacket view URL by setJacketCookie().
	 */
	private String mCookieurl;
	/**
	 * Base form body built by set(). loadUrlAddData reads it, so set() must come first.
	 */
	private String mPostdata;

	private Activity mActivity;
	/**
	 * Non-null only while onTwitterAuthStart is waiting on it. onVisibilityChanged and
	 * onTwitterError reach the same flag through this field.
	 */
	ConditionFlag mArg = null;
	// バックキー用変数
	protected boolean mBackKeyTracking = false;
	/**
	 * While true, the back key finishes the activity instead of walking history.
	 */
	protected boolean mReceivedError = false;
	/**
	 * プログレスバーのデフォルト閾値です。<br>
	 * 
	 * @see #setProgressbarVisibleThreshold(int)
	 */
	private static final int PROGRESSBAR_VISIBLE_THRESHOLD_DEFAULT = 36;

	private ProgressBar mProgressBar = null;

	private MenuWebChromeClient mWebChromeClient;

	/**
	 * Captured by the setWebViewClient override. goBack uses it to ask for a cached load, and
	 * clearHistory uses it when it is a ClearHistoryWebViewClient.
	 */
	CachingWebViewClient mWebViewClientBase;

	/**
	 * Factory that yields a fresh JacketCommandTask for each "_command" call.
	 * setJSCommandInterface can replace the default built in init().
	 */
	SnsSource mJSCommandInterface;

	public JacketView(Context context) {
		super(context);
		init();
	}

	public JacketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JacketView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Returns the activity given to setActivity, or null if that was never called. "_command"
	 * passes it on to each task.
	 */
	final Activity getActivity() {
		return mActivity;
	}

	/**
	 * Called from set() after mCookieurl is assigned. Any failure is printed and swallowed, so
	 * set() still finishes configuring the view.
	 */
	private void setJacketCookie() {
		// Cookieを設定
		Logger.logDebug("Jacket setJacketCookie start");
		try {
			String url = JacketUrls.getJacketViewUrl();
			CookieStore.setCookie(url, mCookieurl);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Consumes the back key on both DOWN and UP and acts only on the UP. The flag is raised only
	 * by a first DOWN (repeat 0), so an UP with no DOWN seen here does nothing, and auto-repeats
	 * of a held key are ignored. A press triggers exactly one goBack or finish.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 端末のキーコードを取得
		final int keyCode = event.getKeyCode();
		// 端末のキーイベントを取得
		final int action = event.getAction();
		// 繰り返し回数を取得
		final int repeatCount = event.getRepeatCount();
		boolean result = false;

		Logger.logDebug("JacketWebView dispatchKeyEvent:" + keyCode + " "
				+ event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN && repeatCount == 0) {
				mBackKeyTracking = true;
			}
			if (action == KeyEvent.ACTION_UP && mBackKeyTracking) {
				mBackKeyTracking = false;
				// Without history, or after an error, the hosting context is cast to Activity and
				// finished. A failed cast is silently ignored.
				if (canGoBack() && !mReceivedError) {
					Logger.logDebug("goBack");
					goBack();
				} else {
					// 戻るものが無い場合終了する。
					try {
						((Activity) this.getContext()).finish();
					} catch (Exception e) {
					}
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

	/**
	 * 戻る処理
	 */
	@Override
	public void goBack() {
		// Asks the caching client to serve the coming back navigation from cache before the base
		// class navigates.
		if (mWebViewClientBase != null) {
			mWebViewClientBase.useCacheNext(this);
		}
		super.goBack();
	}

	/**
	 * 初期処理
	 */
	public void init() {

		// エラー表示フラグ解除
		mReceivedError = false;

		// Passes through the overridden setWebViewClient, so mWebViewClientBase is filled if
		// JacketWebClient is a CachingWebViewClient.
		setWebViewClient(new JacketWebClient(this, getContext()));
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

		WebSettings settings = getSettings();
		Logger.logDebug("JacketWebView setting");
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		
		// Cache setting
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		Logger.logDebug("JacketWebView setting end");
		// Default command factory; each call builds a new task, so no task is reused between
		// commands.
		mJSCommandInterface = new SnsSource() {
			@Override
			public JacketCommandTask getSns() {
				return new JacketCommandTask();
			}

		};

		// Page script reaches the JI methods as window.vividruntime. Methods marked
		// @JavascriptInterface run on a WebView background thread rather than the UI thread.
		addJavascriptInterface(new JI(), "vividruntime");

		mWebChromeClient = new MenuWebChromeClient();
		// Default threshold 36; setProgressbarVisibleThreshold can change it later.
		mWebChromeClient.setProgressThreshold(PROGRESSBAR_VISIBLE_THRESHOLD_DEFAULT);
		setWebChromeClient(mWebChromeClient);

		// Takes focus so key events, including back, arrive at dispatchKeyEvent.
		requestFocus();
	}

	/**
	 * assets 内のエラーページを表示させる。 エラーページを表示させる際のbaseURLを指定することでエラー時点のURLを戻り先に指定することができる。
	 * 
	 * @param assetsPath
	 *            assets 内の HTML ファイルのパス
	 * @param baseURL
	 *            エラー時点のURL
	 */
	public void loadAssetsErrorPage(String assetsPath, String baseURL) {
		try {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(this.getResources().getAssets()
							.open(assetsPath.substring("file:///android_asset/"
									.length())), "UTF-8"));
			StringBuilder html = new StringBuilder();
			String buff;
			while ((buff = in.readLine()) != null) {
				html.append(buff).append("\n");
			}
			this.loadDataWithBaseURL(assetsPath, html.toString(),
					"text/html", "UTF-8", baseURL);
		} catch (Exception e) {
			Logger.logDebug("onReceivedError() e:" + e.toString());
		}
	}

	/**
	 * social game top画面のURLをロードします。<br>
	 */
	protected void loadGameTopUrl() {
		// Empty hook reached through the loadSocialGameTop callback; subclasses can load their own
		// top page here.
		Logger.logDebug("loadGameTopUrl not support");
	}

	/**
	 * POSTs mPostdata, with mAddPostdata appended after "&" only when it is non-empty. For
	 * example, "applicationId=A&vh=1…" plus "x=1" becomes "applicationId=A&vh=1…&x=1". Any
	 * exception, including a null extra string reaching length(), is logged and nothing loads.
	 */
	public void loadUrlAddData(String url) {
		Logger.logDebug("loadUrl url:" + url);
		try {
			String postData = mPostdata;
			// 追加Postデータをセット
			if (mAddPostdata.length() > 0) {
				postData = postData + "&" + mAddPostdata;
			}
			Logger.logDebug("post data:" + postData);
			super.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} catch (Exception e) {
			Logger.logDebug("wrong url: " + e.getMessage());
		}

	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// On becoming visible, a pending Twitter-auth flag is opened with setOpen(true). The try
		// block swallows any failure from that call.
		if (visibility == View.VISIBLE) {
			try {
				if (mArg != null) {
					mArg.setOpen(true);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Empty hook for subclasses, run before the menu message in ticket_openLocalMenu.
	 */
	protected void openLocalMenu() {
	}

	/**
	 * Needs mWebChromeClient from init(). Sets the user agent, stores the cookie and enables DOM
	 * storage, then builds the base POST body for loadUrlAddData.
	 */
	public void set(Handler handler, String appID, String orientation,
			String cookieurl, ProgressBar bar) {
		mHandler = handler;
		mAppID = appID;
		mOrientation = orientation;
		mCookieurl = cookieurl;
		mProgressBar = bar;
		mWebChromeClient.setOverlayView(mProgressBar);
		Context context = getContext();
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		mUserAgent = ServiceParams.getUserAgent();
		Logger.logDebug("userAgent :" + mUserAgent);
		WebSettings settings = getSettings();
		settings.setUserAgentString(mUserAgent);
		setJacketCookie();
		// DOM storage database path: <external storage>/Android/data/<package
		// name>/files/localstorage.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/Android/data/" + getContext().getPackageName()
				+ "/files/localstorage";
		Logger.logDebug("LocalStorage: " + path);
		settings.setDomStorageEnabled(true);
		settings.setDatabasePath(path);
		String verticalHorizontal = "";
		// "portrait" gives vh=1 and any other value gives vh=2; a null orientation throws here.
		if (mOrientation.equals("portrait")) {
			verticalHorizontal = "1";
		} else {
			verticalHorizontal = "2";
		}
		// Example with app ID "A", portrait and package "p":
		// "applicationId=A&vh=1&packageName=p&<default query>&imsi=…&imei=…". The pieces are
		// concatenated as given.
		mPostdata = "applicationId=" + mAppID + "&vh=" + verticalHorizontal
				+ "&packageName=" + context.getPackageName() + "&"
				+ ServiceParams.getDefaultQuery() + "&imsi="
				+ DeviceIds.getImsi(telephonyManager) + "&imei="
				+ DeviceIds.getDeviceId2(context);

	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Postデータを追加します。<br>
	 * 
	 * @param addPostData
	 *            Postデータ
	 */
	public void setAddPostData(String addPostData) {
		// Used only by later loadUrlAddData calls; an empty string adds nothing.
		mAddPostdata = addPostData;
	}

	public void setJSCommandInterface(SnsSource JSCommandInterface) {
		mJSCommandInterface = JSCommandInterface;
	}

	/**
	 * プログレスバーの表示を非表示を切り替える際の閾値を変更します。<br>
	 * 
	 * @param threshold
	 *            プログレスバーの表示の切り替え閾値
	 */
	public void setProgressbarVisibleThreshold(int threshold) {
		Logger.logDebug("setProgressbarVisibleThreshold() threshold:"
				+ threshold);
		mWebChromeClient.setProgressThreshold(threshold);
	}

	/**
	 * Read by dispatchKeyEvent to choose between history and finishing.
	 */
	public void setReceivedError(boolean receivedError) {
		mReceivedError = receivedError;
	}

	public void setTransmissionBgView(View bgView) {
		mWebChromeClient.setBgView(bgView);
	}

	/**
	 * CachingWebViewClientを登録する場合に保持します。<br>
	 * 
	 * @param client
	 *            WebViewClient
	 */
	@Override
	public void setWebViewClient(WebViewClient client) {
		// Only a CachingWebViewClient replaces the kept reference. Setting any other client leaves
		// the previous caching client in mWebViewClientBase.
		if (client instanceof CachingWebViewClient) {
			mWebViewClientBase = (CachingWebViewClient) client;
		}
		super.setWebViewClient(client);
	}

	/**
	 * 表示状態に切り替えます。<br>
	 */
	public void visibleAnimation() {
		Logger.logDebug("start visibleAnimation");
		// Only changes visibility; onVisibilityChanged then releases a pending mArg flag.
		setVisibility(View.VISIBLE);
	}

	/**
	 * JavaScriptインターフェース
	 */
	public class JI implements noProguardInterface {
		/**
		 * One callback object shared by every task that "_command" starts.
		 */
		JacketCallback mCompleteListener;

		public JI() {
			super();
			mCompleteListener = new JacketCallback() {
				@Override
				public void onTrialDenied() {
					// Forwards the trial-denied event to mHandler as a message code with no
					// payload.
					JacketView.this.mHandler.sendMessage(JacketView.this.mHandler.obtainMessage(524289));
				}

				@Override
				public void loadUrl(final String msg) {
					Logger.logDebug("onComplete msg:" + msg);
					// A null URL is ignored, and load errors are logged rather than thrown.
					if (msg != null) {
						try {
							JacketView.this.loadUrl(msg);
						} catch (Exception e) {
							Logger.logErrorException("JSCommand load url error", e);
						}
					}
				}

				@Override
				public void onTwitterAuthStart() {
					// The new flag is published in mArg before the wait so onVisibilityChanged or
					// onTwitterError can call setOpen on it. waitForOpen runs on the calling
					// thread, and the field is cleared once it returns.
					JacketView.this.mArg = new ConditionFlag();
					JacketView.this.mArg.waitForOpen();
					JacketView.this.mArg = null;
				}

				@Override
				public void onClosePurchase(String result) {
					// The purchase result string travels as the message obj.
					JacketView.this.mHandler.sendMessage(JacketView.this.mHandler.obtainMessage(524290, result));
				}

				@Override
				public void onTwitterError() {
					// Opens a pending flag with false and drops it; does nothing when no wait is
					// pending.
					if (JacketView.this.mArg != null) {
						JacketView.this.mArg.setOpen(false);
						JacketView.this.mArg = null;
					}

				}

				@Override
				public void clearHistory() {
					// Acts only when the kept caching client is a ClearHistoryWebViewClient;
					// otherwise the request is dropped.
					if (JacketView.this.mWebViewClientBase != null &&
							JacketView.this.mWebViewClientBase instanceof ClearHistoryWebViewClient) {
						((ClearHistoryWebViewClient) JacketView.this.mWebViewClientBase).reserveClearHistory();
					}
				}

				@Override
				public void loadSocialGameTop() {
					JacketView.this.loadGameTopUrl();
				}
			};
		}

		/**
		 * Each call gets a new task with the shared listener. It is executed with the command
		 * string, app ID, this view, the handler and the activity, in that order.
		 */
		@JavascriptInterface
		public void _command(final String str) {
			Logger.logDebug("postMessage msg:" + str);

			JacketCommandTask task = JacketView.this.mJSCommandInterface.getSns();
			task.setListener(mCompleteListener);
			task.execute(str, JacketView.this.mAppID, JacketView.this, JacketView.this.mHandler, JacketView.this.getActivity());
		}

		@JavascriptInterface
		public void jacket_browserLaunch(final String uri_name) {
			Logger.logDebug("jacket_browserLaunch uri_name:" + uri_name);

			// Any URI string becomes an ACTION_VIEW intent. If no activity can start it, the error
			// is logged.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri_name));
			try {
				JacketView.this.getContext().startActivity(intent);
			} catch (Exception e) {
				Logger.logErrorException("jacket_browserLaunch url:" + uri_name, e);
			}

		}

		@JavascriptInterface
		public int jacket_displayHeight() {
			// Current view size in pixels, which is 0 before layout.
			return JacketView.this.getHeight();
		}

		@JavascriptInterface
		public int jacket_displayWidth() {
			return JacketView.this.getWidth();
		}

		@JavascriptInterface
		public String jacket_getAppId() {
			// Taken from ServiceRegistry, not from mAppID.
			return ServiceRegistry.getInstance().getAppId();
		}

		@JavascriptInterface
		public String jacket_getAppInfo(String type_str) {
			Logger.logDebug("jacket_getAppInfo:" + type_str);
			String ret = "";
			try {
				// Only "1" returns app info. Other numbers log a warning, and a non-numeric or
				// null string is caught; both return "".
				int type = Integer.parseInt(type_str);
				switch (type) {
					case 1:
						ret = TrackerMars.getAppInfo(JacketView.this.getContext());
						break;
					default:
						Logger.logWarning("unknown type:" + type_str);
						break;
				}
			} catch (Exception e) {
				Logger.logDebug("jacket_getAppInfo error e:" + e.toString());
			}
			return ret;
		}

		@JavascriptInterface
		public String jacket_getHhid() {
			String hhid = DeviceIds.computeSignature(
					JacketView.this.getContext(), JacketView.this.mAppID);
			return hhid;
		}

		@JavascriptInterface
		public int jacket_getRuntimeVersion() {
			int runtimeversion = 0;
			try {
				// Any failure is logged and reported as 0.
				runtimeversion = ServiceParams.getVersionCode();
			} catch (Exception e) {
				Logger.logErrorMessage("jacket_getRuntimeVersion error:"
								+ e.toString());
				runtimeversion = 0;
			}
			return runtimeversion;
		}

		@JavascriptInterface
		public void jacket_initializeApp() {
			Logger.logDebug("jacket_initializeApp");
			try {
				// Forwarded with no obj; failures, including a missing handler, are swallowed.
				JacketView.this.mHandler.sendMessage(JacketView.this.mHandler.obtainMessage(
						327686, null));
			} catch (Exception e) {
				// 例外は無視する
			}
		}

		@JavascriptInterface
		public void jacket_launchApp(final String str1, final String str2) {
			Logger.logDebug("jacket_launchApp name:" + str1 + " url:" + str2);

			// The handler receives a two-element array, [name, url], as obj.
			String args[] = new String[2];
			args[0] = str1;
			args[1] = str2;

			Message msg = JacketView.this.mHandler.obtainMessage(
					327685, args);
			JacketView.this.mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void jacket_launchGameByID(String appid) {
			Logger.logDebug("jacket_launchGameByID appid:" + appid);
			Message msg = JacketView.this.mHandler.obtainMessage(
					2, appid);
			JacketView.this.mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void jacket_launchURL(final String str) {
			// Posted so SchemeHandler runs on the handler's thread instead of the bridge thread.
			JacketView.this.mHandler.post(new Runnable() {
				@Override
				public void run() {
					SchemeHandler task = new SchemeHandler(JacketView.this.getContext(), JacketView.this.mAppID,
							0);
					task.handle(str);
				}
			});

		}

		@JavascriptInterface
		public void jacket_screenshotTake() {
			// 処理なし
		}

		@JavascriptInterface
		public void jacket_screenshotUpload() {
			// 処理なし
		}

		@JavascriptInterface
		public void jacket_setClipboardText(final String str) {
			try {
				// HandlerCallbackTask receives the handler and text, and the callback sets its
				// result, cast to String, as clipboard text.
				HandlerCallbackTask task = new HandlerCallbackTask(JacketView.this.mHandler, str);
				task.setCallback(new ResultCallback() {
					@Override
					public void onResult(Object result) {
						ClipboardManager clip = (ClipboardManager)
								JacketView.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText((String) result);
					}
				});
				task.execute();
			} catch (Exception e) {
				// 例外は無視する
			}
		}

		@JavascriptInterface
		public void jacket_setLaunchParameter(final String params) {
			try {
				// Parameters are forwarded as obj, and any exception is ignored.
				JacketView.this.mHandler.sendMessage(JacketView.this.mHandler.obtainMessage(327684, params));
			} catch (Exception e) {
				// 例外は無視する
			}
		}

		@JavascriptInterface
		public void jacket_setTrialLaunchParameter(final String params) {
			try {
				// Same forwarding as jacket_setLaunchParameter but with its own message code.
				JacketView.this.mHandler.sendMessage(JacketView.this.mHandler.obtainMessage(327687, params));
			} catch (Exception e) {
				// 例外は無視する
			}
		}

		@JavascriptInterface
		public void jacket_showToast(String str) {
			try {
				// Same pattern as the clipboard call; the callback shows the result as a long
				// toast.
				HandlerCallbackTask task = new HandlerCallbackTask(JacketView.this.mHandler, str);
				task.setCallback(new ResultCallback() {
					@Override
					public void onResult(Object result) {
						Toast.makeText(JacketView.this.getContext(), (String) result, Toast.LENGTH_LONG)
								.show();
					}
				});
				task.execute();
			} catch (Exception e) {
				// 例外は無視する
			}
		}

		@JavascriptInterface
		public void jacket_storeLaunch(final String appid) {
			Logger.logDebug("jacket_storeLaunch appid:" + appid);
			Message msg = JacketView.this.mHandler.obtainMessage(
					3, appid);
			JacketView.this.mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void jacket_syncCookie() {
			// getInstance throws IllegalStateException until an instance exists, so one is created
			// on first use before syncing.
			CookieSyncManager instance;
			try {
				instance = CookieSyncManager.getInstance();
			} catch (IllegalStateException e) {
				instance = CookieSyncManager.createInstance(JacketView.this.getContext());
			}
			instance.sync();
		}

		// ////View////////////////////////////////////////////////
		@JavascriptInterface
		public void jacket_viewAdd(String viewname, int x, int y, int width,
				int height, boolean enable) {
			// 処理なし
		}

		@JavascriptInterface
		public void jacket_viewLoadUrl(String viewname, String url) {
			// 処理なし
		}

		@JavascriptInterface
		public void jacket_viewRemove(String viewname) {
			// viewname is ignored; the handler only receives the message code.
			Logger.logDebug("jacket_viewRemove");
			Message msg = JacketView.this.mHandler.obtainMessage(
					6, null);
			JacketView.this.mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void jacket_viewSetLayout(String viewname, int x, int y, int width,
				int height) {
			// 処理なし
		}

		@JavascriptInterface
		public void jacket_viewSetVisibility(String viewname, boolean vivibility) {
			// 処理なし
		}

		@JavascriptInterface
		public void ticket_openLocalMenu(final boolean loading) {
			Logger.logDebug("ticket_openLocalMenu:" + loading);
			// Only true opens the menu and notifies the handler; false does nothing.
			if (loading) {
				// メニュー表示させる
				JacketView.this.openLocalMenu();
				JacketView.this.mHandler.sendMessage(JacketView.this.mHandler
						.obtainMessage(327682, null));
			}
		}

	}

}
