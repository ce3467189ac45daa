package com.norratro.purchase;

/**
 * Kinds of argument errors, see ErrorCodes.createErrorCodeArgument.
 */
public enum ArgumentError {
	/** An argument is invalid. */
	ARGUMENT_ERROR,
	/** An argument's JSON is invalid. */
	ARGUMENT_JSON_ERROR,
	/** Other errors. */
	OTHER,
}
