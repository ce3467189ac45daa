/*
 * Fetches the item list and the coin balance together in one web API call on a background thread.
 * Then, on the UI thread, it checks both values and either builds the activity's views or shows an
 * error dialog. It takes no task arguments. Its result handling matches the local-list task,
 * except that items and balance come from the same response.
 */
package com.norratro.purchase;

import com.norratro.billing.ItemListResponse;
import com.norratro.billing.JsonResult;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;
import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.Logger;

/**
 * アイテムリストをASyncTaskで読み込む。
 */
class GetItemListTask extends BaseAsyncTask {

	/**
	 * Shared with the UI step, which writes the items and balance into it.
	 */
	final ItemListActivity activity;

	GetItemListTask(ItemListActivity activity) {
		super();
		this.activity = activity;
	}

	protected JsonResult loadItemList(Void... params) {
		return PurchaseApi.fetchItemList(activity.getApplicationContext(),
				PurchaseActivityBase.getPurchaseTitle());
	}

	protected void handleItemList(JsonResult result) {
		if (activity.isActivityFinished())
			return;
		// A null result is reported as a generic internal error with dialog 1206.
		if (result == null) {
			// 結果がない場合は汎用的な内部エラーにする
			ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.UNKNOWN_ERROR));
			activity.showDialog(1206);
			return;
		}

		Logger.logDebug("GetItemListTask: result=" + result.getResultCode());
		// The response is cast before the switch but is only read in the RESULT_OK branch.
		final ItemListResponse response = (ItemListResponse) result.getJsonResponse();
		switch (result.getResultCode()) {
			case RESULT_OK: {
				// Both fields are stored before validation, so a rejected response still leaves
				// its values in the activity.
				activity.items = response.getItems();
				activity.balance = response.getCoinBalance();
				// 空なら終了
				if (activity.items == null || activity.items.isEmpty() || activity.balance == null
						|| activity.balance.length() == 0) {
					// Either an empty item list or an empty balance rejects the whole response
					// with JSON_ERROR_OTHERS.
					Logger.logDebug("GetItemListTask: Some JSON elements are empty. ");
					// エラーコードをセット
					ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApi2(result.getRequestType(),
							ResponseCode.JSON_ERROR_OTHERS));
					activity.showDialog(1206);
					return;
				}
				activity.setupViews();
				break;
			}
			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			// HTTP failures record the HTTP status and use dialog 1000.
			case HTTP_OTHER_RESPONSE_CODE:
				ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApiHttp2(result.getRequestType(), result
						.getHttpStatus()));
				activity.showDialog(1000);
				break;
			case JSON_RESULT_ERROR:
				ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApiJson(result.getRequestType(), result
						.getExtraText()));
				activity.showDialog(1206);
				break;
			default:
				// Result codes not listed above are passed to the activity's common handler.
				activity.handleWebApiError(result.getRequestType(), result.getResultCode());
				break;
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadItemList((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleItemList((JsonResult) result);
	}
}
