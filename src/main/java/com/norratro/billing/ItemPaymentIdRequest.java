package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to acquire the payment ID for the purchase of an article.
 *
 */
public class ItemPaymentIdRequest extends ApiRequest {
	/** Item code to specify an article. */
	private final String itemCode;
	/** Whether or not to use hashcodes. */
	private boolean hash;
	/** Whether or not to request a JSON response. */
	private boolean jsonResponse = true;

	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 * @param itemCode Item code.
	 */
	public ItemPaymentIdRequest(Context context, String applicationId, String accessToken, String itemCode) {
		super(context, applicationId, accessToken);
		this.itemCode = itemCode;
	}

	@Override
	public ApiResult2 run() {
		Logger.logVerbose("WebApiItemGetPaymentId run()");

		// itemCode is required; a null or empty value stops before any connection work.
		if (itemCode == null || itemCode.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		ApiResult2 result = prepareRequest();

		if (ApiResult2.RESULT_OK == result) {
			addStringParam("itemCode", itemCode);
			//Whether or not to use hashcodes.
			if (hash)
				addStringParam("hash", Boolean.toString(true));
			if (jsonResponse)
				addStringParam("responseType", "JSON");				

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
		final ApiRequestType type = ApiRequestType.ITEM_GET_PAYMENT_ID;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
