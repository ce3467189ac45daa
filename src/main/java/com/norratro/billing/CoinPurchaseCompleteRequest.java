/*
 * Sends a purchase-complete call carrying a purchase token, settlement number, type, consume
 * result and app id. It authenticates with an access token or a session key, as chosen at
 * construction. execute checks the required values, lets prepareRequest open the connection and
 * attach the credential, adds the parameters and runs executeRequest.
 */
package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * Web API「コイン購入完了」実行用リクエストクラスです.
 */
public class CoinPurchaseCompleteRequest extends ApiRequest {

    private final String settlementNo;

    private String settlementResult;

    private String signature = null;

    private String purchaseToken;

    private final String type;

    private int consumeResult;

    private String appId;

    public CoinPurchaseCompleteRequest(Context context, String url,
            String key, String purchaseToken, String type, String settlementNo,
            String settlementResult, String signature, int consumeResult,
            String appId, boolean sessionKey) {
        super(context, url, key, sessionKey);
        this.settlementNo = settlementNo;
        this.settlementResult = settlementResult;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
        this.type = type;
        this.consumeResult = consumeResult;
        this.appId = appId;
    }

    public ApiResult2 execute() {
        Logger.logVerbose("WebApiPurchaseItemCoinPurchaseComplete run()");

        ApiResult2 result;

        // purchaseToken and settlementNo must both be non-empty; otherwise no connection is made
        // and PARAMETER_ERROR is returned.
        if (this.purchaseToken != null && this.purchaseToken.length() != 0
                && this.settlementNo != null && this.settlementNo.length() != 0) {
            result = prepareRequest();

            if (ApiResult2.RESULT_OK == result) {

                // endsWith on the literal is true when type is "8" or "D", and also when type is
                // empty. Such types must carry a non-empty settlementResult and signature. A null
                // type throws NullPointerException.
                if ("8".endsWith(type) || "D".endsWith(type)) {
                    if (settlementResult != null
                            && settlementResult.length() != 0) {
                        addStringParam("settlementResult", settlementResult);
                    } else {
                        return ApiResult2.PARAMETER_ERROR;
                    }
                    if (signature != null
                            && signature.length() != 0) {
                        addStringParam("signature", signature);
                    } else {
                        return ApiResult2.PARAMETER_ERROR;
                    }
                }

                addStringParam("type", type);
                addStringParam("purchaseToken", purchaseToken);
                addStringParam("settlementNo", this.settlementNo);
                // consumeResult is posted as its decimal text, so 1 becomes "1".
                addStringParam("consumeResult",
                        Integer.toString(this.consumeResult));
                addStringParam("appid", appId);

                result = executeRequest();
            }
        } else {
            result = ApiResult2.PARAMETER_ERROR;
        }

        return result;
    }

    /**
     * Logs and returns V3_CONSUME_PRUCHASE_ERROR.
     */
    protected ApiRequestType getRequestType() {
        ApiRequestType ret = ApiRequestType.V3_CONSUME_PRUCHASE_ERROR;

        Logger.logVerbose("getWebApiRequestType() ret:" + ret);

        return ret;
    }
}
