/*
 * Builds and drives a web-based game menu inside an activity's existing layout. The eight-argument
 * createWebView gets the web view from the superclass, stores the handler and cookie URL, and
 * wires the main button. The two public overloads call it, then either hide the drawer and splash
 * (in-game) or set up the title, version, sliding drawer, swipe listeners, buttons and splash
 * (full menu). After setup, handleMessage loads URLs, shows or hides a tutorial overlay, and opens
 * or closes the drawer, using drawerOpened, which the drawer listeners keep in step. onKeyDown
 * sends keys to whichever view is showing, and onDestroy tears down both web views.
 */
package com.norratro.sns;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.norratro.GgeeSdk;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ShareTask;

/**
 * GgeeSdkのメニュー用画面クラス
 */
public class GameMenuPanel extends GameWebDelegate {

	/** ゲームメニュー用Webビュー */
	GameMenuWebView gameMenuWebView;
	/**
	 * Set to the cookie URL passed to createWebView and handed on to the tutorial view.
	 */
	private String cookieUrl;

	/**
	 * This is the overlay container; it is looked up only in createWebView and filled by
	 * showTransparentView with a tutorial view and a spinner.
	 */
	private RelativeLayout transparentView;
	/**
	 * Mirrors the overlay visibility last set by showTransparentView or hideTransparentView.
	 */
	private int visibilityState = View.VISIBLE;

	/**
	 * Holds the most recent tutorial view; each showTransparentView call replaces it, and
	 * onDestroy destroys it.
	 */
	private SNSTutorialWebView tutorialWebView = null;
	/**
	 * Assigned in createWebView; it is passed to the tutorial view and used by
	 * DrawerGestureListener to post drawer messages.
	 */
	Handler handler;

	ExtSlidingDrawer slidingDrawer;
	/**
	 * Only the drawer open and close listeners set this, so it reflects finished animations;
	 * handleMessage checks it so the drawer is not animated toward the state it is already in.
	 */
	boolean drawerOpened;
	TextView titleView;

	/** スライディングメニュー表示・非表示 */
	private void animateDrawer(boolean open) {
		// If slidingDrawer was never assigned (the in-game overload never sets it), the
		// NullPointerException is swallowed and drawer messages do nothing.
		try {
			if(open) {
				slidingDrawer.animateOpen();
			} else {
				slidingDrawer.animateClose();
			}
		} catch(NullPointerException e){
		}
	}

	/** チュートリアル画面を透過Viewに表示する */
	@SuppressWarnings("deprecation")
	private void showTransparentView(String url) {
		Logger.logDebug("openTransparentView() url:" + url + " mWeb.isShown():" + gameMenuWebView.isShown());

		// The overlay is built only while the menu web view is on screen; otherwise the request is
		// dropped.
		if(gameMenuWebView.isShown()) {
        	// Clearing first means each call replaces the previous tutorial view and spinner
        	// instead of stacking new ones on top.
        	transparentView.removeAllViews();

        	tutorialWebView = new SNSTutorialWebView(getContext());
        	android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	            LayoutParams.FILL_PARENT,
	            LayoutParams.FILL_PARENT
	        );
        	// Added first, the tutorial view becomes child 0, which onKeyDown relies on when it
        	// routes keys to the overlay.
        	transparentView.addView(tutorialWebView, lp);

            ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLargeInverse);
            LayoutParams progressParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            progressParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Added after the web view, the spinner draws on top of it, centered.
            transparentView.addView(progressBar, progressParam);

            // The cookie URL is the one stored by createWebView, so that call must have run; the
            // spinner is handed over for the tutorial view to drive.
            tutorialWebView.initWebView(handler, getAppId(), getOrientation(), cookieUrl, url, progressBar, getVersion());

