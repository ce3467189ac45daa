/*
 * Holds one purchase parsed from a JSON string, keeping the raw JSON and its signature beside the
 * extracted fields so the signature can be checked against the exact text later. Parsing happens
 * once, in the constructor.
 */
package com.norratro.purchase.billing;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseInfo
{
	/**
	 * Stays RESULT_OK until setConsumeResult records another outcome.
	 */
	ResultCode consumeResult = ResultCode.RESULT_OK;
	String type;
	String data;
	String orderId;
	String packageName;
	String productId;
	long purchaseTime;
	int purchaseState;
	String developerPayload;
	String token;
	String signature;

	PurchaseInfo(String type, String data, String signature) throws JSONException {
		BillingLog.logVerboseWithArgs("Purchase", type, data, signature);
		this.type = type;
		this.data = data;
		// Throws JSONException when data is not a JSON object, so no PurchaseInfo is made from bad
		// text.
		JSONObject json = new JSONObject(this.data);
		// Missing keys do not fail: optString yields an empty string, and optLong and optInt yield
		// 0.
		orderId = json.optString("orderId");
		packageName = json.optString("packageName");
		productId = json.optString("productId");
		purchaseTime = json.optLong("purchaseTime");
		purchaseState = json.optInt("purchaseState");
		developerPayload = json.optString("developerPayload");
		// Prefers the token key and falls back to purchaseToken; with neither present the token is
		// an empty string.
		token = json.optString("token", json.optString("purchaseToken"));
		this.signature = signature;
	}

	ResultCode getConsumeResult() {
		return consumeResult;
	}

	void setConsumeResult(ResultCode result) {
		BillingLog.logVerboseWithArgs("setConsumeResult", result);
		consumeResult = result;
	}

	String getType() {
		return type;
	}

	String getOrderId() {
		return orderId;
	}

	String getProductId() {
		return productId;
	}

	long getPurchaseTime() {
		return purchaseTime;
	}

	String getDeveloperPayload() {
		return developerPayload;
	}

	String getToken() {
		return token;
	}

	String getData() {
		return data;
	}

	String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + type + "):" + data;
	}
}
