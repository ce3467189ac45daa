/*
 * Shows JavaScript alert and confirm as native dialogs, swallows console messages, and uses load
 * progress to show and then fade out an overlay view and an optional background view.
 * setOverlayView and setBgView each build a 300 ms fade whose HideViewListener sets the view GONE
 * at the end. setProgressThreshold sets the progress at which the fade starts. onProgressChanged
 * does nothing until an overlay view is set.
 */
package com.norratro.sns;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.norratro.utils.android.Logger;

/**
 * メニュー用WebViewにセットするWebChromeClient
 */
public class MenuWebChromeClient extends WebChromeClient {
	private Animation bgFadeAnimation;
	private Animation fadeAnimation;
	/**
	 * True from the first progress value below the threshold until progress reaches it, so each
	 * load starts the fade once.
	 */
	private boolean loading = false;

	// 読み込み完了時にフェードで不可視にするView
	private View overlayView = null;
	// 背景View
	private View bgView = null;
	/**
	 * With the default 0, every progress value counts as reached, so progress never shows the
	 * overlay and never fades it.
	 */
	private int progressThreshold = 0;

	/**
	 * コンストラクタ
	 */
	public MenuWebChromeClient() {
	}

	public void setProgressThreshold(int threshold) {
		progressThreshold = threshold;
	}

	public void setOverlayView(View view) {
		this.overlayView = view;

		try {
			fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
			fadeAnimation.setAnimationListener(new HideViewListener(this, overlayView));
			fadeAnimation.setDuration(300);
		} catch(Exception e) {
		}
	}

	public void setBgView(View view) {
		try {
			Logger.logDebug("setBgView");

			bgView = view;
			bgFadeAnimation = new AlphaAnimation(1.0f, 0.0f);
			bgFadeAnimation.setAnimationListener(new HideViewListener(this, bgView));
			bgFadeAnimation.setDuration(300);
		} catch(Exception e) {
		}
	}

	/**
	 * WebViewでコンソールメッセージが処理された時の処理
	 * @param consoleMessage コールバックで送られたメッセージ内容
	 * @return 常にtrue
	 */
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Returning true marks each console message as handled, so none reach the default
		// handling.
		return true;
	}

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Both the OK button and dismissing the dialog confirm, so the page's alert() always
        // returns; returning true tells the WebView the dialog is handled here.
        new AlertDialog.Builder(view.getContext())
            .setMessage(message)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    result.confirm();
                }
            })
            .setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
            .create()
            .show();
        return true;
    }

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		// Only OK confirms; the Cancel button and dismissing both cancel, so confirm() in the page
		// returns false.
		new AlertDialog.Builder(view.getContext())
	    .setMessage(message)
	    .setOnCancelListener(new DialogInterface.OnCancelListener() {
	        public void onCancel(DialogInterface dialog) {
	            result.cancel();
	        }
	    })
	    .setPositiveButton(android.R.string.ok,
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                result.confirm();
	            }
	        })
	    .setNegativeButton(android.R.string.cancel,
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                result.cancel();
	            }
	        })
	    .create()
	    .show();
	    return true;
	}


	/**
	 * WebViewの読み込み進捗が変更された時の処理
	 * @param view WebViewのインスタンス
	 * @param newProgress WebViewの読み込み進捗の変更された数値
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		try {
			// 読み込み進捗が一定数値に達したら、フェードアウト時のアニメーションを起動する。
			if(overlayView == null) {
				return;
			}

			// With threshold 80, progress 10 sets loading and shows both views, 50 changes
			// nothing, 85 starts the fades and clears loading, and a later 100 does nothing.
			if(newProgress >= progressThreshold) {
				if(loading) {
					// Only views that are still visible are faded, so a view that is already
					// hidden is not animated again.
					if(overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
						overlayView.startAnimation(fadeAnimation);
					}

					if(bgView != null && bgView.getVisibility() == View.VISIBLE) {
						bgView.startAnimation(bgFadeAnimation);
					}
				}

				loading = false;
			} else if (!loading) {
				loading = true;
				overlayView.setVisibility(View.VISIBLE);

				if(bgView != null) {
					bgView.setVisibility(View.VISIBLE);
				}
			}
		} catch(Exception e) {

		}
	}
}
