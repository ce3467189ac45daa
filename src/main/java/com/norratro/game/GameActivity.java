/*
 * Hosts a game in a WebView placed inside a layout whose resources are looked up by name at
 * runtime, and passes menu and back keys, new intents, activity results and lifecycle events on to
 * the web view and the SDK. onCreate resolves every resource id first, then sets the content view,
 * wires the buttons and builds the web view with its chrome and page clients, so the lookups that
 * follow find their views. A settings menu turns the chosen item into a command number that picks
 * an action such as reload, cache clearing, a scale change that restarts the process, or exit
 * confirmation. The isFullscreen and reflectPause flags, set by the custom-view listener, change
 * how the back key and pause/resume are handled.
 */
package com.norratro.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.GgeeListener;
import com.norratro.GgeeSdk;
import com.norratro.facebook.FacebookManager;
import com.norratro.game.share.TwitterOauthService;
import com.norratro.game.utils.GameFinishTimerActivity;
import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.ImageProgressLayout;
import com.norratro.game.utils.RandomImageProgressLayout;
import com.norratro.game.utils.ResourceUtil;
import com.norratro.game.web.CustomViewListener;
import com.norratro.game.web.FullscreenChromeClient;
import com.norratro.game.web.GameWebView;
import com.norratro.game.web.GameWebViewClient;
import com.norratro.ticket.facebook.FacebookTicket;
import com.norratro.utils.android.DeviceInfoStore;
import com.norratro.utils.android.DisplayUtil;
import com.norratro.utils.android.LicenseDialog;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.utils.service.TwitterManager;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Game activity.
 */
public class GameActivity extends GameFinishTimerActivity implements View.OnClickListener {

	/**
	 * Shown as the title of the exit and cache dialogs; read from the app_name string in onCreate
	 * and null before that.
	 */
	private String appTitle;

	/**
	 * Built in setupWebView and set to null in onDestroy, so calls after destroy raise
	 * NullPointerException, which onNewIntent and onActivityResult catch and log.
	 */
	GameWebView webView;
	private GameWebViewClient webViewClient;
	private FullscreenChromeClient chromeClient;
	/**
	 * Created by createProgressView, added to the progress layout, and handed to the chrome client
	 * as its overlay view.
	 */
	private View loadingView;

	// リソース
	private int layoutId;
	/**
	 * Each id below is resolved by name in loadResourceIds; getIdentifier returns 0 when the name
	 * is absent, which is why later code tests these ids against 0 before using them.
	 */
	private int logoDrawableId;
	private int exitTitleId;
	private int cacheMessageId;
	private int yesId;
	private int noId;
	private int scaleMessageId;
	private int scaleOkId;
	private int cancelId;
	private int mainFrameId;
	private int logoViewId;
	private int circleButtonId;
	private int settingButtonId;
	private int webViewLayoutId;
	private int progressBarId;
	private int bgViewLayoutId;
	/**
	 * These two hold color resource ids, not color values; setupWebView turns them into colors
	 * with getColor.
	 */
	private int transitionBgColor;
	private int viewBgColor;

	/**
	 * True while a custom view from the chrome client is shown; the back key then goes to the
	 * chrome client, and onPause hides the custom view.
	 */
	boolean isFullscreen = false;
	// フルスクリーンの切替えにより pause の状態を切り替えるフラグ
	boolean reflectPause = false;

	/**
	 * The root frame that full-screen custom-view layouts are added to and removed from.
	 */
	RelativeLayout mainFrame;

	/**
	 * Created on the first menu request and reused after that.
	 */
	GameMenu exitDialog;

	private void showExitMenu() {
		if (exitDialog == null) {
			exitDialog = new GameMenu(this);
		}
		// The menu is first opened with false; command 0 in dialogClickListener opens it again
		// with true.
		exitDialog.show(this, dialogClickListener, false);
	}

	private void exitGame() {
		finish();
	}

