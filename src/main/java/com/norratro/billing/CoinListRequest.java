package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to acquire the coin list.
 *
 */
public class CoinListRequest extends ApiRequest {
	/** The item code. */
	private final String itemCode;
	/** A coin type. */
	private final String type;

	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 * @param itemCode An item code.
	 * @param type A coin type.
	 */
	public CoinListRequest(Context context, String applicationId, String accessToken, String itemCode, String type) {
		super(context, applicationId, accessToken);
		this.itemCode = itemCode;
		this.type = type;
	}

	@Override
	public ApiResult2 run() {
		Logger.logVerbose("WebApiCoinGetList run()");

		// Both values are checked before any connection is prepared, so a null or empty item code
		// or type returns PARAMETER_ERROR without network work.
		if (itemCode == null || itemCode.length() == 0 || type == null || type.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		ApiResult2 result = prepareRequest();
		if (ApiResult2.RESULT_OK == result) {
			// Parameters are added only after prepareRequest succeeds, since they go onto the
			// connection it sets up.
			addStringParam("itemCode", itemCode);
			addStringParam("type", type);
			
			result = executeRequest();
		}
		return result;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.COIN_GET_LIST;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
