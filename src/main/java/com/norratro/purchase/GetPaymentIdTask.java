/*
 * Requests a payment ID for the activity's item in the background and, when one comes back, hands
 * it to the activity to start the purchase. doInBackground delegates to loadPaymentId and
 * onPostExecute to handleResult. On success, handleResult sends message 1 to the activity's
 * handler; each failure class records an error code and shows a dialog. Because the purchase is
 * started from the background method, startPurchaseWithContext runs before handleResult does.
 */
package com.norratro.purchase;

import com.norratro.billing.JsonResult;
import com.norratro.billing.PaymentIdResponse;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;
import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.Logger;

/**
 * AmazonPurchaseActivityの購入処理およびペイメントID取得を処理する。
 *
 */
class GetPaymentIdTask extends BaseAsyncTask {

    /** AmazonPurchaseActivity インスタンス。 */
    final AmazonPurchaseActivity activity;

    /**
     * コンストラクタ
     * @param activity AmazonPurchaseActivity インスタンス。
     */
    GetPaymentIdTask(AmazonPurchaseActivity activity) {
        super();
        this.activity = activity;
    }

    /*
     * (非 Javadoc)
     * @see com.norratro.utils.android.BaseAsyncTask#doInBackground(java.lang.Object[])
     */
    protected JsonResult loadPaymentId(Void... params) {
        // 進捗ダイアログ表示
        activity.showProgress();

        // Only an OK result is cast to PaymentIdResponse. Other codes skip the purchase start and
        // reach handleResult unchanged.
        JsonResult result = PurchaseApi.fetchItemPaymentId(
                activity.getApplicationContext(),
                PurchaseActivityBase.getPurchaseTitle(),
                activity.itemCode);

        if(ResponseCode.RESULT_OK == result.getResultCode()) {
            PaymentIdResponse paymentIdResponse = (PaymentIdResponse) result.getJsonResponse();
            String paymentIdStr = paymentIdResponse.getPaymentId();
            // This call runs on the background thread, ahead of the handler message sent in
            // handleResult.
            activity.startPurchaseWithContext(paymentIdStr);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.norratro.utils.android.BaseAsyncTask#onPostExecute(java.lang.Object)
     */
    protected void handleResult(JsonResult result) {
        // Once the activity is finishing, neither the handler message nor an error dialog is
        // produced, even if the purchase was already started.
        if(activity.isFinishing()) {
            Logger.logDebug("AmazonPurchaseActivity:isFinishing()==true");
            return;
        }

        // Web APIの結果
        ResponseCode webApiImplResultCode = result.getResultCode();

        Logger.logVerbose("GetPaymentIdTask webApiImplResultCode:" + webApiImplResultCode);

        // 結果コード判定
        switch(webApiImplResultCode) {

        // API実行成功
        case RESULT_OK:
            // 購入要求メッセージを送信
            activity.handler.sendMessage(activity.handler.obtainMessage(1, null));
            // The message has what 1 and a null object; the activity's handler acts on it from its
            // own queue.
            break;

        // ネットワークに接続していない
        case NETWORK_NOT_CONNECTED:
            // ネットワーク接続エラーを設定
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchaseWebApi2(result.getRequestType(), webApiImplResultCode));
            // ネットワーク切断エラー(dialogId:1001)を表示
            activity.showDialog(1001);
            break;

        // Web APIからのレスポンスが3XX,4XX,5XX
        case HTTP_CLIENT_ERROR:
        // These three codes share one error code built from the request type and the HTTP status.
        case HTTP_SERVER_ERROR:
        case HTTP_OTHER_RESPONSE_CODE:
            // 3XX,4XX,5XXエラーを設定
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchaseWebApiHttp2(result.getRequestType(), result.getHttpStatus()));
            // 通信エラー(dialogId:1000)を表示
            activity.showDialog(1000);
            break;

        // JSONの結果エラー
        case JSON_RESULT_ERROR:
            // The response's extra text goes into the error code together with the request type.
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchaseWebApiJson2(result.getRequestType(), result.getExtraText()));
            activity.showDialog(1206);
            break;

        // 不正データ
        case PARAMETER_ERROR:
        case ACCESS_TOKEN_ERROR:
        case JSON_ERROR_OTHERS:
        case XML_PARSE_ERROR:
        // Listed and unlisted codes alike get an error code built from the request type and the
        // raw result code, followed by dialog 1006.
        default:
            // その他のエラーを設定
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeAmazonPurchaseWebApi2(result.getRequestType(), webApiImplResultCode));
            // 不正データエラーを表示
            activity.showDialog(1006);
            break;
        }
    }

    /*
     * (非 Javadoc)
     * @see com.norratro.utils.android.BaseAsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Casts the generic params to Void[]; loadPaymentId does not read them.
        return loadPaymentId((Void[]) params);
    }

    /*
     * (non-Javadoc)
     * @see com.norratro.utils.android.BaseAsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        // The cast relies on doInBackground having returned loadPaymentId's JsonResult.
        handleResult((JsonResult) result);
    }

}
