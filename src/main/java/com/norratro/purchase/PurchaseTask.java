/*
 * Buys the activity's item with coins through a chain of web API requests on a background thread:
 * an optional purchase-limit check, a coin status check, payment ID issue, purchase completion,
 * and a balance fetch. On the UI thread, handleResult picks the success view, the coin charge
 * screen, or an error dialog. The limitExceeded and purchaseType fields are written in the
 * background and read in handleResult. Between requests the task checks isActivityFinished, and a
 * null return means stop.
 */
package com.norratro.purchase;

import com.norratro.billing.CoinBalanceResponse;
import com.norratro.billing.CoinStatusResponse;
import com.norratro.billing.ItemOrder;
import com.norratro.billing.ItemOrderListParser;
import com.norratro.billing.JsonResult;
import com.norratro.billing.PaymentIdResponse;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;
import com.norratro.billing.XmlResult;
import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

import java.util.ArrayList;
import java.util.StringTokenizer;

class PurchaseTask extends BaseAsyncTask {
	/**
	 * Supplies the item and item code, and receives the payment ID, the coin balance, and the
	 * directCharge flag.
	 */
	final ItemInfoActivity activity;

	PurchaseTask(ItemInfoActivity activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Set only by checkPurchaseLimit; when true, handleResult shows the limit dialog even though
	 * the result code is RESULT_OK.
	 */
	boolean limitExceeded = false;

	/**
	 * Splits option5 on commas and takes the first token starting with the restriction key; the
	 * number after it is the limit. It then adds up the quantities of orders that were not
	 * returned from the payment history. Example: a limit of 3, with orders of 2 (kept) and 1
	 * (returned), gives a purchased count of 2, which is allowed; one more kept order makes 3 >=
	 * 3, which is exceeded.
	 */
	private XmlResult checkPurchaseLimit() {
		XmlResult result = new XmlResult();
		result.setResultCode(ResponseCode.RESULT_OK);
		// option5purchaseLimit チェック チェックエラー時は購入介入しない
		String option5purchaseLimit = activity.item.getOption5();
		Logger.logDebug("option5purchaseLimit:" + option5purchaseLimit);
		// A literal "null" string counts as no option, the same as null or empty.
		if (option5purchaseLimit != null && option5purchaseLimit.length() != 0 && !option5purchaseLimit.equals("null")) {
			StringTokenizer tokenizer = new StringTokenizer(option5purchaseLimit, ",");
			String purchaseLimitToken = "";
			boolean isExistGGEE_QUANTITATIVE_RESTRICTIONS = false;
			while (tokenizer.hasMoreTokens()) {
				purchaseLimitToken = tokenizer.nextToken();
				if (purchaseLimitToken.startsWith("GGEE_QUANTITATIVE_RESTRICTIONS=")) {
					isExistGGEE_QUANTITATIVE_RESTRICTIONS = true;
					break;
				}
			}

			if (isExistGGEE_QUANTITATIVE_RESTRICTIONS && purchaseLimitToken != null && purchaseLimitToken.length() != 0) {
				String purchaseLimitNum = purchaseLimitToken.substring("GGEE_QUANTITATIVE_RESTRICTIONS=".length());
				try {
					int purchaseLimitNumInt = Integer.parseInt(purchaseLimitNum);
					Logger.logDebug("purchaseLimitNumInt:" + purchaseLimitNumInt);

					int purchasedNum = 0;
					// The history result replaces the default OK result. If the history request
					// fails, its code is returned and purchaseItem stops there.
					result = PurchaseApi.fetchItemPaymentHistory(activity.getApplicationContext(), PurchaseActivityBase.getPurchaseTitle(),
							activity.itemCode, null, true);

					if (ResponseCode.RESULT_OK == result.getResultCode()) {
						ItemOrderListParser parser = (ItemOrderListParser) result.getXmlResponse();
						ArrayList<ItemOrder> itemOrders = parser.getItemOrders();
						if (itemOrders != null) {
							for (ItemOrder item : itemOrders) {
								// 返品されていない場合だけカウント
								if (item.isNotReturned()) {
									purchasedNum += item.getQuantity();
								}
							}

							Logger.logDebug("purchaseLimitNumInt: " + purchaseLimitNumInt + " purchasedNum: " + purchasedNum);
							if ((purchasedNum >= purchaseLimitNumInt)) {
								// 上限数を超えているので購入を許可しない
								limitExceeded = true;
								Logger.logDebug("isExceededPurchaseLimit: true");
							}
						}
					}
				} catch (Exception e) {
					// Any exception, such as a non-numeric limit, forces OK so that the purchase
					// goes on without the limit check.
					result.setResultCode(ResponseCode.RESULT_OK);
				}
			}
		}
		return result;
	}

	private void resetPurchasingFlag() {
		// Cleared on the limit, not-purchasable and error paths; the coin charge path keeps it.
		activity.directCharge = false;
	}

	/**
	 * The coin status from request 2: 1 means purchasable, 2 means a charge is needed, 3 means not
	 * purchasable.
	 */
	int purchaseType;

	protected JsonResult purchaseItem(Void... voids) {
		JsonResult result = new JsonResult();

		// WebAPIリクエスト1: 個数制限チェック
		XmlResult purchaseLimitCheckResult = checkPurchaseLimit();
		if (limitExceeded || ResponseCode.RESULT_OK != purchaseLimitCheckResult.getResultCode()) {
			// Copies the code, request type and HTTP status so that handleResult can handle limit
			// and history failures like the other results.
			result.setResultCode(purchaseLimitCheckResult.getResultCode());
			result.setRequestType(purchaseLimitCheckResult.getRequestType());
			result.setHttpStatus(purchaseLimitCheckResult.getHttpStatus());
			return result;
		}
		// Activity終了判定
		if (activity.isActivityFinished()) {
			// A null return is shown as an internal error, unless directCharge is set, in which
			// case handleResult returns to the info view.
			return null;
		} 
		// WebAPIリクエスト2: 購入可否チェック
		result = PurchaseApi.startCoinPurchase(activity.getApplicationContext(),
				PurchaseActivityBase.getPurchaseTitle(), activity.itemCode);

		// Activity終了判定
		if (activity.isActivityFinished()) {
			return null;
		} 

		if (ResponseCode.RESULT_OK == result.getResultCode()) {
			// 購入可否判定
			CoinStatusResponse response = (CoinStatusResponse) result.getJsonResponse();
			purchaseType = response.getCoinStatus();
			// 1: 購入可能
			if (1 == purchaseType) {

				// With directCharge set, the task stops before a payment ID is issued.
				if (activity.directCharge) {
					return null;
				}
				if (activity.isActivityFinished()) {
					return null;
				}

				// WebAPIリクエスト3: 決済ID発行
				result = PurchaseApi.fetchItemPaymentId(activity.getApplicationContext(),
						PurchaseActivityBase.getPurchaseTitle(), activity.itemCode);
				if (ResponseCode.RESULT_OK == result.getResultCode()) {
					if (activity.isActivityFinished()) {
						return null;
					}

					// 成否判定。成功したら決済IDを保存
					PaymentIdResponse idResponse = (PaymentIdResponse) result.getJsonResponse();
					String paymentId = idResponse.getPaymentId();
					activity.setPaymentId(paymentId);
					// The payment ID is stored and the purchase state reset before the completion
					// request is sent.
					activity.resetPurchase();

					// WebAPIリクエスト4: アイテム購入完了
					result = PurchaseApi.completeItemPurchase(activity.getApplicationContext(),
							PurchaseActivityBase.getPurchaseTitle(), activity.itemCode, paymentId);
					if (ResponseCode.RESULT_OK == result.getResultCode()) {
						int itemCoinQuantitiy = CoinChargeNotifier.parseCoinInt(activity.item.getCoinQuantity());
						Logger.logDebug("PurchaseTask doInBackground() itemCoinQuantitiy:"
								+ itemCoinQuantitiy);

						int itemId = activity.item.getItemId();
						Logger.logDebug("PurchaseTask doInBackground itemId:" + itemId);

						// A coin quantity of 0 skips the analytics event, and -1 is sent as 0.
						if (itemCoinQuantitiy != 0) {

							// -1 は 0 として送る
							if (-1 == itemCoinQuantitiy) { itemCoinQuantitiy = 0; }
							
							AnalyticsHub.trackPurchaseItem2(
								ItemInfoActivity.translate(activity.itemCode),
								activity.itemCode,
								itemCoinQuantitiy,
								itemId, paymentId);
						}

						// payment id の保持
						activity.setPaymentId(paymentId);

						// WebAPIリクエスト5: 残りコイン枚数取得
						JsonResult balanceResult = PurchaseApi.fetchCoinBalance(activity.getApplicationContext(),
								PurchaseActivityBase.getPurchaseTitle());
						// A failed balance request does not change the result, which still holds
						// request 4's OK code.
						if (ResponseCode.RESULT_OK == balanceResult.getResultCode()) {
							CoinBalanceResponse response1 = (CoinBalanceResponse) balanceResult.getJsonResponse();
							activity.coinBalance = response1.getCoinBalance();
						} else {
							// An empty balance is stored when the balance request fails. The
							// purchase has already completed by then, so the OK code from step 4
							// is kept and the success view hides the balance.
							activity.coinBalance = "";
						}
					}
				}
			}
		}

		// Holds the last request's result. For status 2 or 3 this is request 2's OK result, so
		// handleResult decides by purchaseType; a failure in request 3 or 4 returns that request's
		// code.
		return result;
	}

	protected void handleResult(JsonResult result) {
		if (activity.isActivityFinished())
			return;
		if (result == null) {
			// A null result during a direct charge clears the flag and the task reference, and
			// goes back to the info view.
			if (activity.directCharge) {
				activity.directCharge = false;
				activity.buyItemTask = null;
				activity.showInfoView();
			} else {
				// 結果がない場合は内部エラーにする
				ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.UNKNOWN_ERROR));
				activity.showDialog(1206);
			}
			return;
		}

