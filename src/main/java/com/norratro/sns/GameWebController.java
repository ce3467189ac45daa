/*
 * Abstract controller that builds a menu web view through a delegate chosen from the layout id,
 * then turns handler messages, menu selections and callback events into page loads, dialogs, app
 * launches or subclass hooks. Lifecycle and key events are forwarded to the delegate. initialize
 * or initWebView must run first: they set context, appId, delegate and webView, which later calls
 * rely on. The handler and callback are passed into the web view, which sends messages and events
 * back; handleGameUrl also posts to the same handler. parameters holds space-split values taken
 * from messages, hands them to launched apps and is then cleared.
 */
package com.norratro.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norratro.GgeeSdk;
import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.AvatarConstants;
import com.norratro.config.JacketUrls;
import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.FileUtils;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.DisplayUtil;
import com.norratro.utils.android.LicenseDialog;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.VersionDialog;
import com.norratro.utils.service.ServiceParams;

import java.io.File;
import java.lang.reflect.Method;

@SuppressWarnings("unused")
public abstract class GameWebController {
	/**
	 * Passed to the delegate's web view. Network error and menu click call onReady, exit and start
	 * call onError, finish calls onClose, a launch request calls openPage, and update hands appId
	 * to openUrl.
	 */
	GameCallback callback = new GameCallback() {
		@Override
		public void onNetworkError() {
			GameWebController.this.onReady();
		}

		@Override
		public void onLaunchRequest(final String type, final String url, final String json) {
			GameWebController.this.openPage(type, url, json);
		}

		@Override
		public void onFinish() {
			GameWebController.this.onClose();
		}

		@Override
		public void onExit() {
			GameWebController.this.onError();
		}

		@Override
		public void onMenuClick() {
			GameWebController.this.onReady();
		}

		@Override
		public void onStart() {
			GameWebController.this.onError();
		}

		@Override
		public void onUpdate() {
			GameWebController.this.openUrl(appId);
		}
	};
	/**
	 * Chosen once by chooseDelegate; null until initialize or initWebView runs, so forwarding
	 * methods called earlier throw.
	 */
	GameWebDelegate delegate;
	Context context;
	String appId;
	private GameMenuWebView webView;
	/**
	 * Set only by initWebView; when true, loadUrlWithReferer no longer appends refererPageCode=1
	 * to its post data.
	 */
	private boolean initialized = false;
	/**
	 * Shown by the version dialog (menu id 10); stays empty unless initialize sets it.
	 */
	private String version = "";
	/**
	 * Set by initialize; the first view-switch message (393217) clears it and is re-posted 1000 ms
	 * later, so the delay happens once.
	 */
	boolean directSocialGame = false;
	/**
	 * Space-split value from messages 327684 or 327687, null when none; sent as the arguments
	 * extra to launched apps, checked by launchAvatarPlatform, and cleared after a launch.
	 */
	String[] parameters = null;
	/**
	 * Bound to the looper of the thread that constructs the controller. It handles messages from
	 * the web view and from this class; an exception thrown in any branch is caught and dropped,
	 * so that message is lost without a log.
	 */
	final Handler handler = new Handler() {
		/**
		 * 各種メッセージの処理を行う。
		 */
		@Override
		public void handleMessage(final Message msg) {

			Logger.logDebug("mGameHandler: msg.what:" + msg.what);

			try {
				switch (msg.what) {
				case 6:
					onClose();
					break;
				case 2:
					// obj must be a String; a null obj skips the load.
					if (msg.obj != null) {
						loadUrl((String) msg.obj);
					}
					break;
				case 3:
					if (msg.obj != null) {
						openUrl((String) msg.obj);
					}
					break;
				// The shared avatar directory is deleted first; a failure there is logged, and
				// onUninstall still runs.
				case 327686:
					try {
						String avatar_dir = ServiceRegistry.getInstance().getCommonAppDir("avatar");
						Logger.logDebug("all uninstall dir:" + avatar_dir);
						FileUtils.deleteDirectory(new File(avatar_dir));
					} catch (Exception e) {
						Logger.logErrorException("avatar dir error",e);
					} 
					onUninstall();
					break;
				case 327684 : {
					String value = (String) msg.obj;
					Logger.logDebug("value:" + value + ":end");
					// For example "a b" gives {"a","b"}; a null obj throws and the outer catch
					// drops the message.
					parameters = value.split(" ");
				} break;
				case 327685 : {
					// obj must be a String array with at least two entries: type, then url, as
					// launchActivity expects.
					String[] infos = (String[]) (msg.obj);
					launchActivity(infos[0], infos[1]);
					break;
				}
				case 327687 : {
					String value = (String) msg.obj;
					Logger.logDebug("value:" + value + ":end");
					parameters = value.split(" ");
				} break;
				case 327689 :
					// The menu id comes in arg1 and is handled with no dialog title.
					handleMenuItem(context, msg.arg1, null);
					break;
				// Delivery is put off once by 1000 ms while directSocialGame is set, then every
				// 500 ms while the splash shows. Only after that is the URL tried as a game URL,
				// and anything handleGameUrl refuses goes to the delegate.
				case 393217:
					if (directSocialGame) {
						Logger.logDebug("mDirectSocialGame wait HANDLER_TYPE_VIEW_SWITCH ");
						directSocialGame = false;
						// A copy is posted because the message being handled is still in use and
						// is recycled when this method returns.
						final Message delay = new Message();
						delay.copyFrom(msg);
						handler.sendMessageDelayed(delay, 1000);
					} else if(delegate.isSplashShowing()){
						Logger.logDebug("isSplashAnimation wait HANDLER_TYPE_VIEW_SWITCH ");
						final Message delay = new Message();
						delay.copyFrom(msg);
						handler.sendMessageDelayed(delay, 500);
					} else if (!handleGameUrl((String) msg.obj)) {
						delegate.handleMessage(msg);
					}
					break;
				// Polls every 100 ms while the splash shows and the window has focus; once either
				// stops holding, appId is loaded. scheduleSplashCheck starts this.
				case 327688:
					if (delegate.isSplashShowing() && getActivity().hasWindowFocus()) {
						Logger.logDebug("isSplashAnimation wait HANDLER_TYPE_DELAY_SPLASH_DIRECT_PLAY ");
						handler.sendEmptyMessageDelayed(327688, 100);
					} else {
						loadUrl(appId);
					}
					break;
					// Codes not listed here, such as 7 from showNotifications, go to the delegate.
					default:
					delegate.handleMessage(msg);
					break;
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Subclass hooks, called from handler messages, menu choices, confirm dialogs and callback
	 * events.
	 */
	public abstract void openUrl(final String message);
	public abstract void loadUrl(final String url);
	public abstract void openPage(final String page, final String header, final String body);
	public abstract void onClose();
	public abstract void onUninstall();
	public abstract void onInit();
	public abstract void onVerify();
	public abstract void onReady();
	public abstract void onError();
	public abstract void onAvatarPlatform();

	// 指定パッケージのメタデータにアバタープラットフォーム指定があるか
	private boolean hasAvatarPlatform(String appId) {
		// True only when the package's manifest metadata has a ggee_avatar_platform string. A
		// missing package or an absent metadata bundle throws, which is treated as false.
		boolean hasAvatarPlatform = false;
		Logger.logDebug("isAvatarPlay : " + appId);
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					appId, PackageManager.GET_META_DATA);
			String meta = ai.metaData.getString("ggee_avatar_platform");
			hasAvatarPlatform = (meta != null);
		} catch (Exception e) {
		}
		return hasAvatarPlatform;
	}

	/**
	 * Casts context, which initialize and initWebView always set from an Activity.
	 */
	private Activity getActivity() {
		return (Activity)context;
	}

	// アバタープラットフォーム起動
	private void launchAvatarPlatform() {
		// Opens the market page for the avatar package when this app lacks avatar-platform
		// metadata or when any parameter equals a start-page name; otherwise calls
		// onAvatarPlatform. Errors are logged.
		try {
			Logger.logDebug("launchAvatarPlatform");
			// Checks this app's own package; the local hides the appId field.
			String appId = context.getPackageName();
			boolean isAvatarOriginal = false;
			String[] hasAvatarOriginalName = AvatarConstants.getStartPageParams();
			if (null != parameters) {
				for (String string : parameters) {
					for (String name : hasAvatarOriginalName) {
						if (string.equals(name)) {
							isAvatarOriginal = true;
						}
					}
				}
			}
			Logger.logDebug("isAvatarOriginal : " + isAvatarOriginal);
			if (!hasAvatarPlatform(appId) || isAvatarOriginal) {
				// マーケットのアバタープラットフォームのページを開く
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(ServiceRegistry.getInstance()
								.getMarketSearchBase()
								+ RegionUrlResolver.getInstance().getAvatarPackage()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, which is what the version
				// check tests.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				context.startActivity(intent);
				// Parameters are dropped once the market has been opened.
				clearParameters();
			} else {
				onAvatarPlatform();
			}
		} catch (Exception e) {
			Logger.logErrorMessage("launchAvatarPlatform:" + e.toString());
		}
	}

	/**
	 * Recursively removes image and background drawables from a view tree. v must not be null, or
	 * setBackgroundDrawable throws.
	 */
	public static final void releaseView(final View v) {
		// 最初にこの View 自身の処理を行う
		Logger.logDebug("view: " + v);
		if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(null);
			Logger.logDebug("imageview free");
		}
		// BackgroundにもDrawableが設定されることがある
		v.setBackgroundDrawable(null);

		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;

			// 子 View を再帰的に処理する
			final int nChildren = vg.getChildCount();
			// Depth-first: each child's whole subtree is cleared before the next child.
			for (int iChild = 0; iChild < nChildren; iChild++) {
				releaseView(vg.getChildAt(iChild));
			}
		}
	}

	/**
	 * レイアウトのIDをもとにDelegateのサブクラスを選択。
	 * @param layout_id
	 */
	private void chooseDelegate(int layout_id) {
		// The first choice wins, so a later initialization with another layout keeps the existing
		// delegate.
		if (delegate != null) {
			return;
		}
		// Resolves ggee_outer in the app's own package; any other layout id gets GameMenuPanel.
		int outer_id = context.getResources().getIdentifier("ggee_outer", "layout", context.getPackageName());
		if (outer_id == layout_id) {
			delegate = new OuterLayoutDelegate();
		} else {
			delegate = new GameMenuPanel();
		}
	}

	/**
	 * ゲーム起動用URLのチェック
	 *
	 * @param url
	 * @return 可否
	 */
	final boolean handleGameUrl(final String url) {
		// A null or empty URL is not handled.
		if (url == null || url.length() == 0) {
			return false;
		}
		// Strips whichever social-game prefix matches, trying the free one first, and keeps the
		// text before the first '?'. For example, prefix + "com.ex.game?ref=1" gives appId
		// "com.ex.game".
		final String url_prefix_free = RegionUrlResolver.getInstance().getSocialGameUrl(1);
		final String url_prefix_premium = RegionUrlResolver.getInstance().getSocialGameUrl(2);
		String appId = null;
		if (url.startsWith(url_prefix_free)) {
			appId = url.substring(url_prefix_free.length());
		} else if (url.startsWith(url_prefix_premium)) {
			appId = url.substring(url_prefix_premium.length());
		} else {
			return false;
		}
		int pos = appId.indexOf("?");
		if (-1 != pos) {
			appId = appId.substring(0, pos);
		}
		Logger.logDebug("checkAppId() appId:" + appId);
		try {
			// Only loader types 2 and 0 accept the URL. Message 327684 splits the full URL into
			// parameters, then message 2 loads appId. Both go to the same handler in order, so
			// parameters are set before loadUrl runs.
			int loader = AssetPathResolver.getLoaderType(context, null);
			if (loader == 2 || loader == 0) {
				Message msg = handler.obtainMessage(327684, url);
				handler.sendMessage(msg);
				msg = handler.obtainMessage(2, appId);
				handler.sendMessage(msg);
				return true;
			}
		} catch (Exception e) {
			Logger.logErrorMessage("checkAppId() Exception e:" + e.toString());
		}
		// Other loader types, or an exception, leave the URL unhandled; the view-switch branch
		// then passes it to the delegate.
		return false;
	}
	public void onCustomEvent(int event) {
		delegate.onCustomEvent(event);
	}
	/**
	 * Unlike onCustomEvent, a failure in the delegate here is ignored.
	 */
	public void launchPlatform(Activity activity, String selId) {
		try {
			delegate.launchPlatform(activity, selId);
		} catch (Exception e) {
		}
	}
	/**
	 * An alternative to initialize. It uses the shorter createWebView, marks initialized, and
	 * loads next_page_url, or the error page when offline. No catch guards it, so a failure
	 * propagates to the caller.
	 */
	public void initWebView(Activity activity, String applicationId, String cookie_url,
			final String title, String add_post_data, int layout_id, String next_page_url) {
		context = activity;
		appId = applicationId;
		chooseDelegate(layout_id);
		webView = delegate.createWebView(activity, applicationId, cookie_url, title, handler, callback);
		initialized = true;
		// For example, "a=1" becomes "refererPageCode=1&a=1"; null becomes just
		// "refererPageCode=1".
		if (add_post_data != null) {
			add_post_data = "refererPageCode=1&" + add_post_data;
		} else {
			add_post_data = "refererPageCode=1";
		}
		webView.setPassThroughKeys(true);
		webView.setAddPostData(add_post_data);
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!ServiceParams.isConnected(cm)) {
			webView.loadErrorPage();
		} else {
			webView.loadUrlAddData(next_page_url);
		}
		// 初期化完了。ゲーム起動アニメーション
		webView.visibleAnimation();
	}
	/**
	 * 初期化
	 *
	 * @param { Activity } activity Activityリファレンス
	 * @param { String } application_id アプリケーションID
	 * @param { String | null } cookie_url アクセス先URL
	 * @param { String | null } appTitle アプリタイトル
	 * @param { String | null } version バージョン
	 * @param { boolean } is_openmenu true の場合は初期ページを読み込む
	 * @param { int } layout_id レイアウトID
	 * @param { boolean } directSocialGame ゲーム起動を優先するオプション
	 */
	public void initialize(final Activity activity, String application_id, String cookie_url,
			final String appTitle, final String version, final boolean is_openmenu, int layout_id, boolean directSocialGame) {
		// Everything runs inside one logging catch, so a failure part way leaves the fields set up
		// to that point.
		try {
			Logger.logDebug("init");
			Logger.logDebug("appid:" + application_id);
			Logger.logDebug("cookie_url" + cookie_url);
			Logger.logDebug("title" + appTitle);
			Logger.logDebug("version" + version);
			Logger.logDebug("is_openmenu" + is_openmenu);
			Logger.logDebug("directSocialGame:" + directSocialGame);

			context = activity;
			appId = application_id;
			this.version = version;
			this.directSocialGame = directSocialGame;
			// A delegate from an earlier call is kept.
			chooseDelegate(layout_id);
			webView = delegate.createWebView(activity, application_id, cookie_url,
					appTitle, version, is_openmenu, handler, callback);
			// The page code sent with the next load depends on the flag: SOCIALGAMETOP, with the
			// delegate told to open the game, or AMLAUNCH.
			if (directSocialGame) {
				// ゲーム起動が優先。
				webView.setAddPostData("targetPageCode=SOCIALGAMETOP&refererPageCode=1");

				delegate.openSocialGame();
			} else {
				webView.setAddPostData("targetPageCode=AMLAUNCH&refererPageCode=1");
			}
			// Without is_openmenu nothing loads here; the post data waits for a later load, such
			// as loadUrlWithReferer with empty data.
			if (is_openmenu) {
				ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (!ServiceParams.isConnected(cm)) {
					webView.loadErrorPage();
				} else {
					webView.loadUrlAddData(JacketUrls.getJacketRedirectUrl());
				}
			}
			// 初期化完了アニメーション
			webView.visibleAnimation();
			try {
			    // Above API 11 the options menu is rebuilt by calling invalidateOptionsMenu
			    // through reflection. A failure is logged and does not stop initialize.
			    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					Logger.logDebug("invalidateOptionsMenu");
					Class<?> actionbar = Class.forName("android.app.Activity");
	                Method method = actionbar.getMethod("invalidateOptionsMenu", (Class<?>[]) null);
	                if (null != method ) {
	                	method.invoke(activity);
	                }
				}
			} catch (Exception e) {
				Logger.logErrorMessage("menu invalidateOptionsMenu error");
			}
		} catch (Exception e) {
			Logger.logErrorMessage("webview setting error e:" + e.toString());
		}
	}
	/**
	 * isWifi defaults to false, so the license and verify items are left out.
	 */
	public void createOptionsMenu(Context activity, Menu menu, boolean canStartGame, boolean fWebEvent) {
		createOptionsMenu(activity, menu, canStartGame, fWebEvent, false);
	}
	/**
	 * メニューに項目を追加
	 *
	 * @param Menu
	 *            menu
	 * @param canStartGame
	 *            ゲーム初期化の項目を追加するか
	 * @param fWebEvent
	 *            true:閉じる項目、false:終了項目
	 * @param isWifi
	 *            ライセンスとゲーム検証の項目を追加するか
	 */
	public void createOptionsMenu(Context activity, Menu menu, boolean canStartGame, boolean fWebEvent, boolean isWifi) {
		// refresh_web
		menu.add(0, 4, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_refresh")).setIcon(GgeeSdk.getInstance().lookupInt("R.drawable.ggee_menu_refresh"));
		// Manual
		menu.add(0, 1, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_help")).setIcon(GgeeSdk.getInstance().lookupInt("R.drawable.ggee_menu_help"));

		// お知らせ
		menu.add(0, 11, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_menu_loader_notifications")).setIcon(GgeeSdk.getInstance().lookupInt("R.drawable.ggee_menu_notifications"));
		// settings
		menu.add(0, 7, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_setting")).setIcon(GgeeSdk.getInstance().lookupInt("R.drawable.ggee_menu_manage"));

		// The More submenu gets the delegate's items first, then license and verify (isWifi), game
		// init (canStartGame), one scale toggle, and clean cache last.
		SubMenu sub_menu = menu.addSubMenu(0, 6, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_Main_more_menu")).setIcon(GgeeSdk.getInstance().lookupInt("R.drawable.ggee_menu_more"));
		delegate.addMenuItems(sub_menu);

		if (isWifi) {
			sub_menu.add(0, 5, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_Main_about_licenses"));
			sub_menu.add(0, 9, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_game_verify"));
		}
		if (canStartGame) {
			sub_menu.add(0, 2, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_game_init"));
		}
		// Only one scale item is added: 13 when fit is on, 12 when it is off; handleMenuItem turns
		// 13 into fit off.
		if (DisplayUtil.isScalingEnabled(activity.getResources())) {
			if (DisplayUtil.isFitEnabled(activity)) {
				sub_menu.add(0, 13, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_game_scale_off"));
			} else {
				sub_menu.add(0, 12, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_game_scale_on"));
			}
		}
		sub_menu.add(0, 0, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_clean"));
		// The top level ends with close (id 8, closes at once) or finish (id 3, asks first).
		if (fWebEvent) {
			menu.add(0, 8, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_close")).setIcon(GgeeSdk.getInstance().lookupInt("R.drawable.ggee_menu_finish"));
		} else {
			menu.add(0, 3, 0, GgeeSdk.getInstance().lookupInt("R.string.ggee_MainFinish_OKButton")).setIcon(GgeeSdk.getInstance().lookupInt("R.drawable.ggee_menu_finish"));
		}
	}
	public void onKeyDown(KeyEvent event) {
		try {
			delegate.onKeyDown(event);
		} catch (Exception e) {
		}
	}
	public void onKeyUp(KeyEvent event) {
		try {
			delegate.onKeyDown(event);
		} catch (Exception e) {
		}
	}
	public void onReset() {
		delegate.onReset();
	}
	/**
	 * ゲーム起動用URLを処理する。
	 *
	 * @param type
	 * @param url
	 */
	public void launchActivity(String type, String url) {
		// type has the form "package/activity"; url is the browser fallback.
		try {
			try {
				String[] splitString = type.split("/");
				String packagename = splitString[0];
				// Naming this app's own package loads appId in the web view instead of starting an
				// activity.
				if (context.getPackageName().equals(packagename)) {
					// 自身アプリを直接開こうとした場合
					loadUrl(appId);
					return;
				}
				// 他アプリを直接開けるかをチェックする（あれば開ける）、無ければコッチに落とす
				String activity = splitString[1];
				Intent intent = new Intent();
				intent.setClassName(packagename, activity);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The launched activity gets playtype=direct and, when present, the parameters,
				// which are cleared after the start.
				intent.putExtra("playtype", "direct");
				if (null != parameters) {
					intent.putExtra("arguments", parameters);
				}
				context.startActivity(intent);
				clearParameters();
				return;
			} catch (Exception e) {
				String packagename = type.split("/")[0];
				// Only the avatar package is redirected to launchAvatarPlatform; any other failure
				// falls through to the browser.
				if (packagename.equals(RegionUrlResolver.getInstance().getAvatarPackage())) {
					launchAvatarPlatform();
					return;
				}
			}			
		} catch (Exception e) {
			Logger.logErrorMessage("avatar platform error");
		}
		// Fallback: opens url with ACTION_VIEW. For example, type "com.ex.game/.Main" with no such
		// activity, and not the avatar package, ends here.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception ex) {
			Logger.logErrorMessage("jacket_browserLaunch url:" + url);
		}
	}
	public boolean handleMenuItem(Context activity, MenuItem item, String appTitle) {
		return handleMenuItem(activity, item.getItemId(), appTitle);
	}
	/**
	 * Returns true only for help (1), notifications (11), settings (7) and clean (0); every other
	 * id, handled or not, returns false.
	 */
	public boolean handleMenuItem(final Context activity, int item_id, String appTitle) {
		Logger.logDebug("optionsItemSelected id:" + item_id);
		// The builder with its No button is made for every id but shown only by the confirm cases
		// 2, 9, 0 and 3.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		DialogUtil.disableSearchKey(builder);
		if (appTitle != null) {
			builder.setTitle(appTitle);
		}
		builder.setNegativeButton(activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_Main_No")), null);
		switch (item_id) {
		case 4:
			reloadPage();
			break;
		case 1:
			showHelp();
			return true;
		case 11:
			showNotifications();
			return true;
		case 7:
			showSettings();
			return true;
		case 5:
			LicenseDialog licenseDialog = new LicenseDialog(activity);
			licenseDialog.show();
			break;
		// Id 10 is not added by createOptionsMenu.
		case 10:
			VersionDialog versionDialog = new VersionDialog(activity);
			versionDialog.showGameVersion(version);
			break;
		case 2:
			builder.setMessage(activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_game_init_message")));
			builder.setPositiveButton(activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_Main_Yes")),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onInit();
						}
					});
			builder.show();
			return false;
		case 9:
			builder.setMessage(activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_game_verify_message")));
			builder.setPositiveButton(activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_Main_Yes")),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onVerify();
						}
					});
			builder.show();
			return false;
		case 0:
			builder.setMessage(activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_clean_message")));
			builder.setPositiveButton(activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_Main_Yes")),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					clearCache();
				}
			});
			builder.show();
			return true;
		case 3:
			builder.setMessage(activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_MainFinish_Title")));
			builder.setPositiveButton(activity.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_Main_Yes")),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onClose();
				}
			});
			builder.show();
			break;
		case 12:
		case 13:
			showScaleDialog(item_id);
			break;
		case 8:
			onClose();
			break;
		default:
			return false;
		}
		return false;
	}
	public void showScaleDialog(int item_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Id 13 turns fit mode off; 12 or any other id turns it on.
		final boolean fit_mode = (item_id != 13);
		builder.setMessage(context.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_game_scale_msg")));
		builder.setPositiveButton(context.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_jacket_webview_game_scale_ok")),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, saves the mode, calls onClose, starts the app's launch
						// intent for appId, then kills the current process.
						DisplayUtil.setFitMode(context, fit_mode);
						onClose();
						Intent intent = ServiceRegistry.getInstance().getLaunchIntent(appId);
						context.startActivity(intent);
						Process.killProcess(Process.myPid());
					}});
		builder.setNegativeButton(context.getString(GgeeSdk.getInstance().lookupInt("R.string.ggee_cancel")), null);
		builder.show();
	}
	/**
	 * postData is used as post data. If null or empty, the previously set post data is sent. Unless
	 * initWebView has run, for example "targetPageCode=HELP" becomes
	 * "targetPageCode=HELP&refererPageCode=1".
	 */
	public void loadUrlWithReferer(String postData) {
		// When offline the error page loads and postData is ignored.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!ServiceParams.isConnected(cm)) {
			webView.loadErrorPage();
		} else {
			if (postData != null && postData.length() > 0) {
				if (!initialized) {
					postData += "&refererPageCode=1";
				}
				webView.setAddPostData(postData);
			}
			webView.loadUrlAddData(JacketUrls.getJacketRedirectUrl());
		}
	}
	/**
	 * Returns the shared array itself, so callers see later clearing only through this field.
	 */
	public String[] getParameters() {
		Logger.logDebug("getParameters:" + parameters);
		return parameters;
	}
	public void clearParameters() {
		Logger.logDebug("clearParameters");
		parameters = null;
	}
	public void clearCache() {
		try {
			Logger.logDebug("cleanCache");
			webView.clearCache(true);
		} catch (Exception e) {
		}
	}
	public void showHelp() {
		try {
			// Replaces the post data, then loads the redirect URL with targetPageCode=HELP.
			String postData = "targetPageCode=HELP" + "&refererPageCode=1";
			webView.setAddPostData(postData);
			webView.loadUrlAddData(JacketUrls.getJacketRedirectUrl());
		} catch (Exception e) {
		}
	}
	public void showNotifications() {
		try {
			// Not loaded here: message 7 reaches the handler's default branch and goes to the
			// delegate with the mail settings URL.
			Message msg = handler.obtainMessage(7,
					JacketUrls.getJacketMailSettingUrl());
			handler.sendMessage(msg);
		} catch (Exception e) {
		}
	}
	public void showSettings() {
		try {
			// ユーザーアカウント
			String postData = "targetPageCode=SETTING" + "&refererPageCode=1";
			webView.setAddPostData(postData);
			webView.loadUrlAddData(JacketUrls.getJacketRedirectUrl());
		} catch (Exception e) {
		}
	}
	public void reloadPage() {
		try {
			delegate.reload();
		} catch (Exception e) {
		}
	}
	public void onStart() {
		Logger.logVerbose("onStart()");
		delegate.onStart();
	}
	public void onResume() {
		Logger.logVerbose("onResume()");
		delegate.onResume();
	}
	public void onPause() {
		Logger.logVerbose("onPause()");
		delegate.onPause();
	}
	public void onStop() {
		Logger.logVerbose("onStop()");
		delegate.onStop();
	}
	public void onDestroy() {
		Logger.logVerbose("onDestroy()");
		// The delegate tears down first. Then the ggee_main_layout tree has its drawables
		// released; if that view is missing, releaseView throws and the error is logged.
		delegate.onDestroy();
		try {
			int rootview_id = ApplicationContextHolder.getInstance().getResourceId("id", "ggee_main_layout");
			View rootview = getActivity().findViewById(rootview_id);
			releaseView(rootview);
		} catch (Exception e) {
			Logger.logErrorException("cleanupView error", e);
		}
	}
	/**
	 * Starts the 327688 splash polling after 1000 ms; that branch ends by loading appId.
	 */
	public void scheduleSplashCheck() {
		// スプラッシュの画面遷移時に、アニメーション中に割り込まないようにメッセージ送信のスケジュール。
		handler.sendEmptyMessageDelayed(327688, 1000);
	}
}
