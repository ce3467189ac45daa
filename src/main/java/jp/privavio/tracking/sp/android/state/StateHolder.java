/*
 * Static entry point that builds a new TrackingState from preferences on every call, with nothing
 * cached between calls.
 */
package jp.privavio.tracking.sp.android.state;

import android.content.Context;

/**
 * Trackingクラス状態情報ホルダー。
 */
public class StateHolder {

	/**
	 * Trackingクラスが保持している状態情報を返します.
	 * 
	 * @return SDK状態情報
	 */
	public static final TrackingState getState(Context context) {
		return TrackingState.load(context);
	}

}
