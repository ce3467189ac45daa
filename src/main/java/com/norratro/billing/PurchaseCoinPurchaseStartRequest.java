package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The class for posting a coin top-up request.
 *
 */
public class PurchaseCoinPurchaseStartRequest extends ApiRequest {
	/** Item code. */
	private final String itemCode;

	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 * @param itemCode The item code.
	 */
	public PurchaseCoinPurchaseStartRequest(Context context, String applicationId, String accessToken, String itemCode) {
		super(context, applicationId, accessToken);

		this.itemCode = itemCode;
	}

	@Override
	public ApiResult2 run() {
		Logger.logVerbose("WebApiPurchaseCoinPurchaseStart run()");

		// A null or empty item code returns PARAMETER_ERROR with no request sent.
		if (itemCode == null || itemCode.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		ApiResult2 result = prepareRequest();

		if (ApiResult2.RESULT_OK == result) {
			addStringParam("itemCode", itemCode);

			// Only the item code is added before the request runs.
			result = executeRequest();
		}
		return result;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.PURCHASE_COIN_PURCHASE_START;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
