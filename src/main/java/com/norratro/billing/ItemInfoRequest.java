package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to acquire the detailed data of an article.
 *
 */
public class ItemInfoRequest extends ApiRequest {
	/** Item code to specify an article. */
	private final String itemCode;

	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 * @param itemCode Item code.
	 */
	public ItemInfoRequest(Context context, String applicationId, String accessToken, String itemCode) {
		super(context, applicationId, accessToken);
		this.itemCode = itemCode;
	}

	@Override
	protected ApiResult2 run() {
		Logger.logVerbose("WebApiItemGetInfo run()");

		// An empty or null item code is rejected before preparing the connection.
		if (itemCode == null || itemCode.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		// Preparation of processing.
		ApiResult2 result = prepareRequest();

		// On failure the result of prepareRequest is returned unchanged and nothing is sent.
		if (ApiResult2.RESULT_OK == result) {
			addStringParam("itemCode", itemCode);

			result = executeRequest();
		}
		return result;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.ITEM_GET_INFO;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
