/*
 * Fetches the list of payment options and then, for each option in order, its coin list, storing
 * both on ChargeCoinActivity. The background step writes activity.settlementOptions and
 * activity.coinOptions directly and returns only the last API result. handleResult then builds the
 * views only if both lists are non-empty; otherwise it maps the result code to an error dialog.
 * coinOptions holds one entry per option, in option order, up to the first coin-list call that
 * fails.
 */
package com.norratro.purchase;

import com.norratro.billing.CoinListResponse;
import com.norratro.billing.ItemOption;
import com.norratro.billing.JsonResult;
import com.norratro.billing.OptionListResponse;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;
import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.Logger;

import java.util.ArrayList;

/**
 * ペイメントオプション一覧、コイン一覧の取得を行う。
 *
 */
class GetPurchaseOptionsTask extends BaseAsyncTask {

	/** ChargeCoinActivity インスタンス参照。 */
    final ChargeCoinActivity activity;

    GetPurchaseOptionsTask(ChargeCoinActivity activity) {
        super();
        this.activity = activity;
    }

    /*
     * (非 Javadoc)
     * @see com.norratro.utils.android.BaseAsyncTask#doInBackground(java.lang.Object[])
     */
    protected JsonResult loadPurchaseOptions(Void... params) {
        // If this options call fails, coinOptions is not touched and the options error is
        // returned.
        JsonResult result = PurchaseApi.fetchPurchaseOptions(
                activity.getApplicationContext(),
                PurchaseActivityBase.getPurchaseTitle());
        ResponseCode apiResult = result.getResultCode();

        if(ResponseCode.RESULT_OK == apiResult) {
            OptionListResponse optionListResponse = (OptionListResponse) result.getJsonResponse();
            activity.settlementOptions = optionListResponse.getOptions();
            
            // The list is created before the loop, so a successful options call with zero options
            // leaves it empty, and handleResult reports that as an error.
            activity.coinOptions = new ArrayList<>();
            // Each option's ID drives one coin-list request, and result is overwritten each time.
            // For example, with three options where the second call fails, coinOptions holds one
            // entry and the second call's error is returned.
            for(ItemOption iOpt : (ArrayList<ItemOption>) activity.settlementOptions) {
                // ペイメントオプション一覧に基づきそれぞれコイン一覧を取得する
                result = PurchaseApi.fetchCoinList(
                        activity.getApplicationContext(),
                        PurchaseActivityBase.getPurchaseTitle(),
                        activity.itemCode,
                        iOpt.getId());
                apiResult = result.getResultCode();

                if(ResponseCode.RESULT_OK == apiResult) {
                    CoinListResponse coinResponse = (CoinListResponse) result.getJsonResponse();
                    activity.coinOptions.add(coinResponse.getCoins());
                } else {
                	// Stops at the first failure, so later options are not requested and the
                	// failing result is what handleResult sees.
                	break;
                }
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.norratro.utils.android.BaseAsyncTask#onPostExecute(java.lang.Object)
     */
    protected void handleResult(JsonResult result) {
        // Activityがすでに終了されている場合
        if(activity.isActivityFinished()) {
            return;
        }

        // A null result is reported as an internal UNKNOWN_ERROR with dialog 1206 and never
        // reaches the switch.
        if(null == result) {
            // その他のエラーを設定
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.UNKNOWN_ERROR));
            activity.showDialog(1206);
            return;
        }

        Logger.logDebug("GetPurchaseOptionsTask: result=" + result);

        // 結果コード判定
        switch(result.getResultCode()) {

        // API実行成功
        case RESULT_OK:
            // An OK code is not enough on its own. Both lists must be non-null and non-empty, so
            // zero payment options is recorded as JSON_ERROR_OTHERS with dialog 1206.
            if(null != activity.settlementOptions && !activity.settlementOptions.isEmpty()
            		&& null != activity.coinOptions && !activity.coinOptions.isEmpty()) {
                // Viewを初期化
                activity.initViews();
                break;
            }
            // Viewの生成に必要なデータが取得できなかった場合は、JSONエラーとして処理
            Logger.logDebug("GetPurchaseOptionsTask:Some element of JSON are empty.");
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApi2(result.getRequestType(), ResponseCode.JSON_ERROR_OTHERS));
            // 不正データエラーを表示
            activity.showDialog(1206);
            break;

        // APIレスポンスが3xx,4xx,5xx
        case HTTP_CLIENT_ERROR:
        case HTTP_SERVER_ERROR:
        case HTTP_OTHER_RESPONSE_CODE:
            // HTTPステータスコードのエラーを設定
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApiHttp2(result.getRequestType(), result.getHttpStatus()));
            activity.showDialog(1000);
            break;

        // JSONの結果エラー
        case JSON_RESULT_ERROR:
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApiJson(result.getRequestType(), result.getExtraText()));
            activity.showDialog(1206);
            break;

        // 不正データ、その他のエラー
        case PARAMETER_ERROR:
        case ACCESS_TOKEN_ERROR:
        case JSON_ERROR_OTHERS:
        case XML_PARSE_ERROR:
        default:
            // These codes, and any code not listed, use the activity's shared web API error
            // handling.
            activity.handleWebApiError(result.getRequestType(), result.getResultCode());
            break;
        }
    }

    /*
     * (非 Javadoc)
     * @see com.norratro.utils.android.BaseAsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Casts the generic params to Void[]; loadPurchaseOptions does not read them.
        return loadPurchaseOptions((Void[]) params);
    }

    /*
     * (non-Javadoc)
     * @see com.norratro.utils.android.BaseAsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        // The cast relies on doInBackground having returned loadPurchaseOptions' JsonResult.
        handleResult((JsonResult) result);
    }

}
