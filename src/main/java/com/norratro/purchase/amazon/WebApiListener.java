package com.norratro.purchase.amazon;

import com.norratro.billing.ApiRequestType;
import com.norratro.billing.ResponseCode;

/**
 * Listener for the results of the purchase web API calls.
 * 
 */
public interface WebApiListener {

	/**
	 * Invoked when processing each method is succeeded.
	 */
	void onSuccess(String itemCode, String coinBalance, boolean isCurrentBilling);

	/**
	 * Invoked when processing each method is failed.
	 * 
	 * @param requestType API type
	 * @param responseCode Response code
	 */
    void onError(ApiRequestType requestType, ResponseCode responseCode, boolean isCurrentBilling);

	/**
	 * Invoked when processing each method is failed with an error message.
	 * 
	 * @param requestType API type
	 * @param responseCode Response code
	 * @param message error message
	 */
	void onErrorWithMessage(ApiRequestType requestType, ResponseCode responseCode, String message, boolean isCurrentBilling);

	/**
	 * Invoked when processing each method is failed with an HTTP status.
	 * 
	 * @param requestType API type
	 * @param responseCode Response code
	 * @param httpStatus HTTP status
	 */
	void onErrorWithCode(ApiRequestType requestType,
            ResponseCode responseCode, int httpStatus, boolean isCurrentBilling);
}
