/*
 * Completes an Amazon in-app coin or item purchase against the purchase web API and reports the
 * outcome to a WebApiListener. execute runs runWebApi on a new thread or on the calling thread,
 * then returns RESULT_OK at once, so the real outcome arrives only through the listener. runWebApi
 * reads the token, settlement type, app id and item code from the intent held in the PurchaseInfo,
 * derives the coin count from the receipt SKU, and picks one of three completion calls. Failures
 * go through sendErrorResponse, which maps the result code to a listener error callback, and
 * success goes through sendOkResponse.
 */
package com.norratro.purchase.amazon;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.norratro.billing.ApiRequestType;
import com.norratro.billing.CoinBalanceResponse;
import com.norratro.billing.JsonResult;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;
import com.norratro.config.JacketUrls;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.purchase.CoinChargeNotifier;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.CookieStore;

import org.json.JSONException;
import org.json.JSONObject;

public class WebApiIntentHandler {
	private final Context context;
	private final WebApiListener listener;

	/**
	 * Payment id of the purchase now in progress; runWebApi compares it with the id stored in the
	 * purchase data to set isCurrentBilling.
	 */
	private final String paymentId;

	/**
	 * Source of the intent extras, the PurchaseResponse, the stored payment id and the done and
	 * coin-only flags read by runWebApi.
	 */
	final PurchaseInfo payload;


	public WebApiIntentHandler(Context context, WebApiListener listener, String paymentId, PurchaseInfo payload) {
		this.context = context;
		this.listener = listener;
		this.paymentId = paymentId;
		this.payload = payload;
	}