	/**
	 * All lookups are made against the app's own package. The logo depends on screen width in
	 * pixels: a width of 600 fails the 720 test and passes the 540 test, so the w540 logo is
	 * picked; widths under 540 get the plain logo.
	 */
	private void loadResourceIds() {
		layoutId = getResources().getIdentifier("main", "layout", getPackageName());
		exitTitleId = getResources().getIdentifier("ggee_MainFinish_Title", "string", getPackageName());
		cacheMessageId = getResources().getIdentifier("ggee_jacket_webview_clean_message", "string", getPackageName());
		yesId = getResources().getIdentifier("ggee_Main_Yes", "string", getPackageName());
		noId = getResources().getIdentifier("ggee_Main_No", "string", getPackageName());
		scaleMessageId = getResources().getIdentifier("ggee_jacket_webview_game_scale_msg", "string", getPackageName());
		scaleOkId = getResources().getIdentifier("ggee_jacket_webview_game_scale_ok", "string", getPackageName());
		cancelId = getResources().getIdentifier("ggee_cancel", "string", getPackageName());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;

		if (720 <= width) {
			logoDrawableId = getResources().getIdentifier("ggee_header_logo_w720", "drawable", getPackageName());
		} else if (540 <= width) {
			logoDrawableId = getResources().getIdentifier("ggee_header_logo_w540", "drawable", getPackageName());
		} else {
			logoDrawableId = getResources().getIdentifier("ggee_header_logo", "drawable", getPackageName());
		}
		mainFrameId = getResources().getIdentifier("ggee_game_main_frame", "id", getPackageName());
		logoViewId = getResources().getIdentifier("ggee_header_logo", "id", getPackageName());
		circleButtonId = getResources().getIdentifier("ggee_game_circle_button", "id", getPackageName());
		settingButtonId = getResources().getIdentifier("ggee_game_setting_button", "id", getPackageName());
		webViewLayoutId = getResources().getIdentifier("ggee_game_game_web_view_layout", "id", getPackageName());
		progressBarId = getResources().getIdentifier("ggee_game_progress_bar", "id", getPackageName());
		bgViewLayoutId = getResources().getIdentifier("ggee_game_game_bg_view_layout", "id", getPackageName());
		transitionBgColor = getResources().getIdentifier("game_transition_bgcolor", "color", getPackageName());
		viewBgColor = getResources().getIdentifier("game_view_bgcolor", "color", getPackageName());
	}

