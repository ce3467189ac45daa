/*
 * Finishes a web item purchase in the background. It fetches a payment id, hands that id to the
 * activity, completes the purchase, records it for analytics and then reads the coin balance. Each
 * step runs only if the one before returned RESULT_OK. The first failing JsonResult, or else the
 * completion result, reaches onPostExecute. There its result code either finishes the activity
 * with the payment id and balance, or sets an error code and shows a dialog. The purchaseId and
 * coinBalance fields carry values from the background steps to that handler.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.view.View;

import com.norratro.GgeeSdk;
import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.billing.CoinBalanceResponse;
import com.norratro.billing.JsonResult;
import com.norratro.billing.PaymentIdResponse;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;

import org.json.JSONException;

/**
 * The background task run after the web purchase: fetches a payment id, completes the
 * item purchase and then fetches the coin balance.
 */
class PurchasePostProcessTask extends BaseAsyncTask<Void, Void, JsonResult> {
    final WebPurchaseActivity activity;
    /**
     * Stays null unless the balance fetch after completion succeeds. It is put into the result
     * intent as is, null included.
     */
    String coinBalance;
    /**
     * Set when the payment id arrives, then passed to analytics and to finishWithPaymentId.
     */
    String purchaseId;

    /**
     * Constructor with the parent activity specified.
     *
     * @param activity the web purchase activity
     */
    PurchasePostProcessTask(final WebPurchaseActivity activity) {
        super();
        this.activity = activity;
    }

    private JsonResult requestPurchase() {
        PaymentIdResponse paymentIdResponse = null;
        CoinBalanceResponse coinBalanceResponse = null;

        JsonResult paymentIdResult = PurchaseApi.fetchItemPaymentId(activity.getApplicationContext(),
                PurchaseActivityBase.getPurchaseTitle(), activity.itemCode);
        if (paymentIdResult.getResultCode() == ResponseCode.RESULT_OK) {
            // Each check on a finished activity returns null, which stops the remaining requests.
            if (activity.isActivityFinished()) {
                return null;
            }

            paymentIdResponse = (PaymentIdResponse) paymentIdResult.getJsonResponse();
            purchaseId = paymentIdResponse.getPaymentId();

            // The activity receives the payment id before the completion request is sent.
            activity.startPurchaseWithContext(purchaseId);
            activity.resetPurchase();

            JsonResult completeResult = PurchaseApi.completeItemPurchase(activity.getApplicationContext(), PurchaseActivityBase.getPurchaseTitle(),
                    activity.itemCode, purchaseId);
            if (completeResult.getResultCode() == ResponseCode.RESULT_OK) {
                // A -1 from parseCoinInt is replaced with 0 before tracking. For example, an item
                // quantity parsed as -1 is sent as 0 coins.
                int coinChargeInt = CoinChargeNotifier.parseCoinInt(activity.itemCoinQuantity);
                Logger.logDebug("coinQuantity() itemCoinQuantity:" + coinChargeInt);
                if (-1 == coinChargeInt) {
                    coinChargeInt = 0;
                }
                AnalyticsHub.trackPurchaseItem2(ItemInfoActivity.translate(activity.itemCode), activity.itemCode, coinChargeInt, activity.itemId, purchaseId);

                if (activity.isActivityFinished()) {
                    return null;
                }
                JsonResult coinBalanceResult = PurchaseApi.fetchCoinBalance(activity.getApplicationContext(), PurchaseActivityBase.getPurchaseTitle());
                if (coinBalanceResult.getResultCode() == ResponseCode.RESULT_OK) {
                    coinBalanceResponse = (CoinBalanceResponse) coinBalanceResult.getJsonResponse();
                    coinBalance = coinBalanceResponse.getCoinBalance();
                }
                // The completion result is returned even when the balance fetch failed, because the
                // purchase has completed; coinBalance then stays null.
                return completeResult;
            } else {
                return completeResult;
            }
        } else {
            // Returning the failed payment id result lets the handler build its error code from
            // that request's type and status.
            return paymentIdResult;
        }
    }

    @Override
    protected JsonResult doInBackground(Void... params) {
        return requestPurchase();
    }

    protected void handlePurchaseResult(final JsonResult result) {
        // Once the activity is finished, no error code is set and no dialog or result is shown.
        if (!activity.isActivityFinished()) {
            // A null result comes only from the finished-activity checks in requestPurchase and is
            // reported as an unknown internal error with dialog 1206.
            if (result == null) {
                ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.UNKNOWN_ERROR));
                activity.showDialog(1206);
            } else {
                Logger.logVerbose("PurchasePostProcessTask onPostExecute() result.getResultCode():" + result.getResultCode());
                switch (result.getResultCode()) {
                    // Success tracks activity.coinQuantity, not the item quantity tracked earlier,
                    // again sending -1 as 0. It then finishes with the payment id and the possibly
                    // null balance.
                    case RESULT_OK: {
                        Intent intent = new Intent();
                        int coinQuantityInt = CoinChargeNotifier.parseCoinInt(activity.coinQuantity);
                        Logger.logDebug("PurchasePostProcessTask onPostExecute() coinQuantity:" + coinQuantityInt);
                        if (-1 == coinQuantityInt) {
                            coinQuantityInt = 0;
                        }
                        AnalyticsHub.trackPurchaseCoinUniform("WebPurchase", coinQuantityInt, purchaseId);

                        intent.putExtra("coinBalance", coinBalance);
                        activity.finishWithPaymentId(intent, purchaseId);
                    }
                    break;
                    // All three HTTP cases share one error code, built from the failing request's
                    // type and HTTP status, and show dialog 1000.
                    case HTTP_CLIENT_ERROR:
                    case HTTP_SERVER_ERROR:
                    case HTTP_OTHER_RESPONSE_CODE:
                        ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeSettlementWebApiHttp2(result.getRequestType(), result.getHttpStatus()));
                        activity.showDialog(1000);
                        break;
                    case JSON_RESULT_ERROR:
                        // The error code comes from the JSON response's code. If reading it throws
                        // JSONException, the generic web API error is used with the same dialog.
                        try {
                            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeSettlementWebApiJson2(result.getRequestType(), result.getJsonResponse().getCode()));
                            activity.showDialog(1206);
                        } catch (final JSONException e) {
                            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeSettlement2(SettlementError.GGEE_WEB_API_OTHER_ERROR));
                            activity.showDialog(1206);
                        }
                        break;
                    case PARAMETER_ERROR:
                    case ACCESS_TOKEN_ERROR:
                    case JSON_ERROR_OTHERS:
                        ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeSettlement2(SettlementError.GGEE_WEB_API_OTHER_ERROR));
                        activity.showDialog(1006);
                        break;
                    case NETWORK_NOT_CONNECTED:
                        ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeSettlement2(SettlementError.NETWORK_CONNECTION));
                        activity.showDialog(1001);
                        break;
                    // Any result code not listed above maps to an unknown settlement error and
                    // dialog 1006.
                    default:
                        ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeSettlement2(SettlementError.UNKNOWN_ERROR));
                        activity.showDialog(1006);
                        break;
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Shows the progress area and hides the web view before the requests run.
        // WebPurchaseWebClient does not reveal the page while the activity's purchaseTask is set.
        activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar_area")).setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.GONE);
    }

    @Override
    protected void onPostExecute(JsonResult result) {
        handlePurchaseResult(result);
    }
}