	/**
	 * Each branch either returns right after a listener callback or falls through to the
	 * sendErrorResponse at the end.
	 */
	private void runWebApi(Intent intent) {
		String itemCode = null;

		JSONObject purchaseToken = new JSONObject();
		JsonResult result = new JsonResult();
		result.setResultCode(ResponseCode.OTHER_ERROR);

		Logger.logDebug("runPlatformWebApi()");

		// Stays false until the payment ids are compared, so errors found before that point are
		// reported with isCurrentBilling false.
		boolean isCurrentBilling = false;
		try {
			String accessToken = intent.getStringExtra("accessToken");
			if (accessToken == null) {
				result.setResultCode(ResponseCode.ACCESS_TOKEN_ERROR);
				sendErrorResponse(result, isCurrentBilling);
				return;
			}

			String pId = payload.paymentId;

			if (pId == null || pId.length() == 0) {
				result.setResultCode(ResponseCode.PARAMETER_ERROR);
				sendErrorResponse(result, isCurrentBilling);
				return;
			}

			String settlementType = intent.getStringExtra("settlementType");
			if (settlementType == null) {
				result.setResultCode(ResponseCode.PARAMETER_ERROR);
				sendErrorResponse(result, isCurrentBilling);
				return;
			}

			PurchaseResponse response = payload.response;
			String requestId = response.getRequestId();
			// From here the local name payload is the response text sent to the server; the
			// PurchaseInfo field must be reached as this.payload.
			String payload = response.toString();
			// Strips the appId plus "_gcoin_" prefix from the SKU to get the coin count: SKU
			// "app1_gcoin_300" with appId "app1" gives "300". replaceAll treats the prefix as a
			// regular expression, and a non-numeric remainder makes parseInt throw, which the
			// catch turns into OTHER_ERROR.
			String count = response.getReceipt().getSku().replaceAll(intent.getStringExtra("appId") + "_gcoin_", "");
			if (count == null || count.length() == 0) {
				result.setResultCode(ResponseCode.PARAMETER_ERROR);
				sendErrorResponse(result, isCurrentBilling);
				return;
			}
			int coinCount = Integer.parseInt(count);

			// The server receives the Amazon user id and the receipt's purchase token as one JSON
			// string.
			purchaseToken.put("userId", response.getUserId());
			purchaseToken.put("purchaseToken", response.getReceipt().getPurchaseToken());

			boolean isChargeCoinOnly = this.payload.isCurrentBilling();

			Logger.logDebug("isChargeCoinOnly:" + isChargeCoinOnly);
			Logger.logDebug("paymentId in the current purchase: " + paymentId);
			Logger.logDebug("paymentId in the purchase data: " + pId);
			// The purchase is current only when the stored payment id equals the one this handler
			// was created with.
			isCurrentBilling = pId.equals(paymentId);
			Logger.logDebug("isCurrentBilling=" + isCurrentBilling);

			// A stored payment id of "AmazonPaymentDelay" forces the coin-only path, so no item
			// code is required.
			if(pId.equals("AmazonPaymentDelay")){
				isChargeCoinOnly = true;
			}

			// Item purchases need an item code from the intent; coin-only purchases leave itemCode
			// null, and that null is what the success callback receives.
			if (isChargeCoinOnly == false) {
				itemCode = intent.getStringExtra("itemCode");
				if (itemCode == null) {
					result.setResultCode(ResponseCode.PARAMETER_ERROR);
					sendErrorResponse(result, isCurrentBilling);
					return;
				}
			}

			// Purchases not yet marked done are completed with the access token; done ones take
			// the cookie-based completion in the else branch.
			if (!this.payload.isDone()) {

				// The current purchase passes false as the last argument of the completion call,
				// while a non-current one passes true.
				if (isCurrentBilling) {
					if (isChargeCoinOnly) {
						result = PurchaseApi.completeV3PurchaseCoinPurchase(this.context, accessToken, coinCount,	settlementType,
							requestId, payload, purchaseToken.toString(), null, false);
					} else {
						result = PurchaseApi.completeAmazonItemCoinPurchase(this.context, accessToken, itemCode, coinCount, pId, settlementType,
								requestId, payload, purchaseToken.toString(), false);
					}

					if (ResponseCode.RESULT_OK == result.getResultCode()) {

						// Coin-only success reports an empty balance; an item purchase also clears
						// the stored Amazon result, disables Amazon purchasing, deletes AIA.bin
						// and fetches the balance.
						String coinBalance = "";
						if (!isChargeCoinOnly) {
							AmazonPurchasingObserver.lastResult = null;
							AmazonPurchaseActivity.amazonEnabled = false;
							context.deleteFile("AIA.bin");
							// A failed balance fetch replaces result but still reaches
							// sendOkResponse, only with an empty balance.
							result = PurchaseApi.fetchCoinBalance(this.context, accessToken);
							if (ResponseCode.RESULT_OK == result.getResultCode()) {
								coinBalance = ((CoinBalanceResponse) result.getJsonResponse()).getCoinBalance();
							}
						}

						sendOkResponse(itemCode, coinBalance, isCurrentBilling);
						return;
					}
				} else {
					if (isChargeCoinOnly) {
						result = PurchaseApi.completeV3PurchaseCoinPurchase(this.context, accessToken, coinCount,	settlementType,
								requestId, payload, purchaseToken.toString(), null, true);
					} else {
						result = PurchaseApi.completeAmazonItemCoinPurchase(this.context, accessToken, itemCode, coinCount, pId, settlementType,
								requestId, payload, purchaseToken.toString(), true);
					}

					if (ResponseCode.RESULT_OK == result.getResultCode()) {
						sendOkResponse(itemCode, "", isCurrentBilling);

						return;
					}

				}
			} else {
				// Load cookies.
				String appId = intent.getStringExtra("appId");
				// The store's cookies for its game/ URL, with the app id, stand in for the access
				// token in completeCoinPurchase, so the store must be initialised first.
				CookieStore.init(context);
				String cookies = CookieStore.getCookie(context, JacketUrls.getStoreBaseUrl() + "game/", true, true);
				result = PurchaseApi.completeCoinPurchase(this.context, appId, coinCount, settlementType, requestId, payload,
						purchaseToken.toString(), cookies);
				if (ResponseCode.RESULT_OK == result.getResultCode()) {
					Logger.logDebug( "WebApiImplResultCode.RESULT_OK == result.getResultCode()" );
					sendOkResponse(itemCode, "", isCurrentBilling);

					return;
				}
			}

		} catch (Exception e) {
			// Any exception becomes OTHER_ERROR on whichever result object is current, which may
			// be one already returned by the API.
			result.setResultCode(ResponseCode.OTHER_ERROR);
		}
		sendErrorResponse(result, isCurrentBilling);
	}

	/**
	 * HTTP error codes go to onErrorWithCode with the HTTP status, JSON_RESULT_ERROR goes to
	 * onErrorWithMessage with the code from the JSON response (empty if there is none), and every
	 * other code goes to onError.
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
				// If the error code cannot be read from the JSON response, the failure is reported
				// as OTHER_ERROR instead.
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
	 * Work runs on a new thread when fullExec is set or the caller is the main thread, otherwise
	 * synchronously on the caller's thread, so listener callbacks never run on the main thread.
	 * The return value is always RESULT_OK and says nothing about the purchase outcome.
	 */
	public PurchaseResult execute(boolean fullExec) {
		if (fullExec || Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
			// Forced, or called on the UI thread.
			// Start thread.
			(new Thread() {
				@Override
				public void run() {
					Logger.logDebug("threadId:" + getId());
					runWebApi(payload.intent);
				}
			}).start();
		} else {
			// Non-UI thread.
			// Invoke runWebApi() directly.
			runWebApi(payload.intent);
		}

		return PurchaseResult.RESULT_OK;
	}

}
