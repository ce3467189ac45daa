package jp.privavio.tracking.sp.android.types;

/**
 * 状態種別。
 */
public enum Status {

	/** 有効状態 */
	active,
	/** 無効状態 */
	inactive;

}
