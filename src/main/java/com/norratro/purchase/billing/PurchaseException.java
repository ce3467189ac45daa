package com.norratro.purchase.billing;

/**
 * 購入時に使用する例外クラス.
 */
final class PurchaseException extends Exception {

	private OperationResult error;

	/**
	 * Each convenience constructor builds an OperationResult and delegates, so getError never returns
	 * null when it comes from one of these.
	 */
	PurchaseException(RequestCode requestCode, ResultCode code, String detail) {
		this(new OperationResult(requestCode, code, detail));
	}

	PurchaseException(RequestCode requestCode, ResultCode code, String detail, Exception e) {
		this(new OperationResult(requestCode, code, detail), e);
	}

	PurchaseException(OperationResult error) {
		this(error, null);
	}

	PurchaseException(OperationResult error, Exception e) {
		// The message is taken from the error, so a null error throws NullPointerException here.
		super(error.getMessage(), e);
		this.error = error;
	}

	OperationResult getError() {
		return error;
	}

}
