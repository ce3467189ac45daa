package com.norratro.utils.service;

/**
 * Where the cached device id came from.
 */
enum DeviceIdSource {
	/** 未定義 */
	NONE,
	/** IMEI */
	IMEI,
	/** WIFI MAC 情報 */
	WIFIMAC
}
