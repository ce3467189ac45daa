/*
 * Turns the coins array of a JSON reply into a list, with one ApiError per element built from its
 * id and quantity.
 */
package com.norratro.billing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web API「コインマスタ取得API」のレスポンスを表すクラスです.
 */
public class CoinListResponse extends JsonResponse {

    /**
     * Stays null, not empty, when the array has no elements or parse has not run.
     */
    private ArrayList coins;

    public CoinListResponse(String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        JSONArray array = json.getJSONArray("coins");
        int num = array.length();
        if (num > 0) {
            coins = new ArrayList();
            for (int i=0; i<num; i++) {
                JSONObject obj = array.getJSONObject(i);
                int id = obj.getInt("id");
                // The quantity value is read as a string.
                String price = obj.getString("quantity");
                coins.add(new ApiError(id, price));
            }
        }
    }

    public ArrayList getCoins() {
        return coins;
    }
}
