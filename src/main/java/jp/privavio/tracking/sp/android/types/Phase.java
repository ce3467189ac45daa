/*
 * Three phase constants whose exact names are active, pause and stop.
 */
package jp.privavio.tracking.sp.android.types;

/**
 * Phase。
 */
public enum Phase {

	active,
	pause,
	stop;

}
