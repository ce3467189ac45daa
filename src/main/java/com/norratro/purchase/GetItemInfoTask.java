/*
 * Loads an item's details and then the user's coin balance in the background, and then shows the
 * item view, starts a direct coin purchase, or reports an error. doInBackground delegates to
 * loadItemInfo, which writes activity.item before returning; onPostExecute delegates to
 * handleResult, which reads that item together with the balance response. The item travels through
 * the activity field and the balance through the returned JsonResult, so when the item call
 * succeeds the returned result describes the balance call.
 */
package com.norratro.purchase;

import com.norratro.billing.CoinBalanceResponse;
import com.norratro.billing.ItemDetailResponse;
import com.norratro.billing.JsonResult;
import com.norratro.billing.PurchaseApi;
import com.norratro.billing.ResponseCode;
import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.Logger;

/**
 * アイテム情報および所持コイン数の取得を行う。<br />
 *
 */
class GetItemInfoTask extends BaseAsyncTask {

    /** ItemInfoActivity インスタンス。 */
    final ItemInfoActivity activity;

    /** コンストラクタ。 
     * @param activity ItemInfoActivity インスタンス。
     */
    GetItemInfoTask(ItemInfoActivity activity) {
        super();
        this.activity = activity;
    }

    /*
     * (非 Javadoc)
     * @see com.norratro.utils.android.BaseAsyncTask#doInBackground(java.lang.Object[])
     */
    protected JsonResult loadItemInfo(Void... params) {
        // The item lookup comes first. On any non-OK code that result is returned unchanged and no
        // balance request is made, so handleResult sees the item call's error.
        JsonResult result = PurchaseApi.fetchItemInfo(
                activity.getApplicationContext(),
                PurchaseActivityBase.getPurchaseTitle(),
                activity.itemCode);

        if(ResponseCode.RESULT_OK == result.getResultCode()) {
            ItemDetailResponse itemResponse = (ItemDetailResponse) result.getJsonResponse();
            activity.item = itemResponse.getItem();
            // Replaces result with the balance response, which handleResult casts to
            // CoinBalanceResponse on RESULT_OK.
            result = PurchaseApi.fetchCoinBalance(
                    activity.getApplicationContext(),
                    PurchaseActivityBase.getPurchaseTitle());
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
            // Once the activity is finished, no dialog or view is touched.
            return;
        }

        Logger.logDebug("GetItemInfoTask: result=" + result);

        // 結果コード判定
        switch(result.getResultCode()) {
        case RESULT_OK:
            CoinBalanceResponse coinResponse = (CoinBalanceResponse) result.getJsonResponse();
            activity.coinBalance = coinResponse.getCoinBalance();

            // 有るべきデータが入っていない場合は不正データエラーとして処理
            if(activity.item == null || activity.coinBalance == null || activity.coinBalance.length() == 0) {
                // An OK code with a null item, a null balance or an empty balance string is
                // recorded as JSON_ERROR_OTHERS for this request type, followed by dialog 1206.
                Logger.logDebug("GetItemInfoTask: Some JSON elements are empty. ");
                ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApi2(result.getRequestType(), ResponseCode.JSON_ERROR_OTHERS));
                // 不正データエラーを表示
                activity.showDialog(1206);
            } else {
                // A direct charge starts only when the item costs more coins than are held and no
                // charge notification is active. For example, a cost of "120" against a balance of
                // "100" marks directCharge and starts PurchaseTask, while 100 against 100 shows
                // the info view. Any exception from parsing or starting the task also falls back
                // to the info view.
                try {
                    // コインが足りない かつ 直接課金の実行中でなければ
                    if((CoinChargeNotifier.parseCoinInt(activity.item.getCoinQuantity()) > CoinChargeNotifier.parseCoinInt(activity.coinBalance)) && !CoinChargeNotifier.isNotificationActive()) {
                        // 直接課金を開始する
                        activity.directCharge = true;
                        activity.showLoadingImage(activity.itemCode);

                        // 自動アイテム購入タスク起動
                        activity.buyItemTask = new PurchaseTask(activity);
                        activity.buyItemTask.executeTask(new Void[0]);
                    }
                    else
                    {
                        // Viewを初期化
                        activity.showInfoView();
                    }
                } catch (Exception e) {
                    Logger.logErrorException("direct con chase error", e);
                    activity.showInfoView();
                }
            }
            break;

        // Web APIのレスポンスが3XX,4XX,5XX
        case HTTP_CLIENT_ERROR:
        case HTTP_SERVER_ERROR:
        case HTTP_OTHER_RESPONSE_CODE:
            // HTTPステータスコードのエラーを設定
            ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeWebApiHttp2(result.getRequestType(), result.getHttpStatus()));
            // The three HTTP codes share one error code built from the request type and the HTTP
            // status.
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
            // The listed codes and any unlisted ones go to the activity's shared web API error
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
        // Casts the generic params to Void[]; loadItemInfo does not read them.
        return loadItemInfo((Void[]) params);
    }

    /*
     * (non-Javadoc)
     * @see com.norratro.utils.android.BaseAsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        // The cast relies on doInBackground having returned the JsonResult from loadItemInfo.
        handleResult((JsonResult) result);
    }

}
