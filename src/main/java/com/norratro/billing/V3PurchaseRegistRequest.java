/*
 * Registers purchase information by sending the purchase token, settlement number and app id. It
 * authenticates with an access token or a session key, as chosen at construction. type is not
 * posted itself; it only decides whether settlement result and signature must also be sent.
 */
package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * Web API「購入情報登録API」実行用リクエストクラスです.
 */
public class V3PurchaseRegistRequest extends ApiRequest {

    private final String settlementNo;

    private String settlementResult;

    private String signature = null;

    private String purchaseToken;

    private final String type;

    private String appId;

    public V3PurchaseRegistRequest(Context context, String url,
            String key, String purchaseToken, String type, String settlementNo,
            String settlementResult, String signature, String appId, boolean sessionKey) {
        super(context, url, key, sessionKey);
        this.settlementNo = settlementNo;
        this.settlementResult = settlementResult;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
        this.type = type;
        this.appId = appId;
    }

    public ApiResult2 execute() {
        Logger.logVerbose("WebApiV3PurchaseRegistPruchaseInfo run()");

        ApiResult2 result;

        // Returns PARAMETER_ERROR before any connection when purchaseToken or settlementNo is null
        // or empty.
        if (this.purchaseToken != null && this.purchaseToken.length() != 0
                && this.settlementNo != null && this.settlementNo.length() != 0) {
            result = prepareRequest();

            if (ApiResult2.RESULT_OK == result) {

                // True for type "8", "D" or empty; a null type throws NullPointerException. For
                // these types, settlementResult and signature must both be non-empty, or
                // PARAMETER_ERROR is returned after the connection is opened.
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

                addStringParam("purchaseToken", purchaseToken);
                addStringParam("settlementNo", this.settlementNo);
                addStringParam("appid", appId);

                result = executeRequest();
            }
        } else {
            result = ApiResult2.PARAMETER_ERROR;
        }

        return result;
    }

    /**
     * Logs and returns V3_PURCHASE_REGIST_PURCHASE_INFO.
     */
    protected ApiRequestType getRequestType() {
        ApiRequestType ret = ApiRequestType.V3_PURCHASE_REGIST_PURCHASE_INFO;

        Logger.logVerbose("getWebApiRequestType() ret:" + ret);

        return ret;
    }
}
