package com.norratro.purchase.billing;

import com.norratro.purchase.ExtraErrorCode;
import com.norratro.purchase.flow.PurchaseErrors;

/**
 * 課金処理のエラーをエラーコードとして記録する.
 */
final class ErrorReporter {

	private ErrorReporter() {
	}

	/** The billing service went away. */
	static void reportServiceDisconnected() {
		BillingLog.logError("billing service disconnected");
		// Unlike the other two reports, this one records an internal SERVICE_ERROR code.
		PurchaseErrors.setErrorCode2(PurchaseErrors.createErrorCodeInternal2(ExtraErrorCode.SERVICE_ERROR));
	}

	/** The billing service answered an error. */
	static void reportError(String message) {
		BillingLog.logError("billing error: " + message);
		// Every service error maps to the same unknown purchase error; the message goes only to
		// the log.
		PurchaseErrors.setPurchaseErrorUnknown();
	}

	/** A runtime error broke off the purchase. */
	static void reportRuntimeError() {
		BillingLog.logError("billing runtime error");
		PurchaseErrors.setPurchaseErrorInvalid();
	}
}
