package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to acquire the users coin balance.
 *
 */
public class UserCoinBalanceRequest extends ApiRequest {
	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 */
	public UserCoinBalanceRequest(Context context, String applicationId, String accessToken) {
		super(context, applicationId, accessToken);
	}

	@Override
	protected ApiResult2 run() {
		Logger.logVerbose("WebApiUserGetCoinBalance run()");

		// No parameters are added beyond those of the base request.
		ApiResult2 result = prepareRequest();

		if (ApiResult2.RESULT_OK == result) {
			// The request runs only after successful preparation.
			result = executeRequest();
		}
		return result;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.USER_GET_COIN_BALANCE;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
