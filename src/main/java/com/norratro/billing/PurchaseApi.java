/*
 * Wraps each store billing endpoint for coins and items in one blocking call that builds a request
 * object, runs it, and folds every outcome into a JsonResult, or an XmlResult for payment history.
 * Every public method takes the same path: preset the result to RESULT_OK, return early with
 * NETWORK_NOT_CONNECTED when the device is offline, execute the request, copy its HTTP status,
 * then either wrap the body in an endpoint-specific response type or map the failure through
 * handleErrorCode. Callers learn the outcome from the result code, not from exceptions, because
 * JSON and XML parse failures are caught and turned into codes. All public methods are static and
 * synchronized on the class, so at most one runs at a time and a slow request holds back every
 * other call here.
 */
package com.norratro.billing;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norratro.config.JacketUrls;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ServiceParams;

import org.json.JSONException;

/**
 * Holds no fields; the only thing its methods share is the class monitor taken by the synchronized
 * methods. Each call returns only after execute() has produced an outcome and the body has been
 * read, so callers should run these calls off the UI thread.
 */
public class PurchaseApi {

	/**
	 * Fetches the coin list for appId, itemCode and userId. The result code stays RESULT_OK only
	 * when the device is online, execute() reports RESULT_OK, the body's own status is ok and
	 * parse() completes; on any other path it is overwritten by the first failure met.
	 */
	public static synchronized JsonResult fetchCoinList(Context context,
			String appId, String itemCode, String userId) {
		// The endpoint path is appended directly to the store base URL with no separator added
		// here, so any slash between them has to come from getStoreBaseUrl().
		CoinListRequest coinGetListRequest = new CoinListRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/coin.getList", appId, itemCode, userId);
		JsonResult result = new JsonResult();
		// The request type is recorded before the connectivity check, so even an offline result
		// tells the caller which call produced it.
		result.setRequestType(coinGetListRequest.getRequestType());
		// Presetting RESULT_OK means later steps only ever write failure codes; nothing below sets
		// success again.
		result.setResultCode(ResponseCode.RESULT_OK);

		// This check runs after the request object is built but before execute(), so nothing is
		// sent while offline, and the HTTP status on the returned result is never set.
		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runCoinGetList()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		// execute() returns one ApiResult2 outcome once the call is done; the HTTP status and body
		// are read from the request object afterwards.
		ApiResult2 runResult = coinGetListRequest.execute();
		// The status must be copied before handleErrorCode runs, because that method reads it to
		// tell a -1 status apart from other unusual HTTP codes.
		result.setHttpStatus(coinGetListRequest.getHttpStatus());
		Logger.logDebug("runCoinGetList()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			// The raw body is stored as the message before any JSON handling, so it stays
			// available to the caller even when that handling later fails.
			result.setMessage(coinGetListRequest.getResponseBody());
			try {
				Logger.logDebug("runCoinGetList()" + ": " + result.getMessage());
				// The response constructor can itself throw JSONException on a malformed body; the
				// catch below is then reached before setJsonResponse is called.
				result.setJsonResponse(new CoinListResponse(result.getMessage()));
				// isOk() reflects the status reported inside a well-formed body. parse() is only
				// attempted when it is true; otherwise JSON_RESULT_ERROR is recorded and the
				// server's own code goes into extraText for the caller to branch on.
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				// A JSONException from the constructor or from parse() becomes JSON_ERROR_OTHERS;
				// when parse() is the one that throws, the response object set above stays on the
				// result.
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			// Every outcome other than RESULT_OK, including HTTP and token failures, is translated
			// by the shared mapper below.
			handleErrorCode(runResult, result);
			break;
		}

		// This log runs on every path that executed the request, so it shows the final code after
		// any JSON or HTTP mapping.
		Logger.logDebug("runCoinGetList()" + ": result code= " + result.getResultCode());
		return result;

	}

	// Maps a failed request status onto the result code.
	private static void handleErrorCode(ApiResult2 runResult, ApiResult result) {
		// Only the outcome enum and the already-copied HTTP status are read; the result's message
		// and JSON response are left untouched.
		switch (runResult) {
		case HTTP_CLIENT_ERROR:
			result.setResultCode(ResponseCode.HTTP_CLIENT_ERROR);
			break;

		case HTTP_SERVER_ERROR:
			result.setResultCode(ResponseCode.HTTP_SERVER_ERROR);
			break;

		case HTTP_OTHER_RESPONSE_CODE:
			// A status of -1 is reported as NETWORK_NOT_CONNECTED, the same code as the offline
			// pre-check; any other status, for example 302, keeps HTTP_OTHER_RESPONSE_CODE.
			if (result.getHttpStatus() == -1) {
				result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			} else {
				result.setResultCode(ResponseCode.HTTP_OTHER_RESPONSE_CODE);
			}
			
			break;

		case PARAMETER_ERROR:
			result.setResultCode(ResponseCode.PARAMETER_ERROR);
			break;

		case ACCESS_TOKEN_ERROR:
			result.setResultCode(ResponseCode.ACCESS_TOKEN_ERROR);
			break;

		// Any outcome not listed above, including ones added to ApiResult2 later, falls back to
		// OTHER_ERROR.
		default:
			result.setResultCode(ResponseCode.OTHER_ERROR);
			break;
		}
	}

	/**
	 * Looks up the system ConnectivityManager and leaves the decision to
	 * ServiceParams.isConnected. The check is made once per call before execute(), so a connection
	 * lost during the request shows up through handleErrorCode instead.
	 */
	private static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return ServiceParams.isConnected(cm);
	}

