package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;
import com.norratro.utils.service.HttpConnection;

/**
 * The API call class to notify about the result of a payment.
 *
 */
public class V3CoinPurchaseCompleteRequest2 extends ApiRequest {
	/** Coin ID. */
	private final int coinId;
	/** Payment type. */
	private final String type;
	/** Settlement number. */
	private final String settlementNo;
	/** Settlement Result. */
	private final String settlementResult;
	/** Certification Signature. */
	private final String signature;
	/** Application ID. */
	private final String appId;
	private final Context context3;
	private final String endpoint;
	private final String sessionKey3;
	private final String purchaseToken;

	/**
	 * Constructs a new request.
	 *
	 * @param context The context object in which to operate.
	 * @param endpoint The endpoint to connect to.
	 * @param applicationId An application ID.
	 * @param coinId Coin ID.
	 * @param type Payment type.
	 * @param settlementNo Settlement number.
	 * @param settlementResult Settlement result.
	 * @param signature Certification Signature.
	 * @param purchaseToken Purchase token.
	 * @param sessionKey3 The session key sent as a cookie.
	 */
	public V3CoinPurchaseCompleteRequest2(Context context, String endpoint, String applicationId, int coinId, String type, String settlementNo, String settlementResult, String signature, String purchaseToken, String sessionKey3) {
		// The endpoint is given to the base class with an empty token, and this class opens its
		// own connection in prepareRequest.
		super(context, endpoint, "");
		this.context3 = context;
		this.endpoint = endpoint;
		this.appId = applicationId;
		this.coinId = coinId;
		this.type = type;
		this.settlementNo = settlementNo;
		this.settlementResult = settlementResult;
		this.signature = signature;
		this.sessionKey3 = sessionKey3;
		this.purchaseToken = purchaseToken;
	}

	@Override
	protected ApiResult2 run() {
		Logger.logVerbose("WebApiCoinPurchaseComplete run()");

		// No values are checked before sending; nulls are passed to addStringParam as given.
		ApiResult2 result = prepareRequest();

		if (ApiResult2.RESULT_OK == result) {
			addStringParam("appId", appId);
			addIntParam("coinId", coinId);
			addStringParam("type", type);
			addStringParam("settlementNo", settlementNo);
			addStringParam("settlementResult", settlementResult);
			addStringParam("signature", signature);
			addStringParam("purchaseToken", purchaseToken);

			Logger.logDebug("run() mSessionKey:***");
			// The session key is sent only as a Cookie header and masked in the log.
			addHeader("Cookie:" + sessionKey3);

			result = executeRequest();
		}
		return result;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.V3_COIN_PURCHASE_COMPLETE;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}

	@Override
	public ApiResult2 prepareRequest() {
		// A null or empty endpoint fails before a connection is created.
		if (endpoint == null || endpoint.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		HttpConnection httpconnection = new HttpConnection(0);
		httpconnection.setTag(-1);
		httpconnection.setContext(context3);
		httpconnection.setTimeouts(5000, 10000);

		int ret = httpconnection.openConnection2(endpoint, 0, 2, 0);
		// Any nonzero open result maps to PARAMETER_ERROR.
		if (ret != 0) {
			return ApiResult2.PARAMETER_ERROR;
		}
		setHttpClient(httpconnection);
		return ApiResult2.RESULT_OK;
	}
}
