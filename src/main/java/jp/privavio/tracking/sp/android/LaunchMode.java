package jp.privavio.tracking.sp.android;

/**
 * ブラウザ起動モード。
 */

public enum LaunchMode {

	/** リファラーのみ取得 */
	referrer,
	/** アクティビティのみ起動 */
	activity,
	/** アクティビティとブラウザ遷移処理を起動 */
	activityAndForce;

}
