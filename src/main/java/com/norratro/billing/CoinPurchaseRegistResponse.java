/*
 * Reads the transaction id and the nested coin object's id, name and price from a JSON reply.
 */
package com.norratro.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web API「コイン購入登録API」のレスポンスを表すクラスです.
 */
public class CoinPurchaseRegistResponse extends JsonResponse {

    private int coinId;

    private String ggeeTxId;

    private String coinName;

    private String coinPrice;

    public CoinPurchaseRegistResponse(String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        // parse needs ggeeTxId and a coin object with id, name and price. Any missing key throws
        // JSONException and leaves the later fields unset.
        ggeeTxId = json.getString("ggeeTxId");
        JSONObject obj = json.getJSONObject("coin");
        if (obj != null) {
            coinId = obj.getInt("id");
            coinName = obj.getString("name");
            coinPrice = obj.getString("price");
        }
    }

    public String getGgeeTxId() {
        return ggeeTxId;
    }

    public String getCoinName() {
        return coinName;
    }

    public String getCoinPrice() {
        return coinPrice;
    }
}
