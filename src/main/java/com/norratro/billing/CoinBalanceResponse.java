/*
 * Reads the coin balance from a JSON reply.
 */
package com.norratro.billing;

import org.json.JSONException;

/**
 * Web API「コイン残高確認API」のレスポンスを表すクラスです.
 */
public class CoinBalanceResponse extends JsonResponse {

    private String coinBalance;

    public CoinBalanceResponse(final String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        // Kept as a string; parse throws JSONException when coinBalance is absent.
        coinBalance = json.getString("coinBalance");
    }

    public String getCoinBalance() {
        return coinBalance;
    }
}
