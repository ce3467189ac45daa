/*
 * Sends a coin purchase-complete call authenticated by an access token. It carries item code, coin
 * id, payment id, type and settlement number, plus optional extras. Settlement result, hash, delay
 * and signature can be changed through setters. These must run before execute, since execute reads
 * them while building the request.
 */
package com.norratro.billing;

import android.content.Context;

import com.norratro.utils.android.Logger;

/**
 * Web API「コイン購入完了API」実行用リクエストクラスです.
 */
public class V3CoinPurchaseCompleteRequest extends ApiRequest {

    private final String itemCode;

    private final int coinId;

    private final String paymentId;

    private final String type;

    private final String settlementNo;

    /**
     * Not a constructor argument; only setSettlementResult fills it. Types "8" and "D" fail with
     * PARAMETER_ERROR unless it is set first.
     */
    private String settlementResult;

    private String signature = null;

    private String purchaseToken;

    private boolean hashEnabled;

    /* trueの場合、"delay"パラメータを付けて送信する */
    private boolean delayEnabled = false;

    public V3CoinPurchaseCompleteRequest(Context context, String url,
            String accessToken, String itemCode, int coinId, String paymentId,
            String type, String settlementNo, String signature,
            String purchaseToken) {
        super(context, url, accessToken);
        this.itemCode = itemCode;
        this.coinId = coinId;
        this.paymentId = paymentId;
        this.type = type;
        this.settlementNo = settlementNo;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
    }

    public ApiResult2 execute() {
        Logger.logVerbose("WebApiV3PurchaseItemCoinPurchaseComplete run()");

        ApiResult2 result;

        // Requires non-empty itemCode, paymentId, type and settlementNo, and a coinId of 0 or
        // more. For example, coinId -1 returns PARAMETER_ERROR before any connection is made.
        if (this.itemCode != null
                && this.itemCode.length() != 0
                && this.coinId >= 0
                && this.paymentId != null
                && this.paymentId.length() != 0
                && this.type != null
                && this.type.length() != 0
                && this.settlementNo != null
                && this.settlementNo.length() != 0) {
            result = prepareRequest();

            if (ApiResult2.RESULT_OK == result) {

                // type is already non-empty here, so this branch runs only when type is exactly
                // "8" or "D".
                if ("8".endsWith(type) || "D".endsWith(type)) {
                    if (settlementResult != null
                            && settlementResult.length() != 0) {
                        addStringParam("settlementResult", settlementResult);
                    } else {
                        return ApiResult2.PARAMETER_ERROR;
                    }
                }

                addStringParam("itemCode", itemCode);
                // coinId goes through addIntParam, which posts its decimal text.
                addIntParam("coinId", coinId);
                addStringParam("paymentId", paymentId);
                // The hash and delay flags add a parameter only when set, and always with the text
                // "true".
                if (hashEnabled) {
                    addStringParam("hash", Boolean.toString(true));
                }
                addStringParam("type", type);
                addStringParam("settlementNo", settlementNo);
                if (delayEnabled) {
                    addStringParam("delay", Boolean.toString(true));
                }
                // Signature and purchase token are optional in this request; each is left out when
                // null or empty.
                if (signature != null
                        && signature.length() != 0) {
                    addStringParam("signature", signature);
                }
                if (purchaseToken != null
                        && purchaseToken.length() != 0) {
                    addStringParam("purchaseToken", purchaseToken);
                }

                result = executeRequest();
            }
        } else {
            result = ApiResult2.PARAMETER_ERROR;
        }

        return result;
    }

    public void setHashEnabled(boolean hashEnabled) {
        this.hashEnabled = hashEnabled;
    }

    /**
     * Logs and returns V3_PURCHASE_ITEM_COIN_PURCHASE_COMPLETE.
     */
    protected ApiRequestType getRequestType() {
        ApiRequestType ret = ApiRequestType.V3_PURCHASE_ITEM_COIN_PURCHASE_COMPLETE;

        Logger.logVerbose("getWebApiRequestType() ret:" + ret);

        return ret;
    }

    public void setSettlementResult(String settlementResult) {
        this.settlementResult = settlementResult;
    }

    public void setDelayEnabled(boolean delay) {
        this.delayEnabled = delay;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

}
