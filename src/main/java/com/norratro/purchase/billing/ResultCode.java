package com.norratro.purchase.billing;

/**
 * Response codes for the billing.
 * 
 */
public enum ResultCode {
	/** status code. OK */
	RESULT_OK(0, 0),
	/** status code. User canceled */
	RESULT_USER_CANCELED(1, 25),
	/** status code. Unknown */
	RESULT_UNKNOWN(2, 39),
	/** status code. Billing unavailable */
	RESULT_BILLING_UNAVAILABLE(3, 26),
	/** status code. Item unavailable */
	RESULT_ITEM_UNAVAILABLE(4, 27),
	/** status code. Developer error */
	RESULT_DEVELOPER_ERROR(5, 28),
	/** status code. Error */
	RESULT_ERROR(6, 29),
	/** status code. Item already owned */
	RESULT_ITEM_ALREADY_OWNED(7, 30),
	/** status code. Item not owned */
	RESULT_ITEM_NOT_OWNED(8, 31),
	/** status code. Remote exception during initialization */
	REMOTE_EXCEPTION(-1001, 32),
	/** status code. Bad response received */
	BAD_RESPONSE(-1002, 33),
	/** status code. Purchase signature verification failed */
	VERIFICATION_FAILED(-1003, 34),
	/** status code. Send intent failed */
	SEND_INTENT_FAILED(-1004, 35),
	/** status code. User cancelled */
	USER_CANCELLED(-1005, 36),
	/** status code. Unknown purchase response */
	UNKNOWN_PURCHASE_RESPONSE(-1006, 37),
	/** status code. Missing token */
	MISSING_TOKEN(-1007, 38),
	/** status code. Unknown error */
	UNKNOWN_ERROR(-1008, 39),
	/** status code. Subscriptions not available */
	SUBSCRIPTIONS_NOT_AVAILABLE(-1009, 40),
	/** status code. Invalid consumption attempt */
	INVALID_CONSUMPTION(-1010, 41);

	private int code;
	/**
	 * Separate from code: RESULT_UNKNOWN and UNKNOWN_ERROR share 39.
	 */
	private int platformErrorCode;

	ResultCode(int code, int platformErrorCode) {
		this.code = code;
		this.platformErrorCode = platformErrorCode;
	}

	/**
	 * Responses code
	 * 
	 * @param code Api response code
	 * @return API response codes
	 */
	static ResultCode fromCode(int code) {
		// Returns null for a code no constant has, so callers must handle null.
		for (ResultCode responceCode : ResultCode.values()) {
			if (responceCode.getCode() == code) {
				return responceCode;
			}
		}
		return null;
	}

	int getCode() {
		BillingLog.logVerboseWithArgs("getInt", code);
		return code;
	}

	int getPlatformErrorCode() {
	    BillingLog.logVerboseWithArgs("getInAppBillingPlatformErrorCode", platformErrorCode);
	    return platformErrorCode;
	}

	boolean isOk() {
	    BillingLog.logVerboseWithArgs("isOk", code == RESULT_OK.getCode());
	    // True only for RESULT_OK, the one constant with code 0.
	    return this.code == RESULT_OK.getCode();
	}

	/**
	 * Gets the error message for this code.
	 * 
	 * @return error message
	 */
	String getMessage() {
		// The order of each list must match the codes: messages[code] for 0 to 8, and
		// checkMessages[-1000 - code] for -1001 to -1010. Entry 0 of the second list is never
		// reached by a listed constant.
		String billingLibResults = "OK/User Canceled/Unknown/Billing Unavailable/Item unavailable/Developer Error/Error/Item Already Owned/Item not owned";

		String checkLibResults = "OK/Remote exception during initialization/Bad response received/Purchase signature verification failed/Send intent failed/User cancelled/Unknown purchase response/Missing token/Unknown error/Subscriptions not available/Invalid consumption attempt";

		String messages[] = billingLibResults.split("/");
		String checkMessages[] = checkLibResults.split("/");
		String ret = "";
		if (this.code <= -1000) {
			// e.g. -1003 gives index 3, "Purchase signature verification failed". Codes from -1 to
			// -999 take the other branch and become "<code>:Unknown".
			int index = -1000 - this.code;
			if(0 <= index && index < checkMessages.length){
				ret = checkMessages[index];
			}else{
				ret = String.valueOf( this.code ) + ":Unknown Error";
			}
		} else {
			if(0 <= this.code && this.code < messages.length){
				ret = messages[this.code];
			}else{
				ret = String.valueOf( this.code ) + ":Unknown";
			}
		}
		return ret;
	}

}
