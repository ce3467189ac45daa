package com.norratro.billing;

import org.json.JSONException;

/**
 * Web API「コイン購入ステータス取得API」のレスポンスを表すクラスです.
 */
public class CoinStatusResponse extends JsonResponse {

    private int coinStatus;

    public CoinStatusResponse(String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        // A missing or non-numeric coinStatus throws JSONException.
        coinStatus = json.getInt("coinStatus");
    }

    public int getCoinStatus() {
        return coinStatus;
    }
}
