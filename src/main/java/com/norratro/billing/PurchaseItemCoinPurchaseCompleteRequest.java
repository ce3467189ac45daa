package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to notify about the results of an in-app purchase
 *
 */
public class PurchaseItemCoinPurchaseCompleteRequest extends ApiRequest {
	/** Item code to specify an article. */
	private final String itemCode;
	/** Coin ID. */
	private final int coinId;
	/** Payment ID. */
	private final String paymentId;
	/** Payment type. */
	private final String type;
	/** Settlement number. */
	private final String settlementNo;
	/** Settlement result. */
	private String settlementResult;
	/** Whether or not to use hashcodes. */
	private boolean hash;
	/** Whether or not to make a delay to update coins at game client side. */
	private boolean delay;
	/** Certification Signature. */
	private String signature = null;

	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 * @param itemCode Item code.
	 * @param coinId Coin ID.
	 * @param paymentId Payment ID.
	 * @param type Payment type.
	 * @param settlementNo Settlement number.
	 */
	public PurchaseItemCoinPurchaseCompleteRequest(Context context, String applicationId, String accessToken,
			String itemCode, int coinId, String paymentId, String type, String settlementNo) {
		super(context, applicationId, accessToken);
		this.delay = false;
		this.itemCode = itemCode;
		this.coinId = coinId;
		this.paymentId = paymentId;
		this.type = type;
		this.settlementNo = settlementNo;
	}


	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 * @param itemCode Item code.
	 * @param coinId Coin ID.
	 * @param paymentId Payment ID.
	 * @param type Payment type.
	 * @param settlementNo Settlement number.
	 * @param signature Certification Signature.
	 */
	public PurchaseItemCoinPurchaseCompleteRequest(Context context, String applicationId, String accessToken,
			String itemCode, int coinId, String paymentId, String type, String settlementNo, String signature) {
		super(context, applicationId, accessToken);
		this.delay = false;
		this.itemCode = itemCode;
		this.coinId = coinId;
		this.paymentId = paymentId;
		this.type = type;
		this.settlementNo = settlementNo;

		this.signature = signature;
	}

	@Override
	public ApiResult2 run() {
		Logger.logVerbose("WebApiPurchaseItemCoinPurchaseComplete run()");

		// Every identifier must be present and coinId non-negative; zero is accepted.
		if (itemCode == null || itemCode.length() == 0 || coinId < 0 || paymentId == null || paymentId.length() == 0
				|| type == null || type.length() == 0 || settlementNo == null || settlementNo.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		ApiResult2 result = prepareRequest();

		if (ApiResult2.RESULT_OK == result) {
			// These endsWith checks match only type "8" or "D", since an empty type was rejected
			// above.
			if ("8".endsWith(type) || "D".endsWith(type)) {
				if (settlementResult == null || settlementResult.length() == 0) {
					// This return comes after prepareRequest succeeded, so the opened connection
					// is not executed.
					return ApiResult2.PARAMETER_ERROR;
				}

				addStringParam("settlementResult", settlementResult);
			}

			addStringParam("itemCode", itemCode);
			addIntParam("coinId", coinId);
			addStringParam("paymentId", paymentId);

			// Whether or not to use hashcodes
			if (hash) {
				addStringParam("hash", Boolean.toString(true));
			}

			addStringParam("type", type);
			addStringParam("settlementNo", settlementNo);

			// Whether or not to make a delay to update coins at game client side.
			if (delay) {
				addStringParam("delay", Boolean.toString(true));
			}

			// Certification Signature.
			if (this.signature != null && this.signature.length() != 0) {
				addStringParam("signature", this.signature);
			}

			result = executeRequest();
		}
		return result;
	}

	/**
	 * Sets whether or not to use hashcodes.
	 *
	 * @param hash Whether or not to use hashcodes.
	 */
	public void setHash(boolean hash) {
		this.hash = hash;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.PURCHASE_ITEM_COIN_PURCHASE_COMPLETE;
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
	 * A method to set whether or not to make a delay to update coins at game client side.
	 *
	 * @param delay Whether or not to make a delay to update coins at game client side.
	 */
	public void setDelay(boolean delay) {
		this.delay = delay;
	}

	/**
	 * Sets the certification signature in a field.
	 *
	 * @param signature The certification signature to set in a field.
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}
}
