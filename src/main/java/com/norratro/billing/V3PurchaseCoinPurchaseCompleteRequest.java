package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to notify about the results of a coin purchase payment.
 *
 */
public class V3PurchaseCoinPurchaseCompleteRequest extends ApiRequest {
	/** Coin ID. */
	private int coinId;
	/** Payment type. */
	private String type;
	/** Settlement number. */
	private String settlementNo;
	/** Settlement result. */
	private String settlementResult;
	/** Whether or not to make a delay to update coins at game client side. */
	private boolean delay;
	/** Certification Signature. */
	private String signature;
	/** Purchase Token. */
	private String purchaseToken;

	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param endpoint The endpoint passed on to the base request.
	 * @param applicationId An application ID.
	 * @param coinId Coin ID.
	 * @param type Payment type.
	 * @param settlementNo Settlement number.
	 */
	public V3PurchaseCoinPurchaseCompleteRequest(Context context, String endpoint, String applicationId, int coinId,
			String type, String settlementNo) {
		super(context, endpoint, applicationId);

		// Empty defaults are set first, then type and settlementNo are overwritten by the
		// arguments; settlementResult, signature and purchaseToken stay empty until their setters
		// are called.
		this.type = "";
		this.settlementNo = "";
		this.settlementResult = "";
		this.delay = false;
		this.signature = "";
		this.purchaseToken = "";

		this.coinId = coinId;
		this.type = type;
		this.settlementNo = settlementNo;
	}

	@Override
	public ApiResult2 run() {
		Logger.logVerbose("WebApiV3PurchaseCoinPurchaseComplete run()");

		// coinId of zero passes; only negative values fail.
		if (coinId < 0 || type == null || type.length() == 0 || settlementNo == null || settlementNo.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		ApiResult2 result = prepareRequest();

		if (ApiResult2.RESULT_OK == result) {
			// Matches only type "8" or "D", because an empty type was already rejected.
			if ("8".endsWith(type) || "D".endsWith(type)) {
				if (settlementResult == null || settlementResult.length() == 0) {
					// This failure happens after prepareRequest succeeded, leaving the connection
					// unexecuted.
					return ApiResult2.PARAMETER_ERROR;
				}

				addStringParam("settlementResult", settlementResult);
			}

			addIntParam("coinId", coinId);
			addStringParam("type", type);
			addStringParam("settlementNo", settlementNo);

			// Whether or not to make a delay to update coins at game client side.
			if (delay) {
				addStringParam("delay", Boolean.toString(true));
			}

			// Certification Signature.
			if (signature != null && signature.length() != 0) {
				addStringParam("signature", signature);
			}

			// Purchase Token.
			if (purchaseToken != null && purchaseToken.length() != 0) {
				addStringParam("purchaseToken", purchaseToken);
			}

			result = executeRequest();
		}
		return result;
	}

	/**
	 * A method to set whether or not to make a delay to update coins at game client side.
	 *
	 * @param delay Whether or not to make a delay to update coins at game client side.
	 */
	public void setDelay(boolean delay) {
		this.delay = delay;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.V3_PURCHASE_COIN_PURCHASE_COMPLETE;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}

	/**
	 * Sets a settlement result in a field.
	 *
	 * @param settlementResult The settlement result to set in a field.
	 */
	public void setSettlementResult(String settlementResult) {
		this.settlementResult = settlementResult;
	}

	/**
	 * A method to set the certification signature in a field.
	 *
	 * @param signature The certification signature to set in a field.
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * A method to set the purchaseToken in a field.
	 *
	 * @param purchaseToken The purchaseToken to set in a field.
	 */
	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
}
