package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to notify about the results of a coin purchase payment.
 *
 */
public class PurchaseCoinPurchaseCompleteRequest extends ApiRequest {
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

	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 * @param coinId Coin ID.
	 * @param type Payment type.
	 * @param settlementNo Settlement number.
	 */
	public PurchaseCoinPurchaseCompleteRequest(Context context, String applicationId, String accessToken, int coinId,
			String type, String settlementNo) {
		super(context, applicationId, accessToken);

		// Defaults of empty strings are set first and the passed type and settlement number
		// overwrite them, so only settlementResult and signature keep the empty default until
		// their setters are called.
		this.type = "";
		this.settlementNo = "";
		this.settlementResult = "";
		this.delay = false;
		this.signature = "";

		this.coinId = coinId;
		this.type = type;
		this.settlementNo = settlementNo;
	}

	@Override
	public ApiResult2 run() {
		Logger.logVerbose("WebApiPurchaseCoinPurchaseComplete run()");

		// A coinId of zero is allowed; only negative values are rejected.
		if (coinId < 0 || type == null || type.length() == 0 || settlementNo == null || settlementNo.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		ApiResult2 result = prepareRequest();

		if (ApiResult2.RESULT_OK == result) {
			// "8".endsWith(type) is true only when type is "8" or empty, and empty was already
			// rejected, so this matches type "8" or "D" exactly.
			if ("8".endsWith(type) || "D".endsWith(type)) {
				if (settlementResult == null || settlementResult.length() == 0) {
					// For these types a missing settlement result fails after prepareRequest has
					// already succeeded, so the prepared connection is left unused.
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
		final ApiRequestType type = ApiRequestType.PURCHASE_COIN_PURCHASE_COMPLETE;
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
}
