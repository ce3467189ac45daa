package com.norratro.purchase;

/**
 * Kinds of settlement errors, see ErrorCodes.createErrorCodeSettlement2.
 */
public enum SettlementError {
	/** The settlement failed. */
	FAILED,
	/** No network connection. */
	NETWORK_CONNECTION,
	/** The store web API answered an HTTP error. */
	GGEE_WEB_API_HTTP_ERROR,
	/** The store web API answered a JSON error. */
	GGEE_WEB_API_JSON_ERROR,
	/** The store web API failed otherwise. */
	GGEE_WEB_API_OTHER_ERROR,
	/** Unknown error. */
	UNKNOWN_ERROR,
}
