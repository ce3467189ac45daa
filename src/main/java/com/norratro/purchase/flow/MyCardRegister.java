/*
 * Registers a coin purchase with the web API before payment. Any failure is turned into a stored
 * error code plus an error dialog on the session's listener. runMyCardRegister picks the
 * credential and calls PurchaseApi.registerMyCard on the calling thread. On success it copies the
 * transaction id, coin name and price into the session's PurchaseData for the payment step; other
 * results go through handleResultCode.
 */
package com.norratro.purchase.flow;

import com.norratro.billing.CoinPurchaseRegistResponse;
import com.norratro.billing.JsonResult;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;
import com.norratro.purchase.billing.BillingLog;

final class MyCardRegister
{
	/**
	 * HTTP errors build their code from the HTTP status, and JSON result errors build theirs from
	 * the extra text and end with the all-finish dialog. Lost network shows the connection dialog,
	 * and the remaining codes show the general dialog.
	 */
	static void handleResultCode(PurchaseSession session, JsonResult jsonResult, String tag) {
		BillingLog.logVerboseWithArgs("parsWebApiResultCode", jsonResult, tag);
		ResponseCode responseCode = jsonResult.getResultCode();
		BillingLog.logVerbose(tag + " webApiImplResultCode:" + responseCode);

		switch(responseCode) {
		// RESULT_OK sets no error code and sends no dialog.
		case RESULT_OK:
			BillingLog.logVerboseIfVerbose("case RESULT_OK");
			break;

		case HTTP_CLIENT_ERROR:
		case HTTP_SERVER_ERROR:
		case HTTP_OTHER_RESPONSE_CODE:
			BillingLog.logVerboseIfVerbose("case HTTP ERROR");
			PurchaseErrors.setErrorCode2(PurchaseErrors.createMyCardHttpErrorCode(jsonResult.getRequestType(), jsonResult.getHttpStatus()));
			session.getListener().onDialogError(DialogId.DIALOG_ID_COMMNICATION_ERROR);
			break;

		case JSON_RESULT_ERROR:
			BillingLog.logVerboseIfVerbose("case JSON_RESULT_ERROR");
			PurchaseErrors.setErrorCode2(PurchaseErrors.createMyCardJsonErrorCode(jsonResult.getRequestType(), jsonResult.getExtraText()));
			session.getListener().onDialogError(DialogId.DIALOG_ID_OTHER_ERROR_ALL_FINISH);
			break;

		case PARAMETER_ERROR:
		case ACCESS_TOKEN_ERROR:
		case JSON_ERROR_OTHERS:
		case XML_PARSE_ERROR:
			BillingLog.logVerboseIfVerbose("case PARAM ERROR");
			PurchaseErrors.setErrorCode2(PurchaseErrors.createWebApiErrorCode(jsonResult.getRequestType(), responseCode));
			session.getListener().onDialogError(DialogId.DIALOG_ID_OTHER_ERROR);
			break;

		case NETWORK_NOT_CONNECTED:
			BillingLog.logVerboseIfVerbose("case NETWORK_NOT_CONNECTED");
			BillingLog.logVerboseIfVerbose("case PARAM ERROR");
			PurchaseErrors.setErrorCode2(PurchaseErrors.createWebApiErrorCode(jsonResult.getRequestType(), responseCode));
			session.getListener().onDialogError(DialogId.DIALOG_ID_CONNECTION_ERROR);
			break;

		// Any code not listed gets the detail value 0xe from createWebApiErrorCode and the general
		// dialog.
		default:
			BillingLog.logVerboseIfVerbose("case default");
			PurchaseErrors.setErrorCode2(PurchaseErrors.createWebApiErrorCode(jsonResult.getRequestType(), responseCode));
			session.getListener().onDialogError(DialogId.DIALOG_ID_OTHER_ERROR);
			break;
		}
	}

	public static boolean runMyCardRegister(PurchaseSession session) {
		BillingLog.logVerboseWithArgs("runMyCardRegister", session);

		boolean rv = false;

		PurchaseData data = session.getPurchaseData();
		String accessToken = null;
		// Social games authenticate with the session key, others with the access token.
		if (data.isSocialGame()) {
			BillingLog.logVerbose("runMyCardRegister: USE SESSION");
			accessToken = data.getSessionKey();
			BillingLog.logVerboseWithArgs("social",accessToken);
		}
		else {
			BillingLog.logVerbose("runMyCardRegister: accessToken");
			accessToken = data.getAccessToken();
			BillingLog.logVerboseWithArgs("console",accessToken);
		}
		
		JsonResult jr = PurchaseApi.registerMyCard(session.getContext(),
				 accessToken,
						data.getAppId(), data.getCoinId(),  data.isSocialGame());

		// A null result has no response code to map, so the generic unknown error is recorded.
		if (jr == null) {
			BillingLog.logVerboseIfVerbose("result null");
			PurchaseErrors.setPurchaseErrorUnknown();
			session.getListener().onDialogError(DialogId.DIALOG_ID_OTHER_ERROR);
		}
		else if (ResponseCode.RESULT_OK == jr.getResultCode()) {
			BillingLog.logVerboseIfVerbose("RESULT_OK");
			// The cast relies on an OK result of this request carrying a
			// CoinPurchaseRegistResponse.
			CoinPurchaseRegistResponse res = (CoinPurchaseRegistResponse) jr.getJsonResponse();
			data.setGgeeTxId(res.getGgeeTxId());
			data.setCoinName(res.getCoinName());
			data.setCoinPrice(res.getCoinPrice());
			// Only this path returns true, and that is what lets resume post startPayment.
			rv = true;
		}
		else {
			handleResultCode(session, jr, "runMyCardRegister");
		}

		return rv;
	}
}