	/**
	 * Fetches the coin balance for an access token and reads the reply as CoinBalanceResponse,
	 * parsed only when its status is ok.
	 */
	public static synchronized JsonResult fetchCoinBalance(
			final Context context, final String accessToken) {
		
		// restorePurchases runs before the request is built and before the connectivity check, so
		// it is invoked even when this method returns NETWORK_NOT_CONNECTED without sending
		// anything.
		AmazonPurchaseActivity.restorePurchases(context);
		UserCoinBalanceRequest coinGetBalanceRequest = new UserCoinBalanceRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/user.getCoinBalance", accessToken);
		JsonResult result = new JsonResult();
		result.setRequestType(coinGetBalanceRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		// Same offline short-circuit as the other calls; only the request type and result code are
		// set on this path.
		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runUserGetCoinBalance()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = coinGetBalanceRequest.execute();
		result.setHttpStatus(coinGetBalanceRequest.getHttpStatus());
		Logger.logDebug("runUserGetCoinBalance()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(coinGetBalanceRequest.getResponseBody());
			try {
				Logger.logDebug("runUserGetCoinBalance()" + ": " + result.getMessage());
				result.setJsonResponse(new CoinBalanceResponse(result
						.getMessage()));
				// A failed server status skips parse(), so the response object is present but
				// unparsed when JSON_RESULT_ERROR is returned.
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runUserGetCoinBalance()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Starts a coin purchase for userId and coinPurchaseId; a successful reply is read as
	 * CoinStatusResponse and parsed.
	 */
	public static synchronized JsonResult startCoinPurchase(Context context, String userId, String coinPurchaseId) {
		PurchaseCoinPurchaseStartRequest coinPurchaseStartRequest = new PurchaseCoinPurchaseStartRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/purchase.coinPurchaseStart", userId, coinPurchaseId);
		JsonResult result = new JsonResult();
		result.setRequestType(coinPurchaseStartRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runPurchaseCoinPurchaseStart()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = coinPurchaseStartRequest.execute();
		result.setHttpStatus(coinPurchaseStartRequest.getHttpStatus());
		Logger.logDebug("runPurchaseCoinPurchaseStart()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(coinPurchaseStartRequest.getResponseBody());
			try {
				Logger.logDebug("runPurchaseCoinPurchaseStart()" + ": " + result.getMessage());
				// parse() is called only after isOk(), so callers reading parsed status fields
				// should check for RESULT_OK first.
				result.setJsonResponse(new CoinStatusResponse(result.getMessage()));
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runPurchaseCoinPurchaseStart()" + ": result code= " + result.getResultCode());
		return result;
	}

	/**
	 * Reports a completed item purchase paid in coins through the Amazon path. Hash mode is always
	 * on and the delay flag comes from the caller; signedData is attached only when it is non-null
	 * and non-empty, so an empty string leaves the settlement result unset.
	 */
	public static synchronized JsonResult completeAmazonItemCoinPurchase(Context context, String userId, String purchaseToken, int coinValue, String settlementNo, String itemCode, String orderReferenceId, String signedData, String signature, boolean delay) {
		// Here the signature goes in through the constructor, while completePurchaseItemCoin sets
		// it afterwards and only when it is non-empty.
		PurchaseItemCoinPurchaseCompleteRequest coinPurchaseCompleteRequest = new PurchaseItemCoinPurchaseCompleteRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/purchase.itemCoinPurchaseComplete", userId, purchaseToken, coinValue, settlementNo, itemCode, orderReferenceId, signature);
		// Both flags are set before execute(), so they take part in the call that follows.
		coinPurchaseCompleteRequest.setHash(true);
		coinPurchaseCompleteRequest.setDelay(delay);

		if (signedData != null && signedData.length() != 0) {
			coinPurchaseCompleteRequest.setSettlementResult(signedData);
		}

		JsonResult result = new JsonResult();
		result.setRequestType(coinPurchaseCompleteRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runPurchaseItemCoinPurchaseCompleteAmazon()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = coinPurchaseCompleteRequest.execute();
		result.setHttpStatus(coinPurchaseCompleteRequest.getHttpStatus());
		Logger.logDebug("runPurchaseItemCoinPurchaseCompleteAmazon()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(coinPurchaseCompleteRequest.getResponseBody());
			try {
				Logger.logDebug("runPurchaseItemCoinPurchaseCompleteAmazon()" + ": " + result.getMessage());
				// The ActionResponse is only status-checked; parse() is not called here, unlike
				// the fetch methods.
				result.setJsonResponse(new ActionResponse(result.getMessage()));
				if (!result.getJsonResponse().isOk()) {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runPurchaseItemCoinPurchaseCompleteAmazon()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Completes a coin purchase on coin.purchaseComplete. Every value, signedData and signature
	 * included, goes straight to the constructor with no null or empty filtering.
	 */
	public static synchronized JsonResult completeCoinPurchase(
			Context context, String accessToken, int coinValue, String transactionId,
			String orderReferenceId, String signedData, String signature, String appId) {
		CoinPurchaseCompleteRequest2 coinPurchaseCompleteRequest = new CoinPurchaseCompleteRequest2(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/coin.purchaseComplete", accessToken, coinValue, transactionId, orderReferenceId, signedData, signature, appId);
		JsonResult result = new JsonResult();
		result.setRequestType(coinPurchaseCompleteRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runCoinPurchaseComplete()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = coinPurchaseCompleteRequest.execute();
		result.setHttpStatus(coinPurchaseCompleteRequest.getHttpStatus());
		Logger.logDebug("runCoinPurchaseComplete()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(coinPurchaseCompleteRequest.getResponseBody());
			try {
				Logger.logDebug("runCoinPurchaseComplete()" + ": " + result.getMessage());
				// SimpleJsonResponse is only status-checked and never parsed, so success carries
				// just the wrapped body.
				result.setJsonResponse(new SimpleJsonResponse(result.getMessage()));
				if (!result.getJsonResponse().isOk()) {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runCoinPurchaseComplete()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Completes a coin purchase on the v3 coin endpoint, with coinId and a caller-supplied hash
	 * passed to the constructor; the reply is read as CoinTrackingResponse and not parsed.
	 */
	public static synchronized JsonResult completeV3CoinPurchase(
			Context context, String accessToken, int coinId, String transactionId,
			String purchaseInfo, String signedData, String signature, String appId, String hash) {
		V3CoinPurchaseCompleteRequest2 coinPurchaseCompleteRequest = new V3CoinPurchaseCompleteRequest2(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/v3.coin.purchaseComplete", accessToken, coinId, transactionId, purchaseInfo, signedData, signature, appId, hash);
		JsonResult result = new JsonResult();
		result.setRequestType(coinPurchaseCompleteRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runCoinPurchaseComplete()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		// The outcome, status copy and mapping below follow the same order as every other call
		// here.
		ApiResult2 runResult = coinPurchaseCompleteRequest.execute();
		result.setHttpStatus(coinPurchaseCompleteRequest.getHttpStatus());
		Logger.logDebug("runV3CoinPurchaseComplete()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(coinPurchaseCompleteRequest.getResponseBody());
			try {
				Logger.logDebug("runV3CoinPurchaseComplete()" + ": " + result.getMessage());
				result.setJsonResponse(new CoinTrackingResponse(result.getMessage()));
				// A server-side failure keeps the CoinTrackingResponse on the result and adds its
				// code as extraText.
				if (!result.getJsonResponse().isOk()) {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runV3CoinPurchaseComplete()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Completes a purchase.coinPurchaseComplete call. signedData and signature are handed to
	 * setters after construction without any emptiness check, so null or empty values reach the
	 * request as they are.
	 */
	public static synchronized JsonResult completePurchaseCoinPurchase(
			Context context, String accessToken, int coinId, String transactionId,
			String orderReferenceId, String signedData, String signature,
			boolean useHash) {
		PurchaseCoinPurchaseCompleteRequest coinPurchaseCompleteRequest = new PurchaseCoinPurchaseCompleteRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/purchase.coinPurchaseComplete", accessToken, coinId, transactionId, orderReferenceId);
		// The settlement result and signature are set before execute(), so they take part in the
		// request that follows.
		coinPurchaseCompleteRequest.setSettlementResult(signedData);
		// Whether the request is delayed is left to the caller here.
		coinPurchaseCompleteRequest.setDelay(useHash);
		coinPurchaseCompleteRequest.setSignature(signature);

		JsonResult result = new JsonResult();
		result.setRequestType(coinPurchaseCompleteRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runPurchaseCoinPurchaseComplete()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = coinPurchaseCompleteRequest.execute();
		result.setHttpStatus(coinPurchaseCompleteRequest.getHttpStatus());
		Logger.logDebug("runPurchaseCoinPurchaseComplete()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(coinPurchaseCompleteRequest.getResponseBody());
			try {
				Logger.logDebug("runPurchaseCoinPurchaseComplete()" + ": " + result.getMessage());
				// The reply is wrapped as SimpleJsonResponse and only its status is checked.
				result.setJsonResponse(new SimpleJsonResponse(result.getMessage()));
				if (!result.getJsonResponse().isOk()) {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runPurchaseCoinPurchaseComplete()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * v3 variant of the purchase.coinPurchaseComplete call. It also sets the purchase token (passed
	 * as appId) after construction.
	 */
	public static synchronized JsonResult completeV3PurchaseCoinPurchase(
			Context context, String accessToken, int coinId, String transactionId,
			String orderReferenceId, String signedData, String signature,
			String appId, boolean useHash) {
		// Built from the same argument list as the non-v3 variant; settlement result, delay,
		// signature and purchase token are then supplied through setters before execute().
		V3PurchaseCoinPurchaseCompleteRequest coinPurchaseCompleteRequest = new V3PurchaseCoinPurchaseCompleteRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/v3.purchase.coinPurchaseComplete", accessToken, coinId, transactionId, orderReferenceId);
		// signedData is set with no null or empty check, as in the non-v3 variant.
		coinPurchaseCompleteRequest.setSettlementResult(signedData);
		coinPurchaseCompleteRequest.setDelay(useHash);
		coinPurchaseCompleteRequest.setSignature(signature);
		coinPurchaseCompleteRequest.setPurchaseToken(appId);

		JsonResult result = new JsonResult();
		result.setRequestType(coinPurchaseCompleteRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runV3PurchaseCoinPurchaseComplete()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = coinPurchaseCompleteRequest.execute();
		result.setHttpStatus(coinPurchaseCompleteRequest.getHttpStatus());
		Logger.logDebug("runV3PurchaseCoinPurchaseComplete()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(coinPurchaseCompleteRequest.getResponseBody());
			try {
				Logger.logDebug("runV3PurchaseCoinPurchaseComplete()" + ": " + result.getMessage());
				// The reply is read as CoinPurchaseTrackResponse and only status-checked; no
				// parse() call is made.
				result.setJsonResponse(new CoinPurchaseTrackResponse(result.getMessage()));
				if (!result.getJsonResponse().isOk()) {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runPurchaseCoinPurchaseComplete()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Fetches the item list for an access token and reads the reply as ItemListResponse, parsed
	 * when its status is ok.
	 */
	public static synchronized JsonResult fetchItemList(Context context,
			String accessToken) {
		// As in fetchCoinBalance, restorePurchases runs first and regardless of connectivity.
		AmazonPurchaseActivity.restorePurchases(context);
		ItemListRequest itemGetListRequest = new ItemListRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/item.getList", accessToken);
		JsonResult result = new JsonResult();
		result.setRequestType(itemGetListRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runItemGetList()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = itemGetListRequest.execute();
		result.setHttpStatus(itemGetListRequest.getHttpStatus());
		Logger.logDebug("runItemGetList()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(itemGetListRequest.getResponseBody());
			try {
				Logger.logDebug("runItemGetList()" + ": " + result.getMessage());
				result.setJsonResponse(new ItemListResponse(result
						.getMessage()));
				// parse() runs only for an ok status; a failed status records JSON_RESULT_ERROR
				// with the server code instead.
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runItemGetList()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Fetches details for one item of a user; a successful reply is read as ItemDetailResponse and
	 * parsed.
	 */
	public static synchronized JsonResult fetchItemInfo(Context context,
			String userId, String itemCode) {
		ItemInfoRequest itemGetInfoRequest = new ItemInfoRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/item.getInfo", userId, itemCode);
		JsonResult result = new JsonResult();
		result.setRequestType(itemGetInfoRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runItemGetInfo()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = itemGetInfoRequest.execute();
		result.setHttpStatus(itemGetInfoRequest.getHttpStatus());
		Logger.logDebug("runItemGetInfo()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(itemGetInfoRequest.getResponseBody());
			try {
				Logger.logDebug("runItemGetInfo()" + ": " + result.getMessage());
				result.setJsonResponse(new ItemDetailResponse(result
						.getMessage()));
				// Same ok-then-parse rule as the other fetch calls; a JSONException from either
				// step becomes JSON_ERROR_OTHERS.
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runItemGetInfo()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Completes an item purchase paid with coins outside the Amazon path. Hash mode is always on;
	 * signedData and signature are each attached only when non-null and non-empty, so with
	 * signature "" and signedData "x" only the settlement result is set.
	 */
	public static synchronized JsonResult completePurchaseItemCoin(
			Context context, String userId, String itemCode, int coinValue,
			String paymentId, String orderReferenceId, String transactionId,
			String signedData, String signature, boolean delay) {
		// This constructor takes itemCode, payment and transaction IDs but no signature, which is
		// why the signature is applied separately below.
		PurchaseItemCoinPurchaseCompleteRequest coinBillingItemCoinCompleteRequest = new PurchaseItemCoinPurchaseCompleteRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/purchase.itemCoinPurchaseComplete", userId, itemCode, coinValue, paymentId, orderReferenceId, transactionId);
		coinBillingItemCoinCompleteRequest.setHash(true);
		coinBillingItemCoinCompleteRequest.setDelay(delay);

		if (signedData != null && signedData.length() != 0) {
			coinBillingItemCoinCompleteRequest.setSettlementResult(signedData);
		}

		// Checked independently of signedData, so either value can be sent without the other.
		if (signature != null && signature.length() != 0) {
			coinBillingItemCoinCompleteRequest.setSignature(signature);
		}

		JsonResult result = new JsonResult();
		result.setRequestType(coinBillingItemCoinCompleteRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runPurchaseItemCoinPurchaseComplete()"
					+ ": result code= " + result.getResultCode());
			return result;
		}

		ApiResult2 runResult = coinBillingItemCoinCompleteRequest.execute();
		result.setHttpStatus(coinBillingItemCoinCompleteRequest.getHttpStatus());
		Logger.logDebug("runPurchaseItemCoinPurchaseComplete()"
				+ ": http response code= " + result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(coinBillingItemCoinCompleteRequest
					.getResponseBody());
			try {
				Logger.logDebug("runPurchaseItemCoinPurchaseComplete()" + ": "
						+ result.getMessage());
				// ActionResponse is only status-checked here, with no parse() call.
				result.setJsonResponse(new ActionResponse(result
						.getMessage()));
				if (!result.getJsonResponse().isOk()) {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runPurchaseItemCoinPurchaseComplete()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Completes an item coin purchase on the v3 endpoint. It uses setHashEnabled and
	 * setDelayEnabled, and the signature goes both to the constructor and, when non-empty, to
	 * setSignature again.
	 */
	public static synchronized JsonResult completeV3ItemCoinPurchase(
			Context context, String userId, String itemCode, int coinValue,
			String paymentId, String orderReferenceId, String transactionId,
			String signedData, String signature, String hash, boolean delay) {
		V3CoinPurchaseCompleteRequest coinPurchaseCompleteRequest = new V3CoinPurchaseCompleteRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/v3.purchase.itemCoinPurchaseComplete", userId, itemCode, coinValue, paymentId, orderReferenceId, transactionId, signature, hash);
		coinPurchaseCompleteRequest.setHashEnabled(true);
		coinPurchaseCompleteRequest.setDelayEnabled(delay);

		// An empty or null signedData leaves the settlement result unset rather than sending an
		// empty value.
		if (signedData != null && signedData.length() != 0) {
			coinPurchaseCompleteRequest.setSettlementResult(signedData);
		}

		if (signature != null && signature.length() != 0) {
			coinPurchaseCompleteRequest.setSignature(signature);
		}

		JsonResult result = new JsonResult();
		result.setRequestType(coinPurchaseCompleteRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runV3PurchaseItemCoinPurchaseComplete()"
					+ ": result code= " + result.getResultCode());
			return result;
		}

		ApiResult2 runResult = coinPurchaseCompleteRequest.execute();
		result.setHttpStatus(coinPurchaseCompleteRequest.getHttpStatus());
		Logger.logDebug("runV3PurchaseItemCoinPurchaseComplete()"
				+ ": http response code= " + result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(coinPurchaseCompleteRequest
					.getResponseBody());
			try {
				Logger.logDebug("runV3PurchaseItemCoinPurchaseComplete()" + ": "
						+ result.getMessage());
				// PurchaseTrackResponse is built from both the body and paymentId; it is only
				// status-checked, not parsed.
				result.setJsonResponse(new PurchaseTrackResponse(result.getMessage(), paymentId));
				if (!result.getJsonResponse().isOk()) {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runV3PurchaseItemCoinPurchaseComplete()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Completes a direct item purchase identified by userId, itemCode and paymentId, with hash
	 * mode on; a successful reply is read as ItemInfoResponse and parsed.
	 */
	public static synchronized JsonResult completeItemPurchase(
			Context context, String userId, String itemCode, String paymentId) {
		PurchaseItemPurchaseCompleteRequest itemPurchaseCompleteRequest = new PurchaseItemPurchaseCompleteRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/purchase.itemPurchaseComplete", userId, itemCode, paymentId);
		// The hash flag is fixed to true here, and there is no delay, settlement result or
		// signature for this call.
		itemPurchaseCompleteRequest.setHash(true);

		JsonResult result = new JsonResult();
		result.setRequestType(itemPurchaseCompleteRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runPurchaseItemPurchaseComplete()"
					+ ": result code= " + result.getResultCode());
			return result;
		}

		ApiResult2 runResult = itemPurchaseCompleteRequest.execute();
		result.setHttpStatus(itemPurchaseCompleteRequest.getHttpStatus());
		Logger.logDebug("runPurchaseItemPurchaseComplete()"
				+ ": http response code= " + result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(itemPurchaseCompleteRequest.getResponseBody());
			try {
				Logger.logDebug("runPurchaseItemPurchaseComplete()" + ": "
						+ result.getMessage());
				// parse() follows only an ok status, as in the fetch calls.
				result.setJsonResponse(new ItemInfoResponse(result
						.getMessage()));
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runPurchaseItemPurchaseComplete()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Registers v3 purchase info; transaction and order IDs, purchase info, signedData, signature,
	 * user, app and the isConsumable flag all go to the constructor unfiltered, and a successful
	 * reply is read as RegistResponse and parsed.
	 */
	public static synchronized JsonResult registV3PurchaseInfo(Context context,
			String transactionId, String orderId, String purchaseInfo,
			String signedData, String signature, String userId, String appId, boolean isConsumable) {
		V3PurchaseRegistRequest v3PurchaseRegistRequest = new V3PurchaseRegistRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/v3.purchase.registPurchaseInfo", transactionId, orderId, purchaseInfo, signedData, signature, userId, appId, isConsumable);
		JsonResult result = new JsonResult();
		result.setRequestType(v3PurchaseRegistRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runV3PurchaseRegistPurchaseInfo()"
					+ ": result code= " + result.getResultCode());
			return result;
		}

		ApiResult2 runResult = v3PurchaseRegistRequest.execute();
		result.setHttpStatus(v3PurchaseRegistRequest.getHttpStatus());
		Logger.logDebug("runV3PurchaseRegistPurchaseInfo()"
				+ ": http response code= " + result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(v3PurchaseRegistRequest.getResponseBody());
			try {
				Logger.logDebug("runV3PurchaseRegistPurchaseInfo()" + ": "
						+ result.getMessage());
				result.setJsonResponse(new RegistResponse(result
						.getMessage()));
				// A failed status keeps the RegistResponse unparsed and sets JSON_RESULT_ERROR
				// with the server code.
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runV3PurchaseRegistPurchaseInfo()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Sends a consume-purchase-error report to the v3 endpoint with the purchase details and
	 * isItem flag; a successful reply is read as ConsumeResponse and parsed.
	 */
	public static synchronized JsonResult consumeV3PurchaseError(
			Context context, String userId, String itemCode, String paymentId,
			String transactionId, String orderId, String signedData,
			int coinValue, String signature, boolean isItem) {
		// The same CoinPurchaseCompleteRequest class used for completion is constructed here,
		// pointed at the error-report path.
		CoinPurchaseCompleteRequest purchaseErrorRequest = new CoinPurchaseCompleteRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/v3.purchase.consumePurchaseError", userId, itemCode, paymentId, transactionId, orderId, signedData, coinValue, signature, isItem);
		JsonResult result = new JsonResult();
		result.setRequestType(purchaseErrorRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runV3PurchaseConsumePurchaseError()"
					+ ": result code= " + result.getResultCode());
			return result;
		}

		ApiResult2 runResult = purchaseErrorRequest.execute();
		result.setHttpStatus(purchaseErrorRequest.getHttpStatus());
		Logger.logDebug("runV3PurchaseConsumePurchaseError()"
				+ ": http response code= " + result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(purchaseErrorRequest.getResponseBody());
			try {
				Logger.logDebug("runV3PurchaseConsumePurchaseError()" + ": "
						+ result.getMessage());
				result.setJsonResponse(new ConsumeResponse(result
						.getMessage()));
				// parse() runs only on an ok status; otherwise the server code is returned in
				// extraText.
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runV3PurchaseRegistPurchaseInfo()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Registers a MyCard coin purchase for appId and coinId with an access token and debug flag;
	 * the reply is read as CoinPurchaseRegistResponse and parsed on success.
	 */
	public static synchronized JsonResult registerMyCard(Context context,
			String accessToken, String appId, int coinId,
			boolean isDebug) {
		// Placeholders are filled by plain text substitution with no URL encoding, so appId "app1"
		// and coinId 12 give a path ending in register/app1/12. A null appId makes String.replace
		// throw NullPointerException before the connectivity check.
		MycardRegisterRequest mycardRegisterRequest = new MycardRegisterRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/mycard/register/{appId}/{coinId}".replace("{appId}", appId).replace("{coinId}", Integer.toString(coinId)), accessToken, isDebug);
		JsonResult result = new JsonResult();
		result.setRequestType(mycardRegisterRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runMyCardRegister()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = mycardRegisterRequest.execute();
		result.setHttpStatus(mycardRegisterRequest.getHttpStatus());
		Logger.logDebug("runMyCardRegister()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(mycardRegisterRequest.getResponseBody());
			try {
				Logger.logDebug("runMyCardRegister()" + ": "
						+ result.getMessage());
				result.setJsonResponse(new CoinPurchaseRegistResponse(result
						.getMessage()));
				// Same ok-then-parse handling as the other fetch-style calls.
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runMyCardRegister()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Fetches purchase options for userId; a successful reply is read as OptionListResponse and
	 * parsed.
	 */
	public static synchronized JsonResult fetchPurchaseOptions(
			Context context, String userId) {
		PurchaseOptionsRequest purchaseGetOptionsRequest = new PurchaseOptionsRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/purchase.getOptions", userId);
		JsonResult result = new JsonResult();
		result.setRequestType(purchaseGetOptionsRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runPurchaseGetOptions()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = purchaseGetOptionsRequest.execute();
		result.setHttpStatus(purchaseGetOptionsRequest.getHttpStatus());
		Logger.logDebug("runPurchaseGetOptions()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(purchaseGetOptionsRequest.getResponseBody());
			try {
				Logger.logDebug("runPurchaseGetOptions()" + ": "
						+ result.getMessage());
				result.setJsonResponse(new OptionListResponse(result
						.getMessage()));
				// A failed server status skips parse() and records the server code as extraText.
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runPurchaseGetOptions()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Fetches a user's item payment history as XML, passing itemCode, cursorMarker and isAll to
	 * the request with hash mode on. Unlike the JSON calls there is no server-status check: any
	 * RESULT_OK body is handed straight to the parser.
	 */
	public static synchronized XmlResult fetchItemPaymentHistory(
			Context context, String userId, String itemCode,
			String cursorMarker, boolean isAll) {
		ItemPaymentHistoryRequest itemGetItemPaymentHistoryRequest = new ItemPaymentHistoryRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/item.getItemPaymentHistory", userId, itemCode, cursorMarker, isAll);
		// Hash mode is switched on before execute(), as for the other hashed calls.
		itemGetItemPaymentHistoryRequest.setHash(true);
		// An XmlResult is used here, so callers read the parsed data through getXmlResponse rather
		// than getJsonResponse.
		XmlResult result = new XmlResult();
		result.setRequestType(itemGetItemPaymentHistoryRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runItemGetItemPaymentHistory()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = itemGetItemPaymentHistoryRequest.execute();
		result.setHttpStatus(itemGetItemPaymentHistoryRequest.getHttpStatus());
		Logger.logDebug("runItemGetItemPaymentHistory()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(itemGetItemPaymentHistoryRequest.getResponseBody());
			// The parser is stored on the result before parse() runs, so the caller can still
			// reach it when XML_PARSE_ERROR is returned.
			result.setXmlResponse(new ItemOrderListParser(result
					.getMessage()));
			try {
				result.getXmlResponse().parse();
			} catch (Exception e) {
				// The catch takes any Exception, not only a parse exception, so any runtime
				// failure inside parse() also ends as XML_PARSE_ERROR.
				result.setResultCode(ResponseCode.XML_PARSE_ERROR);
			}
			break;

		default:
			// handleErrorCode takes the ApiResult type, so the XML result goes through the same
			// mapping as the JSON ones.
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runItemGetItemPaymentHistory()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

	/**
	 * Fetches a payment ID for userId and itemCode with hash mode on; a successful reply is read
	 * as PaymentIdResponse and parsed.
	 */
	public static synchronized JsonResult fetchItemPaymentId(Context context, String userId, String itemCode) {
		ItemPaymentIdRequest itemGetPaymentIdRequest = new ItemPaymentIdRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/item.getPaymentId", userId, itemCode);
		itemGetPaymentIdRequest.setHash(true);
		JsonResult result = new JsonResult();
		result.setRequestType(itemGetPaymentIdRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runItemGetPaymentId()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = itemGetPaymentIdRequest.execute();
		result.setHttpStatus(itemGetPaymentIdRequest.getHttpStatus());
		Logger.logDebug("runItemGetPaymentId()" + ": http response code= " + result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(itemGetPaymentIdRequest.getResponseBody());
			try {
				Logger.logDebug("runItemGetPaymentId()" + ": "
						+ result.getMessage());
				result.setJsonResponse(new PaymentIdResponse(result
						.getMessage()));
				// parse() runs only when isOk() is true; a JSONException from either step becomes
				// JSON_ERROR_OTHERS.
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runItemGetPaymentId()" + ": result code= " + result.getResultCode());
		return result;
	}

	/**
	 * Fetches the v3 in-app key for appId and userId, forwarding isDebug to the request; a
	 * successful reply is read as InAppKeyResponse and parsed.
	 */
	public static synchronized JsonResult fetchV3InAppKey(Context context, String appId, String userId, boolean isDebug) {
		V3PurchaseInappKeyRequest v3PurchaseGetAppKeyRequest = new V3PurchaseInappKeyRequest(context, JacketUrls.getStoreBaseUrl() + "game/1.0.0/api/v3.purchase.getInAppKey", appId, userId, isDebug);
		JsonResult result = new JsonResult();
		result.setRequestType(v3PurchaseGetAppKeyRequest.getRequestType());
		result.setResultCode(ResponseCode.RESULT_OK);

		if (!isNetworkConnected(context)) {
			result.setResultCode(ResponseCode.NETWORK_NOT_CONNECTED);
			Logger.logDebug("runV3PurchaseGetAppKey()" + ": result code= "
					+ result.getResultCode());
			return result;
		}

		ApiResult2 runResult = v3PurchaseGetAppKeyRequest.execute();
		result.setHttpStatus(v3PurchaseGetAppKeyRequest.getHttpStatus());
		Logger.logDebug("runV3PurchaseGetAppKey()" + ": http response code= "
				+ result.getHttpStatus());

		switch (runResult) {
		case RESULT_OK:
			result.setMessage(v3PurchaseGetAppKeyRequest.getResponseBody());
			try {
				Logger.logDebug("runV3PurchaseGetAppKey()" + ": " + result.getMessage());
				// Construction can throw JSONException on a malformed body, which ends as
				// JSON_ERROR_OTHERS with the raw body still in the message.
				result.setJsonResponse(new InAppKeyResponse(result.getMessage()));
				if (result.getJsonResponse().isOk()) {
					result.getJsonResponse().parse();
				} else {
					result.setResultCode(ResponseCode.JSON_RESULT_ERROR);
					result.setExtraText(result.getJsonResponse().getCode());
				}
			} catch (JSONException e) {
				result.setResultCode(ResponseCode.JSON_ERROR_OTHERS);
			}

			break;

		default:
			handleErrorCode(runResult, result);
			break;
		}

		Logger.logDebug("runV3PurchaseGetAppKey()" + ": result code= "
				+ result.getResultCode());
		return result;
	}

}