            transparentView.setVisibility(View.VISIBLE);
            visibilityState = View.VISIBLE;
            transparentView.requestFocus();
        }
	}

	@SuppressWarnings("deprecation")
	private void hideTransparentView(String url) {
		Logger.logDebug("closeTransparentView() url:" + url);

        transparentView.setVisibility(View.GONE);
        visibilityState = View.GONE;
        // Focus goes back to the menu before it loads the URL carried by the close message, so
        // keys reach the menu again.
        gameMenuWebView.requestFocus();
        gameMenuWebView.loadUrlAddData(url);
	}

	/** ゲームメニューの生成 */
	@Override
	protected GameMenuWebView createWebView(Activity activity, String applicationId, String cookieUrl, ProgressBar progressBar, String version, boolean openMenu, Handler handler, GameCallback callback) {
		try {
			// The superclass builds the view, and it is stored at once so every step below and the
			// caller use the same instance.
			gameMenuWebView = super.createWebView(activity, applicationId, cookieUrl, progressBar, version, openMenu, handler, callback);

			Logger.logDebug("initBase");

	        // The handler and cookie URL are kept for showTransparentView and
	        // DrawerGestureListener.
	        this.handler = handler;

	        // Stores the cookie URL for the tutorial view.
	        this.cookieUrl = cookieUrl;

			// The activity's layout must already contain this container; the web view is added to
			// fill it.
			RelativeLayout webViewBase = (RelativeLayout)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_game_menu_web_view"));
	       	LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	        webViewBase.addView(gameMenuWebView, lp);

	        // The overlay container is found only here, so showTransparentView,
	        // hideTransparentView and onKeyDown all need this call to have run.
	        transparentView = (RelativeLayout)getActivity().findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_transparent_view"));

			// 前画面コードをセットする
			gameMenuWebView.setAddPostData("refererPageCode=1");

			// メインボタン押下時の処理
			ImageButton btnMain = (ImageButton)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_btn_image"));
			// getCallback() is read at click time, so the callback current when the button is
			// clicked receives onMenuClick.
			btnMain.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			        getCallback().onMenuClick();
			    }
			});
		} catch (Exception e) {
			// Any exception is logged and swallowed, and the current gameMenuWebView is still
			// returned, so the menu may be only partly wired.
			Logger.logErrorMessage("initInGame error e:" + e.toString());
		}

		return gameMenuWebView;
	}

	/** ゲーム内メニューの生成 */
	@Override
	public GameMenuWebView createWebView(Activity activity, String applicationId, String cookieUrl, String title, Handler handler, GameCallback callback) {
		ProgressBar mProgress = (ProgressBar)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_game_menu_progressbar"));
		// Passes openMenu as true and puts the title in the version slot; the result is not
		// reassigned here because the called method already stored it in gameMenuWebView.
		createWebView(activity, applicationId, cookieUrl, mProgress, title, true, handler, callback);

		// スライドメニューとスプラッシュを非表示にする
		getActivity().findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main")).setVisibility(View.GONE);
		getActivity().findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_game_menu_layout_splash")).setVisibility(View.GONE);
		return gameMenuWebView;
	}

	/** GgeeSdk画面メニューの生成 */
	@Override
	public GameMenuWebView createWebView(Activity activity, String applicationId, String cookieUrl, String title, String version, boolean openMenu, Handler handler, GameCallback callback) {
		// Full menu variant: the title argument is also passed on as the web view version.
		Logger.logDebug("init");
		ProgressBar mProgress = (ProgressBar)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_game_menu_progressbar"));
		gameMenuWebView = createWebView(activity, applicationId, cookieUrl, mProgress, title, false, handler, callback);
		titleView = (TextView)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_game_title"));
		titleView.setText(title);
		TextView versionText = (TextView)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_game_version"));
		// Shows the real version argument with a "Ver. " prefix.
		versionText.setText("Ver. " + version);

		try {
			// The cast requires an ExtSlidingDrawer; an exception during these lookups is only
			// logged.
			titleView = (TextView)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_game_title"));
			slidingDrawer = (ExtSlidingDrawer)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main"));
		} catch (Exception e) {
			Logger.logErrorMessage("layout error e:" + e.toString());
		}

		// メニューを表示しつつ、スプラッシュを表示
		slidingDrawer.animateOpen();
		// On open, image 01 is shown and 02 hidden, drawerOpened is set, and the title takes
		// focus; on close, the images swap back, the flag clears, and the menu web view takes
		// focus.
		slidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            public void onDrawerOpened() {
            	Logger.logDebug("onDrawerOpened");
            	titleView.requestFocus();

                ((ImageView)slidingDrawer.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_bg_menu_section_image_01"))).setVisibility(View.VISIBLE);
                ((ImageView)slidingDrawer.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_bg_menu_section_image_02"))).setVisibility(View.GONE);

                drawerOpened = true;
                ((TextView)slidingDrawer.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_game_title"))).requestFocus();
            }
         });
		 slidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
	            public void onDrawerClosed() {
	            	Logger.logDebug("onDrawerClosed");
	            	gameMenuWebView.requestFocus();

	                ((ImageView)slidingDrawer.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_bg_menu_section_image_01"))).setVisibility(View.GONE);
	                ((ImageView)slidingDrawer.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_bg_menu_section_image_02"))).setVisibility(View.VISIBLE);

	                drawerOpened = false;
	            }
	         });

		//スワイプで開閉
		try {
			// The header and the content area each get their own DrawerGestureListener, so a
			// vertical fling on either posts drawer messages through the handler.
			RelativeLayout handle = (RelativeLayout)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_header_layout"));
			handle.setOnTouchListener(new DrawerGestureListener(this));
			RelativeLayout content = (RelativeLayout)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_content"));
			content.setOnTouchListener(new DrawerGestureListener(this));

			//ゲームを起動
			final Button btnStart = (Button)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_btn_start"));
			// Start and update clicks go to the callback's onStart and onUpdate, read when the
			// click happens.
			btnStart.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			        Logger.logDebug("onClick");
			         getCallback().onStart();
			    }
			});

			//アップデート
			final Button btnUpdate = (Button)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_btn_update"));
			btnUpdate.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			         Logger.logDebug("update");
			         getCallback().onUpdate();
			    }
			});

			//SNS機能 アプリ紹介
			final Button btnShare = (Button)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_btn_share"));
			btnShare.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			         Logger.logDebug("share");
			         // Each click builds a new ShareTask from the current app id and version.
			         new ShareTask(getContext(), getAppId(), getVersion()).share();
			    }
			});

		} catch (Exception e) {
			Logger.logDebug("GameMenu error e:" + e.toString());
			// A failure anywhere in this block returns early, which skips the splash setup below.
			return gameMenuWebView;
		}

		try {
			TextView mTitle = (TextView)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_game_title"));
			GameMenuSplash mSplash = (GameMenuSplash)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_game_menu_layout_splash"));
			// The splash is given the title view before start(); any failure here is ignored.
			mSplash.set(mTitle);
			mSplash.start();
		} catch (Exception e) {
		}

		return gameMenuWebView;
	}

	/** メニュー画面再描画 */
	@Override
	public void reload() {
		// Delegates to the menu web view, which exists only after createWebView.
		gameMenuWebView.reload();
	}

	/** アプリボタンの画像を設定する */
	@Override
	public void onCustomEvent(int maintenanceNotifyIconId) {
		// The argument is used as a drawable resource id for the app button image.
		ImageView maintenanceIcon = (ImageView)getActivity().findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_btn_appli"));
		maintenanceIcon.setImageResource(maintenanceNotifyIconId);
	}

	/** アップデート表示を隠し、バージョン表示を更新する */
	@Override
	public void launchPlatform(Activity activity, String version) {
		try{
			Logger.logDebug("invisibleGameUpdate");
			// Hides the update block, shows the share block and refreshes the version label; any
			// failure is only logged.
			LinearLayout blockHidden = (LinearLayout)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_layout_update_visible"));
			blockHidden.setVisibility(View.GONE);
			LinearLayout blockVisible = (LinearLayout)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_layout_share_visible"));
			blockVisible.setVisibility(View.VISIBLE);
			TextView versionText = (TextView)activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_menu_main_game_version"));
			versionText.setText("Ver. " + version);
		} catch (Exception e) {
			Logger.logErrorMessage("updateView error e:" + e.toString());
		}
	}

	/** メッセージを取得 */
	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
		// Codes 7, 458754 and 458755 cast msg.obj to a String URL; codes 327681 to 327683 animate
		// the drawer; any other code is ignored.
		switch (msg.what) {
	    case 7:
	    	Logger.logDebug("HANDLER_TYPE_OPEN_URL");
	        gameMenuWebView.loadUrlAddData((String)msg.obj);
	        break;
	    case 458754:
	    	Logger.logDebug("HANDLER_TYPE_OPEN_TRANSPARENT_VIEW");
        	showTransparentView((String)msg.obj);
	    	break;
	    case 458755:
	    	Logger.logDebug("HANDLER_TYPE_CLOSE_TRANSPARENT_VIEW");
	    	hideTransparentView((String)msg.obj);
	    	break;
	    // Closing happens only when open and opening only when closed; after two downward flings,
	    // the first opens the drawer and the second is ignored once onDrawerOpened has set the
	    // flag.
	    case 327681:
			// ドロワーを閉じる
			if(drawerOpened) {
				animateDrawer(false);
			}
			break;
	    case 327682:
			// ドロワーを開く
			if(!drawerOpened) {
				animateDrawer(true);
			}
			break;
	    case 327683:
			// 上方向のフリックでドロワーを閉じる
			if(drawerOpened) {
				animateDrawer(false);
			}
			break;
	    }
		return;
	}

	@Override
	public void onKeyDown(KeyEvent msg) {
		// isShown() is true only when the overlay and all its ancestors are visible; the key then
		// goes to child 0, the tutorial view.
		if (transparentView.isShown()) {
			View v = transparentView.getChildAt(0);
			v.dispatchKeyEvent(msg);
		} else {
			gameMenuWebView.dispatchKeyEvent(msg);
		}
	}

	//サブメニュー追加時の処理
	@Override
	public void addMenuItems(SubMenu subMenu) {
		// Only logs; the sub-menu is left unchanged.
		Logger.logDebug("addSubMenu");
	}

	/** resume処理 */
	@Override
	public void onResume() {
		// Only logs, as do onPause and onStop below.
		Logger.logVerbose("onResume()");
	}

	/** pause処理 */
	@Override
	public void onPause() {
		Logger.logVerbose("onPause()");
	}

	/** stop処理 */
	@Override
	public void onStop() {
		Logger.logVerbose("onStop()");
	}

	/** 破棄時に呼ばれる処理 */
	@Override
	public void onDestroy() {
		Logger.logVerbose("onDestroy()");

		try {
			// Loading stops and both clients are cleared before destroy(), then the field is
			// nulled; the tutorial view goes through the same steps.
			if (gameMenuWebView != null) {
				gameMenuWebView.stopLoading();
				gameMenuWebView.setWebChromeClient(null);
				gameMenuWebView.setWebViewClient(null);
				gameMenuWebView.destroy();
				gameMenuWebView = null;
			}

			if (tutorialWebView != null) {
				tutorialWebView.stopLoading();
				tutorialWebView.setWebChromeClient(null);
				tutorialWebView.setWebViewClient(null);
				tutorialWebView.destroy();
				tutorialWebView = null;
			}

		} catch (Exception e) {
			Logger.logErrorMessage("onDestroy() e:" + e.toString());
		}
	}
}
