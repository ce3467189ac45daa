/*
 * Runnable that starts the given AnimationDrawable when run. ImageProgressLayout posts it to a
 * view's message queue so the start happens later instead of immediately.
 */
package com.norratro.game.utils;

import android.graphics.drawable.AnimationDrawable;

/**
 * 内部的にはアニメーションを開始するだけのRunnableクラスである
 */
class AnimationStarter implements Runnable {

	final ImageProgressLayout layout;
	AnimationDrawable drawable;

	/**
	 * コンストラクタ
	 * 
	 * @param layout
	 *            レイアウトオブジェクトの参照
	 * @param drawable
	 *            アニメーションオブジェクト
	 */
	public AnimationStarter(ImageProgressLayout layout, AnimationDrawable drawable) {
		this.layout = layout;
		this.drawable = drawable;
	}

	/**
	 * 開始
	 */
	@Override
	public void run() {
		drawable.start();
	}
}
