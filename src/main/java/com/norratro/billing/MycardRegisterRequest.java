package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * Passes the multi flag to the base request and adds no parameters of its own.
 */
public class MycardRegisterRequest extends ApiRequest {
	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 * @param multi A flag passed on to the base request.
	 */
	public MycardRegisterRequest(Context context, String applicationId, String accessToken, boolean multi) {
		super(context, applicationId, accessToken, multi);
	}

	@Override
	public ApiResult2 run() {
		// The log text names a different request; it is kept as in the sibling classes.
		Logger.logVerbose("WebApiItemGetPaymentId run()");

		ApiResult2 result = prepareRequest();
		if (ApiResult2.RESULT_OK == result) {
			result = executeRequest();
		}
		return result;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.MYCARD_REGISTER;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
