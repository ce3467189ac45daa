/*
 * Parses an item list from a JSON string passed as the first task argument, then fetches the coin
 * balance over the web API on a background thread. On the UI thread it either stores the balance
 * and builds the views, or shows an error dialog. The parseFailed field carries the parse outcome
 * from loadLocalItemList to handleLocalResult, because both a parse failure and a missing result
 * arrive there as null. Both halves write straight into the activity's items and balance fields.
 */
package com.norratro.purchase;

import com.norratro.billing.CoinBalanceResponse;
import com.norratro.billing.JsonResponse;
import com.norratro.billing.JsonResult;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;
import com.norratro.billing.ShortItemListResponse;
import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.Logger;

import org.json.JSONException;

/**
 * アイテムリストをASyncTaskで読み込む。
 */
class GetItemListLocalTask extends BaseAsyncTask {
	/**
	 * Receives the parsed items and the fetched balance directly in its fields, and shows the
	 * dialogs.
	 */
	final ItemListActivity activity;

	/**
	 * Set only in the background step; it lets the UI step report a JSON argument error instead of
	 * a generic internal error when the result is null.
	 */
	boolean parseFailed = false;
	JsonResponse request;

	GetItemListLocalTask(ItemListActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Expects the JSON text in strings[0]. The items are assigned to the activity before the empty
	 * check, so an empty list still replaces the activity's previous items.
	 */
	protected JsonResult loadLocalItemList(String... strings) {
		String json = strings[0];
		try {
			request = new ShortItemListResponse(json);
			request.parse();
			activity.items = ((ShortItemListResponse) request).getItems();

			// 対応するJSON要素をパースできなかったらエラー
			if (activity.items == null || activity.items.isEmpty()) {
				parseFailed = true;
			}
		} catch (JSONException e) {
			parseFailed = true;
		}

		// A parse failure returns before the balance request, so no network call is made.
		if (parseFailed)
			return null;

		// もっているコインを持ってくる
		return PurchaseApi.fetchCoinBalance(activity.getApplicationContext(),
				PurchaseActivityBase.getPurchaseTitle());

	}

	protected void handleLocalResult(JsonResult result) {
		// Drops the result once the activity is finished, so no dialog or view is touched on it.
		if (activity.isActivityFinished())
			return;
		if (parseFailed) {

			// エラーコードをセット
			ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeArgument(ArgumentError.ARGUMENT_JSON_ERROR));
			activity.showDialog(1206);
			return;
		}
		// Covers a null result that did not come from a parse failure.
		if (result == null) {
			// 結果がない場合は内部エラーにする
			ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.UNKNOWN_ERROR));
			activity.showDialog(1206);
			return;
		}

		Logger.logDebug("GetItemListLocalTask: result=" + result.getResultCode());
		switch (result.getResultCode()) {
			case RESULT_OK: {
				// On success the response is read as a CoinBalanceResponse; a null or zero-length
				// balance is treated as a JSON error for this request type.
				activity.balance = ((CoinBalanceResponse) result.getJsonResponse()).getCoinBalance();
				// 空なら終了
				if (activity.balance == null || activity.balance.length() == 0) {
					Logger
							.logDebug("GetItemListLocalTask:The coin balance of JSON elements is empty.");
					// エラーコードをセット
					ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApi2(result.getRequestType(),
							ResponseCode.JSON_ERROR_OTHERS));
					activity.showDialog(1206);
					return;
				}
				activity.setupViews();
				break;
			}
			// HTTP-level failures carry the HTTP status into the error code and use dialog 1000,
			// while JSON failures use 1206.
			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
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
				// Any other result code goes to the activity's shared web API error handling.
				activity.handleWebApiError(result.getRequestType(), result.getResultCode());
				break;
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadLocalItemList((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleLocalResult((JsonResult) result);
	}
}
