package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to acquire the article list.
 *
 */
public class ItemListRequest extends ApiRequest {
	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 */
	public ItemListRequest(Context context, String applicationId, String accessToken) {
		super(context, applicationId, accessToken);
	}

	@Override
	protected ApiResult2 run() {
		Logger.logVerbose("WebApiItemGetList run()");

		// This request sends no parameters of its own beyond what the base request adds.
		ApiResult2 result = prepareRequest();

		if (ApiResult2.RESULT_OK == result) {
			// executeRequest is reached only after prepareRequest returns RESULT_OK.
			result = executeRequest();
		}
		return result;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.ITEM_GET_LSIT;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
