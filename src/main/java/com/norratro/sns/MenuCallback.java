package com.norratro.sns;

/**
 * メニュー用コールバック
 */
public interface MenuCallback {
	/** イベント発生時に呼ばれるコールバック */
	abstract void onEvent();
}