	/**
	 * Relies on setContentView having run, since every container comes from findViewById. The
	 * loading view is created first so that it can be passed to the chrome client as its overlay.
	 */
	private void setupWebView() {
		RelativeLayout webViewLayout = (RelativeLayout) findViewById(webViewLayoutId);
		RelativeLayout bgViewLayout = (RelativeLayout) findViewById(bgViewLayoutId);
		RelativeLayout progressBarLayout = (RelativeLayout) findViewById(progressBarId);
		Resources resources = getResources();

		mainFrame = (RelativeLayout) findViewById(mainFrameId);
		loadingView = createProgressView();
		progressBarLayout.addView(loadingView);
		webView = new GameWebView(this);
		// SDK callbacks: a finish request asks for exit confirmation, a close request finishes the
		// activity, and an error loads the given query string in the web view.
		webView.init(new GgeeListener() {

			@Override
			public void onFinish() {
				showExitConfirm();
			}

			@Override
			public void onMessage(Message msg) {

			}

			@Override
			public void onClose() {
				exitGame();
			}

			@Override
			public void onError(String query) {
				webView.loadUrl(query);
			}
		}, getIntent());
		webView.setOption(this);
		webView.setActivity(GameActivity.this);
		chromeClient = new FullscreenChromeClient();
		chromeClient.setOverlayView(loadingView);
		// If the color id cannot be resolved, getColor throws, the error is only logged, and the
		// chrome client is never given the background view.
		try {
			if (transitionBgColor != 0) {
				bgViewLayout.setBackgroundColor(resources.getColor(transitionBgColor));
				chromeClient.setBgView(bgViewLayout);
			}
		} catch (Exception e) {
			GameLog.logError("setBackgroundColor error", e);
		}
		chromeClient.setProgressThreshold(100);
		chromeClient.setVideoLoadingProgressView(new ProgressBar(this));
		chromeClient.setCustomViewListener(new CustomViewListener() {

			@Override
			public View onCustomViewShow(View view) {

				// reflectPause is only ever set to true, never cleared, so after the first custom
				// view onPause and onResume keep forwarding to the WebView for the rest of the
				// activity's life.
				reflectPause = true;
				isFullscreen = true;
				RelativeLayout fullscreenLayout = new RelativeLayout(GameActivity.this);

				fullscreenLayout.setBackgroundColor(Color.BLACK);
				// A black layout that fills its parent keeps the custom view centred and hides the
				// game behind it; the layout is returned to the chrome client.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

				params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
				fullscreenLayout.addView(view, params);
				mainFrame.addView(fullscreenLayout);
				return fullscreenLayout;
			}

			@Override
			public void onCustomViewHide(View view) {

				isFullscreen = false;
				// ViewGroup.removeView does nothing when the view is not a child of mainFrame.
				mainFrame.removeView(view);
			}
		});
		webView.setWebChromeClient(chromeClient);
		webViewClient = new GameWebViewClient(getApplicationContext());
		webViewClient.initSnsTracker();
		webView.setWebViewClient(webViewClient);

		// Relaunched inside the same process
		if (getIntent().hasExtra("pid")) {

			// The extra defaults to 0, which never equals a running process id, so resetCaller
			// runs only when the extra holds this very process's id.
			if (android.os.Process.myPid() == getIntent().getIntExtra("pid", 0)) {
				webViewClient.resetCaller();
			}
		}
		try {
			if (viewBgColor != 0) {
				webView.setBackgroundColor(resources.getColor(viewBgColor));
			}
		} catch (Exception e) {
			GameLog.logError("setBackgroundColor error", e);
		}
		// The web view is added only after both clients are attached, and then takes focus so key
		// events reach it.
		webViewLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		webView.requestFocus();
	}

