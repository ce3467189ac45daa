package com.norratro.purchase;

/**
 * Kinds of internal errors (invalid extras, service, network, unknown), see ErrorCodes.createErrorCodeInternal2.
 */
public enum ExtraErrorCode {
	/** The intent extras are invalid. */
	EXTRA_INVALD,
	/** The billing service failed. */
	SERVICE_ERROR,
	/** Network communication failed. */
	NETWORK_COMMUNICATION,
	/** No network connection. */
	NETWORK_CONNECTION,
	/** Unknown error. */
	UNKNOWN_ERROR,
	/** Other errors. */
	OTHER,
}