		Logger.logDebug("PurchaseTask: result=" + result);
		switch (result.getResultCode()) {
		case RESULT_OK: {
			if (limitExceeded) {
				resetPurchasingFlag();

				ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApiPurchaseLimitExceeded2());
				activity.showDialog(1004);
				return;
			}
			// A purchaseType outside 1 to 3 changes nothing on screen.
			switch (purchaseType) {
			// 購入可能
			case 1: {
				activity.showSuccessView();
				break;
			}
			// コインのチャージが必要
			case 2:
				activity.openChargeCoin();

				break;

			// 購入不可
			case 3:
				resetPurchasingFlag();
				ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApiCoinNotPurchasable2());
				activity.showDialog(1005);
				break;

			}
			break;
		}

		case HTTP_CLIENT_ERROR:
		case HTTP_SERVER_ERROR:
		case HTTP_OTHER_RESPONSE_CODE:
			// HTTP failures record the status and use dialog 1000.
			resetPurchasingFlag();

			ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApiHttp2(result.getRequestType(), result
					.getHttpStatus()));
			activity.showDialog(1000);
			break;

		case JSON_RESULT_ERROR:
			resetPurchasingFlag();

			ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApiJson(result.getRequestType(), result
					.getExtraText()));
			activity.showDialog(1206);
			break;

		default:
			resetPurchasingFlag();
			// Other codes go to the activity's common web API error handling.
			activity.handleWebApiError(result.getRequestType(), result.getResultCode());
			break;
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return purchaseItem((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((JsonResult) result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the processing view is up before the
		// first request.
		activity.showUnderProcessView();
	}
}
