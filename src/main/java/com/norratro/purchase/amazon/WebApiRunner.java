/*
 * Completes a stored PendingPurchase as a coin charge against the purchase web API and reports the
 * result to a WebApiListener. execute picks a new thread or the calling thread as
 * WebApiIntentHandler does and returns RESULT_OK immediately. runWebApi needs an access token and
 * settlement type, then uses the cookie-based completeCoinPurchase for social games and
 * completeV3PurchaseCoinPurchase otherwise. Every callback passes isCurrentBilling false, and
 * success passes an empty item code and balance.
 */
package com.norratro.purchase.amazon;

import android.content.Context;
import android.os.Looper;

import com.norratro.billing.ApiRequestType;
import com.norratro.billing.JsonResult;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;
import com.norratro.config.JacketUrls;
import com.norratro.purchase.CoinChargeNotifier;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.CookieStore;

import org.json.JSONException;
import org.json.JSONObject;

public class WebApiRunner {
	private final Context context;
	private final WebApiListener listener;

	/**
	 * Supplies the token, settlement type, request id, receipt, coin id, user id, purchase token
	 * and social-game flag read by runWebApi.
	 */
	private final PendingPurchase request;

	public WebApiRunner(Context context, WebApiListener listener, PendingPurchase request) {
		this.context = context;
		this.listener = listener;
		this.request = request;
	}

	/**
	 * Each path returns right after a listener callback or reaches the sendErrorResponse at the
	 * end.
	 */
	final void runWebApi() {
		JSONObject purchaseToken = new JSONObject();
		JsonResult result = new JsonResult();
		result.setResultCode(ResponseCode.OTHER_ERROR);

		Logger.logDebug("runPlatformWebApi()");

		try {
			String accessToken = request.getAccessToken();
			if (accessToken == null) {
				result.setResultCode(ResponseCode.ACCESS_TOKEN_ERROR);
				sendErrorResponse(result, false);
				return;
			}

			String settlementType = request.getSettlementType();
			if (settlementType == null) {
				result.setResultCode(ResponseCode.PARAMETER_ERROR);
				sendErrorResponse(result, false);
				return;
			}

			String requestId = request.getRequestId();
			String payload = request.getReceiptString();

			// The coin id is used directly as the coin count, unlike WebApiIntentHandler, which
			// parses it from the SKU.
			int coinCount = request.getCoinId();

			purchaseToken.put("userId", request.getUserId());
			purchaseToken.put("purchaseToken", request.getPurchaseToken());

			// Non-social games complete with the access token and a true final flag; social games
			// use the app id and the cookies of the store's game/ URL, though the access token is
			// still required above.
			if (!request.isSocialGame()) {

				result = PurchaseApi.completeV3PurchaseCoinPurchase(this.context, accessToken, coinCount, settlementType,
					requestId, payload, purchaseToken.toString(), null, true);

			} else {
				// Load cookies.
				String appId = request.getAppId();
				CookieStore.init(context);
				String cookies = CookieStore.getCookie(context, JacketUrls.getStoreBaseUrl() + "game/", true, true);
				result = PurchaseApi.completeCoinPurchase(this.context, appId, coinCount, settlementType, requestId, payload,
						purchaseToken.toString(), cookies);
			}

			// Both completion calls share this check; any other result code goes to
			// sendErrorResponse with the API's own result.
			if (ResponseCode.RESULT_OK == result.getResultCode()) {
				sendOkResponse("", "", false);
				return;
			}

		} catch (Exception e) {
			// Any exception, including a JSON failure building the token, becomes OTHER_ERROR on
			// the current result object.
			result.setResultCode(ResponseCode.OTHER_ERROR);
		}
		sendErrorResponse(result, false);
	}

	/**
	 * HTTP codes carry the status, JSON_RESULT_ERROR carries the response code or falls back to
	 * OTHER_ERROR, and every other code carries only the code.
	 */
	private void sendErrorResponse(JsonResult result, boolean isCurrentBilling) {
		Logger.logDebug("sendErrorResponse()");

		ApiRequestType requestType = result.getRequestType();
		ResponseCode resultCode = result.getResultCode();

		if (ResponseCode.HTTP_CLIENT_ERROR == resultCode
				|| ResponseCode.HTTP_SERVER_ERROR == resultCode
				|| ResponseCode.HTTP_OTHER_RESPONSE_CODE == resultCode) {

			listener.onErrorWithCode(requestType, resultCode, result
					.getHttpStatus(), isCurrentBilling);

		} else if (ResponseCode.JSON_RESULT_ERROR == resultCode) {

			String errorMessage = "";
			try {
				if (result.getJsonResponse() != null) {
					errorMessage = result.getJsonResponse().getCode();
				}
				listener.onErrorWithMessage(requestType, resultCode,
						errorMessage, isCurrentBilling);
			} catch (JSONException e) {
				listener.onError(requestType, ResponseCode.OTHER_ERROR,
						isCurrentBilling);
			}
		} else {
			listener.onError(requestType, resultCode, isCurrentBilling);
		}
	}

	private void sendOkResponse(String itemCode, String coinBalance, boolean isCurrentBilling) {
		Logger.logDebug("sendOkResponse()");

		CoinChargeNotifier.showChargeSuccessNotification(context);
		listener.onSuccess(itemCode, coinBalance, isCurrentBilling);
	}

	/**
	 * Always returns RESULT_OK; the outcome arrives only through the listener, and never on the
	 * main thread.
	 */
	public PurchaseResult execute(boolean fullExec) {
		if (fullExec || Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
			// Forced, or called on the UI thread.
			// Start thread.
			(new Thread() {
				@Override
				public void run() {
					Logger.logDebug("threadId:" + getId());
					runWebApi();
				}
			}).start();
		} else {
			// Non-UI thread.
			// Invoke runWebApi() directly.
			runWebApi();
		}

		return PurchaseResult.RESULT_OK;
	}

}
