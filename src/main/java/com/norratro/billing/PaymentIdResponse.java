/*
 * Reads the paymentId string from a purchase reply.
 */
package com.norratro.billing;

import org.json.JSONException;

/**
 * Web API「アイテム購入API」のレスポンスを表すクラスです.
 */
public class PaymentIdResponse extends JsonResponse {

    private String paymentId;

    public PaymentIdResponse(String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        // A missing paymentId throws JSONException, and the getter keeps returning null.
        paymentId = json.getString("paymentId");
    }

    public String getPaymentId() {
        return paymentId;
    }
}
