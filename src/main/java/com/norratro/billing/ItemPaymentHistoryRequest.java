package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * The API call class to acquire the list of articles already purchased.
 *
 */
public class ItemPaymentHistoryRequest extends ApiRequest {
	/** Item code to specify an article. */
	private final String itemCode;
	/** Whether or not to get only purchased articles. */
	private final boolean onlyPurchasedItem;
	/** The starting date to get an article. */
	private String orderDateFrom;
	/** Whether or not to use hashcodes. */
	private boolean hash = false;

	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param applicationId An application ID.
	 * @param accessToken An access token.
	 * @param itemCode Item code.
	 * @param orderDateFrom The starting date to get an article.
	 * @param onlyPurchasedItem Whether or not to get only purchased articles.
	 */
	public ItemPaymentHistoryRequest(Context context, String applicationId, String accessToken, String itemCode,
			String orderDateFrom, boolean onlyPurchasedItem) {
		super(context, applicationId, accessToken);
		this.itemCode = itemCode;
		this.onlyPurchasedItem = onlyPurchasedItem;
		this.orderDateFrom = orderDateFrom;
	}

	@Override
	protected ApiResult2 run() {
		Logger.logVerbose("WebApiItemGetItemPaymentHistory run()");

		// itemCode is required, but orderDateFrom is not checked here.
		if (itemCode == null || itemCode.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		ApiResult2 result = prepareRequest();

		if (ApiResult2.RESULT_OK == result) {

			addStringParam("itemCode", itemCode);

			//First payment date to get Orders (specified in optional).
			if ((orderDateFrom != null) && (0 != orderDateFrom.length())) {
				addStringParam("orderDateFrom", orderDateFrom);
			}

			//To get only purchased Articles (always specified).
			addStringParam("onlyPurchasedItem", Boolean.toString(onlyPurchasedItem));

			//Whether or not to use hashcodes.
			addStringParam("hash", Boolean.toString(hash));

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
		final ApiRequestType type = ApiRequestType.ITEM_GET_ITEM_PAYMENT_HISTORY;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}
}
