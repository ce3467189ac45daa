/*
 * Result codes whose ordinals travel in Message arg1. fromIndex maps 0 back to RESULT_OK and maps
 * any out-of-range value, such as -1 or 8, to RESULT_ERROR.
 */
package com.norratro.purchase.amazon;

public enum  PurchaseResult
{
	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR, RESULT_GGEE_WEB_API_ERROR;

	public static PurchaseResult fromIndex(int result)
	{
		PurchaseResult[] values = values();
		if ((result >= 0) && (result < values.length)) {
			return values[result];
		}
		return RESULT_ERROR;
	}
}
