/*
 * Pairs a billing request with its result code and a readable message. Success depends on the
 * result code alone, and toString puts the request in front for logs.
 */
package com.norratro.purchase.billing;

/**
 * 課金処理（セットアップ、購入、消費、購入情報取得）の結果.
 */
final class OperationResult {

	private final RequestCode requestCode;

	private final ResultCode resultCode;

	private final String message;

	OperationResult(RequestCode requestCode, ResultCode resultCode, String message) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		// A null or empty message leaves only the code's text; "Setup" gives "Setup: " followed by
		// the code's message.
		if (message == null || message.length() == 0) {
			this.message = resultCode.getMessage();
		} else {
			this.message = message + ": " + resultCode.getMessage();
		}
	}

	boolean isSuccess() {
		return resultCode.isOk();
	}

	boolean isFailure() {
		return !isSuccess();
	}

	ResultCode getResultCode() {
		return resultCode;
	}

	String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "OperationResult(" + requestCode + "): " + message;
	}
}
