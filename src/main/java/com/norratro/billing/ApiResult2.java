package com.norratro.billing;

/**
 * The enumeration type to show the result of an API call.
 * 
 */
public enum ApiResult2 {
	/** Succeeded. */
	RESULT_OK,
	/** HTTP 304. */
	HTTP_304_NOT_MODIFIED,
	/** HTTP 4XX. */
	HTTP_CLIENT_ERROR,
	/** HTTP 5XX. */
	HTTP_SERVER_ERROR,
	/** Other HTTP response code. */
	HTTP_OTHER_RESPONSE_CODE,
	/** The parameter is invalid. */
	PARAMETER_ERROR,
	/** The accessToken is invalid. */
	ACCESS_TOKEN_ERROR,
	/** The file I/O failed. */
	FILE_IO_ERROR,
	/** The sessionKey is invalid. */
	SESSIONKEY_ERROR,
	/** Other errors occurred. */
	OTHER_ERROR,
}
