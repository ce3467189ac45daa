package com.norratro.purchase.billing;

/**
 * 購入時に使用する例外クラス.
 */
final class PurchaseException extends Exception {

	private PurchaseError error;

	/**
	 * Each convenience constructor builds a PurchaseError and delegates, so getError never returns
	 * null when it comes from one of these.
	 */
	PurchaseException(RequestCode requestCode, ResultCode code, String detail) {
		this(new PurchaseError(requestCode, code, detail));
	}

	PurchaseException(RequestCode requestCode, ResultCode code, String detail, Exception e) {
		this(new PurchaseError(requestCode, code, detail), e);
	}

	PurchaseException(PurchaseError error) {
		this(error, null);
	}

	PurchaseException(PurchaseError error, Exception e) {
		// The message is taken from the error, so a null error throws NullPointerException here.
		super(error.getMessage(), e);
		this.error = error;
	}

	PurchaseError getError() {
		return error;
	}

}
