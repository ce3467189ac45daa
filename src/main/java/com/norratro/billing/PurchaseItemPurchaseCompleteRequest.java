package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to notify about the results of article payment.
 *
 */
public class PurchaseItemPurchaseCompleteRequest extends ApiRequest {
	/** Item code to specify an article. */
	private final String itemCode;
	/** Payment ID. */
	private final String paymentId;
	/** Whether or not to use hashcodes. */
	private boolean hash;

	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 * @param itemCode Item code.
	 * @param paymentId Payment ID.
	 */
	public PurchaseItemPurchaseCompleteRequest(Context context, String applicationId, String accessToken,
			String itemCode, String paymentId) {
		super(context, applicationId, accessToken);
		this.itemCode = itemCode;
		this.paymentId = paymentId;
	}

	@Override
	public ApiResult2 run() {
		Logger.logVerbose("WebApiPurchaseItemPurchaseComplete run()");

		// Both itemCode and paymentId are required before any connection is prepared.
		if (itemCode == null || itemCode.length() == 0 || paymentId == null || paymentId.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		ApiResult2 result = prepareRequest();
		if (ApiResult2.RESULT_OK == result) {
			addStringParam("itemCode", itemCode);
			addStringParam("paymentId", paymentId);
			//Whether or not to use hashcodes.
			if (hash)
				addStringParam("hash", Boolean.toString(true));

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
		final ApiRequestType type = ApiRequestType.PURCHASE_ITEM_PURCHASE_COMPLETE;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
