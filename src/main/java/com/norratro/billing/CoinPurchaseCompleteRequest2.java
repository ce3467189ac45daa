package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;
import com.norratro.utils.service.HttpConnection;

/**
 * The API call class to notify about the result of a payment.
 *
 */
public class CoinPurchaseCompleteRequest2 extends ApiRequest {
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
	private final Context context2;
	private final String endpoint;
	private final String sessionKey2;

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
	 * @param sessionKey2 The session key sent as a cookie.
	 */
	public CoinPurchaseCompleteRequest2(Context context, String endpoint, String applicationId, int coinId, String type, String settlementNo, String settlementResult, String signature , String sessionKey2) {
		// The base class receives the endpoint and an empty token; this class keeps its own copies
		// because its prepareRequest opens the connection itself.
		super(context, endpoint, "");
		this.context2 = context;
		this.endpoint = endpoint;
		this.appId = applicationId;
		this.coinId = coinId;
		this.type = type;
		this.settlementNo = settlementNo;
		this.settlementResult = settlementResult;
		this.signature = signature;
		this.sessionKey2 = sessionKey2;
	}

	@Override
	protected ApiResult2 run() {
		Logger.logVerbose("WebApiCoinPurchaseComplete run()");

		// Unlike most requests, run performs no parameter checks here; null values are passed to
		// addStringParam as given.
		ApiResult2 result = prepareRequest();

		if (ApiResult2.RESULT_OK == result) {
			addStringParam("appId", appId);
			addIntParam("coinId", coinId);
			addStringParam("type", type);			
			addStringParam("settlementNo", settlementNo);
			addStringParam("settlementResult", settlementResult);
			addStringParam("signature", signature);
			
			Logger.logDebug("run() mSessionKey:***");
			// The session key travels only as a Cookie header and is masked in the log above.
			addHeader("Cookie:"+sessionKey2);

			result = executeRequest();
		}
		return result;
	}

	@Override
	protected ApiRequestType getRequestType() {
		final ApiRequestType type = ApiRequestType.COIN_PURCHASE_COMPLETE;
		Logger.logVerbose("getWebApiRequestType() ret:" + type);
		return type;
	}		
	
	@Override
	public ApiResult2 prepareRequest() {
		// A null or empty endpoint fails before any connection object is created.
		if (endpoint == null || endpoint.length() == 0) {
			return ApiResult2.PARAMETER_ERROR;
		}

		HttpConnection httpconnection = new HttpConnection(0);
		httpconnection.setTag(-1);
		httpconnection.setContext(context2);
		// Timeouts are given to the connection before it is opened so they apply to the open call.
		httpconnection.setTimeouts(5000, 10000);

		int ret = httpconnection.openConnection2(endpoint, 0, 2, 0);
		// Any nonzero result from openConnection2 is reported as PARAMETER_ERROR, not as an I/O
		// error.
		if (ret != 0) {
			return ApiResult2.PARAMETER_ERROR;
		}
		setHttpClient(httpconnection);
		return ApiResult2.RESULT_OK;
	}
}