	/**
	 * Translates the clicked list position into a command number through exitDialog; numbers
	 * outside 0 to 14 do nothing, and any exception thrown by an action is logged rather than
	 * crashing the activity.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			try {
				switch (exitDialog.getCommandId(which)) {
					case 0:
						exitDialog.show(GameActivity.this, dialogClickListener, true);
						break;
					case 1:
						showExitConfirm();
						break;
					case 2:
						getWebView().reload();
						break;
					case 3:
						GgeeSdk.getInstance().openJacketDefault();
						break;
					case 4:
						loadNotifySetting();
						break;
					case 5:
						showCleanCacheDialog();
						break;
					case 6:
						openSettingsScreen();
						break;
					case 7:
						showOpeningMovieSettings();
						break;
					case 8:
						showRestartDialog(false);
						break;
					case 9:
						showRestartDialog(true);
						break;
					case 10:
						showSoundSettings();
						break;
					case 11:
						showKakaoMemberId();
						break;
					case 12:
						showUserId();
						break;
					case 13:
						showPublishMigrationToken();
						break;
					case 14:
						showAcceptMigrationToken();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				GameLog.logError("error", e);
			}
		}
	};

	protected void showUserId() {

	}

	/**
	 * スケール変換ダイアログ表示
	 */
	public void showRestartDialog(final boolean fitMode) {
		// Command 8 calls this with false and command 9 with true. Confirming saves the fit mode,
		// finishes the activity and restarts the app; the cancel button has no listener and only
		// dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(scaleMessageId));
		builder.setPositiveButton(getString(scaleOkId), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DisplayUtil.setFitMode(GameActivity.this, fitMode);
				exitGame();
				restartApp();
			}
		});
		builder.setNegativeButton(getString(cancelId), null);
		builder.show();
	}

	protected void showPublishMigrationToken() {

	}

	protected void showAcceptMigrationToken() {

	}

	protected void loadNotifySetting() {
		try {
			GgeeSdk.getInstance().openJacketWithHelp();
		} catch (Exception e) {
			GameLog.logError("loadNotifySetting error", e);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The menu key acts on ACTION_UP only, so one press opens the menu once. Back is always
		// reported as handled and never reaches super, so it does not finish the activity by
		// default; in full screen it goes only to the chrome client. All other keys take the
		// default path.
		boolean processed = true;

		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU: {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					GameLog.logInfo("key draw return");
					showExitMenu();
				}
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				if (isFullscreen) {
					chromeClient.handleKeyEvent(event);
					break;
				}
				webView.dispatchKeyEvent(event);
				break;
			}
			default: {
				processed = super.dispatchKeyEvent(event);
				break;
			}
		}
		return processed;
	}

	protected void showExitConfirm() {
		// The key listener consumes only the search key; back and other keys behave as usual, and
		// the No button just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		builder.setTitle(appTitle);
		builder.setNegativeButton(getString(noId), null);
		builder.setMessage(getString(exitTitleId));
		builder.setPositiveButton(getString(yesId), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitGame();
			}
		});
		builder.show();
	}

	protected void showCleanCacheDialog() {
		// There is no negative button; the dialog is left with the back key, and only Yes clears
		// the cache.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		});
		builder.setTitle(appTitle);
		builder.setMessage(getString(cacheMessageId));
		builder.setPositiveButton(getString(yesId), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cleanCache();
			}
		});
		builder.show();
	}

	protected void openSettingsScreen() {
		LicenseDialog dialog = new LicenseDialog(this);
		dialog.show();
	}

	public void cleanCache() {
		try {
			// Passing true also removes the cache files on disk; failures, such as a null web view
			// after onDestroy, are logged.
			webView.clearCache(true);
		} catch (Exception e) {
			GameLog.logError("cleanCache error", e);
		}
	}

	protected void showSoundSettings() {

	}

	protected void showOpeningMovieSettings() {

	}

	protected void showKakaoMemberId() {

	}

	/**
	 * アプリ再起動
	 */
	protected void restartApp() {
		// Takes the first launcher activity whose package matches this app, starts it in a new
		// task with CLEAR_TOP, then kills this process right away, so the game comes back in a
		// fresh process with a new WebView.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);

		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		String packageName = getPackageName();
		List<ResolveInfo> activities = getPackageManager().queryIntentActivities(launchIntent, 0);
		String className = "";

		for (ResolveInfo activity : activities) {
			if (activity.activityInfo.packageName.equals(packageName)) {
				className = activity.activityInfo.name;
				break;
			}
		}
		launchIntent.setClassName(GameActivity.this, className);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(launchIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * ボタン初期化
	 */
	protected void setupButtons() {

		// When the SNS menu is off, the circle button is hidden if its id resolves. An id of
		// 0 would make findViewById return null.
		if (GameSettings.getInstance().isSnsMenu()) {
			if (circleButtonId != 0) {
				findViewById(circleButtonId).setOnClickListener(this);
			}
		} else if (circleButtonId != 0) {
			findViewById(circleButtonId).setVisibility(View.GONE);
		}
		// The setting button and the logo are each skipped when their id did not resolve; a logo
		// drawable id of 0 leaves the logo view without a background.
		if (settingButtonId != 0) {
			findViewById(settingButtonId).setOnClickListener(this);
		}
		if (logoViewId != 0) {
			findViewById(logoViewId).setBackgroundResource(logoDrawableId);
		}
	}

	/**
	 * Picks one of three loading views. If the anim_progress_config XML resolves, a random-image
	 * layout is used; otherwise, if the anime_loading.xml asset exists, an image layout is used;
	 * otherwise a plain spinner. Each one starts hidden.
	 */
	protected View createProgressView() {
		View progressView = null;
		int configId = ResourceUtil.getXmlId(this, "anim_progress_config");

		if (configId != 0) {
			RandomImageProgressLayout layout = new RandomImageProgressLayout(this);

			layout.setVisibility(View.GONE);
			layout.setAnimationInAsset(configId);
			progressView = layout;
		} else {
			try {
				// The stream is opened only to test whether the asset exists and is closed at
				// once; any failure, such as a missing file, falls back to the spinner.
				InputStream in = getResources().getAssets().open("anime_loading.xml");

				in.close();
			} catch (Exception e) {
				progressView = new ProgressBar(this, null, android.R.attr.progressBarStyle);
				progressView.setVisibility(View.GONE);
				return progressView;
			}
			ImageProgressLayout layout = new ImageProgressLayout(this);

			layout.setVisibility(View.GONE);
			layout.setAnimationInAsset("anime_loading");
			progressView = layout;
		}
		return progressView;
	}

	protected WebView getWebView() {
		return webView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result goes to both SDK handlers first, then to the web view and the Facebook API
		// object; a NullPointerException from either of the last two is logged, so the ones
		// already handled are unaffected.
		GgeeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
		GgeeSdk.getInstance().onLegacyActivityResult(requestCode, resultCode, data);
		try {
			webView.onActivityResult(requestCode, resultCode, data);
			FacebookManager.getInstance().getApi().onActivityResult(requestCode, resultCode, data);

		} catch (NullPointerException e) {
			GameLog.logError("onActivityResult error", e);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are found again on each click and compared by identity with the clicked view.
		final View circleButton = findViewById(circleButtonId);
		final View settingButton = findViewById(settingButtonId);

		if (v == circleButton) {
			GgeeSdk.getInstance().openJacketWithGuide();
		} else if (v == settingButton) {
			showExitMenu();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int resId = getResources().getIdentifier("app_name", "string", getPackageName());

		appTitle = getString(resId);
		try {
			// Hardware acceleration is considered only from API 16. On API 16 itself it is enabled
			// only when the stored GL renderer string contains the vendor token tested here, so an
			// empty or missing string disables it; it is always disabled for the one listed model.
			// For example, API 18 on any other model gets it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				String glRenderer = DeviceInfoStore.getValue(GameActivity.this, "gl_renderer");
				boolean isEnabled = true;
				
				if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
						&& ((glRenderer == null) || (glRenderer.length() == 0) || (glRenderer.indexOf("NVIDIA") == -1))) {
					isEnabled = false;
				}
				if (Build.MODEL.equals("SC-04E")) {
					isEnabled = false;
				}
				if (isEnabled) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				}
			}
		} catch (Exception e) {
			GameLog.logError("init error", e);
		}
		try {
			// The status bar is hidden only when the activity starts in landscape.
			if (GameActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (Exception e) {
			GameLog.logError("landscape error", e);
		}
		// Ids must be resolved before setContentView uses layoutId, and buttons and the web view
		// need the inflated layout, so this order must be kept.
		loadResourceIds();
		GgeeSdk.getInstance().attachActivity(GameActivity.this);
		setContentView(layoutId);
		setupButtons();
		setupWebView();
		// The Twitter and Facebook managers are given providers bound to this activity after the
		// web view exists.
		TwitterManager.getInstance().setProvider(new TwitterOauthService(this));
		FacebookManager.getInstance().setApi(new FacebookTicket());
		AnalyticsHub.launchGame2();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Loading is stopped before destroy, and the field is cleared so later callbacks fail
			// into their catch blocks instead of touching a destroyed view.
			webView.stopLoading();

			webView.destroy();
			webView = null;
		} catch (Exception e) {
			GameLog.logError("onDestroy error", e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// The new intent goes only to the web view.
			webView.onNewIntent(intent);
		} catch (NullPointerException e) {
			GameLog.logError("onNewIntent error", e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			AnalyticsHub.pauseGameView2();

			// Any custom view is hidden before pausing. WebView.onPause is looked up and called
			// through reflection, and every failure is only printed.
			if (isFullscreen) {
				chromeClient.onHideCustomView();
			}
			if (reflectPause) {
				Method m = WebView.class.getMethod("onPause", (Class<?>[]) null);

				m.invoke(webView, (Object[]) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			AnalyticsHub.trackGameView2(null);

			// Mirrors onPause: once reflectPause is set, WebView.onResume is called through
			// reflection on every resume.
			if (reflectPause) {
				Method m = WebView.class.getMethod("onResume", (Class<?>[]) null);

				m.invoke(webView, (Object[]) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected GameWebViewClient getWebViewClient() {
		return webViewClient;
	}
}
