/*
 * An animation listener that sets its view to GONE when the animation ends, so a fade-out leaves
 * the view hidden instead of returning it to full opacity.
 */
package com.norratro.sns;

import android.view.View;
import android.view.animation.Animation;

/**
 * フェード後に不可視にする処理のクラス
 */
class HideViewListener implements Animation.AnimationListener {

	final MenuWebChromeClient menuWebChromeClient;

	private View view = null;

	HideViewListener(MenuWebChromeClient menuWebChromeClient, View view) {
		this.menuWebChromeClient= menuWebChromeClient;

		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
