package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to acquire the in-app request options.
 *
 */
public class PurchaseOptionsRequest extends ApiRequest {
	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 */
	public PurchaseOptionsRequest(Context context, String applicationId, String accessToken) {
		super(context, applicationId, accessToken);
	}

	@Override
	public ApiResult2 run() {
		Logger.logVerbose("WebApiPurchaseGetOptions run()");

		// No parameters are added; the request is sent as soon as preparation succeeds.
		ApiResult2 result = prepareRequest();
		if (ApiResult2.RESULT_OK == result) {
			result = executeRequest();
		}
		return result;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.PURCHASE_GET_OPTIONS;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
