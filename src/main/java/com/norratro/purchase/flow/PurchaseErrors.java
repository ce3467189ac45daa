/*
 * Builds integer error codes for purchase-flow failures by OR-ing together a category bit pattern,
 * the value from getAmazonErrorBase, an offset for the request type and a detail value, then logs
 * the result in hex. The set methods store an internal code through setErrorCode2, inherited from
 * ErrorCodes.
 */
package com.norratro.purchase.flow;

import com.norratro.billing.ApiRequestType;
import com.norratro.billing.ResponseCode;
import com.norratro.purchase.ErrorCodes;
import com.norratro.purchase.ExtraErrorCode;
import com.norratro.purchase.billing.BillingLog;

public final class PurchaseErrors extends ErrorCodes
{
	public static int createWebApiErrorCode(ApiRequestType requestType, ResponseCode resultCode) {
		BillingLog.logVerboseWithArgs("createErrorCodeInAppBillingWebApi", requestType, resultCode);
		int error = 0x40000 | getAmazonErrorBase();
		error |= offsetByRequestType(0, requestType);
		int code = 0x0;
		// Detail values are 0x12 to 0x16 for the five listed codes and 0xe for any other; for
		// example, PARAMETER_ERROR gives 0x40000|0x12 = 0x40012 before the base and offset bits.
		switch(resultCode){
		case PARAMETER_ERROR:
			code = 0x12;
			break;
		case ACCESS_TOKEN_ERROR:
			code = 0x13;
			break;
		case JSON_ERROR_OTHERS:
			code = 0x14;
			break;
		case XML_PARSE_ERROR:
			code = 0x15;
			break;
		case NETWORK_NOT_CONNECTED:
			code = 0x16;
			break;
		default:
			code = 0xe;
			break;
		}
		error |= code;
		BillingLog.logVerbose("createErrorCodeInAppBillingWebApi() requestType:" + requestType + " webApiImplResultCode" + resultCode + " errorCode:" + String.format("errorCode=0x%1$x", error));
		return error;
	}

	public static int createMyCardHttpErrorCode(ApiRequestType requestType, int httpResponseCode) {
		BillingLog.logVerboseWithArgs("createErrorCodeMyCardWebApiHttp", requestType, httpResponseCode);
		int error = 0x80000 | getAmazonErrorBase();
		// The HTTP status is ORed in unchanged, so 404 adds 0x194; any bits it shares with the
		// base or offset merge instead of adding.
		error |= offsetByRequestType(0, requestType) | httpResponseCode;
		BillingLog.logVerbose("createErrorCodeWebApiHttp() requestType:" + requestType + " httpResponseCode:" + httpResponseCode + " errorCode:" + String.format("errorCode=0x%1$x", error));
		return error;
	}

	public static int createMyCardJsonErrorCode(ApiRequestType requestType, String jsonError) {
		BillingLog.logVerboseWithArgs("createErrorCodeMyCardWebApiJson", requestType, jsonError);
		// 0xa0000 contains the 0x80000 bit, so JSON codes differ from HTTP codes only by the
		// 0x20000 bit.
		int error = 0xa0000 | getAmazonErrorBase();
		error |= offsetByRequestType(0, requestType) | parseJsonErrorCode(jsonError);
		BillingLog.logVerbose("createErrorCodeInAppBillingWebApiJson() requestType:" + requestType + " jsonError:" + jsonError + " errorCode:" + String.format("errorCode=0x%1$x", error));
		return error;
	}

	public static void setPurchaseErrorInvalid() {
		BillingLog.logVerboseIfVerbose("setPurchaseErrorInvalid");
		setErrorCode2(createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
	}

	public static void setPurchaseErrorUnknown() {
		BillingLog.logVerboseIfVerbose("setPurchaseErrorUnknown");
		setErrorCode2(createErrorCodeInternal2(ExtraErrorCode.UNKNOWN_ERROR));
	}
}
