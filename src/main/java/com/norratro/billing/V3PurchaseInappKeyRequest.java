package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * Sends an application ID as appId, separate from the value passed to the base request.
 */
public class V3PurchaseInappKeyRequest extends ApiRequest {
	private String appId;


	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param endpoint The endpoint passed on to the base request.
	 * @param appId The second value passed on to the base request.
	 * @param applicationId An application ID sent as the appId parameter.
	 * @param sessionRequired A flag passed on to the base request.
	 */
	public V3PurchaseInappKeyRequest(Context context, String endpoint, String appId, String applicationId, boolean sessionRequired) {
		// The constructor's appId goes to the base class, while the field named appId holds
		// applicationId.
		super(context, endpoint, appId, sessionRequired);
		this.appId = applicationId;
	}

	@Override
	public ApiResult2 run() {
		Logger.logVerbose("WebApiItemGetPaymentId run()");

		ApiResult2 result = prepareRequest();
		if (ApiResult2.RESULT_OK == result) {

			// appId is optional; null or empty sends no appId parameter.
			if (appId != null && appId.length() > 0)
				addStringParam("appId", appId);

			result = executeRequest();
		}
		return result;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.V3_PURCHASE_GET_INAPP_KEY;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
