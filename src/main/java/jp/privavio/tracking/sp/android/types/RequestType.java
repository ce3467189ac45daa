/*
 * Request kinds; TrackingBase uses virgin for launches and referrer for marks.
 */
package jp.privavio.tracking.sp.android.types;

/**
 * Request Type。
 */
public enum RequestType {

	track,
	event,
	virgin,
	course,
	information,
	status,
	order,
	referrer;

}
