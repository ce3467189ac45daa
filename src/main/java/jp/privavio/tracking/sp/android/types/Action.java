/*
 * Action names; TrackingBase sends start with both request kinds it builds.
 */
package jp.privavio.tracking.sp.android.types;

/**
 * Action。
 */
public enum Action {

	start,
	custom,
	courseAdd,
	courseChange,
	courseRemove,
	itemOrder;

}
