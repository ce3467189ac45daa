/*
 * Reads a shorter catalogue reply into the inherited items list, taking only code, name, summary
 * and coinQuantity.
 */
package com.norratro.billing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web API「アイテムカタログ取得API」のレスポンスを表すクラスです.
 */
public class ShortItemListResponse extends ItemListResponse {

    public ShortItemListResponse(String json) throws JSONException {
        super(json);
    }

    /**
     * coinBalance is not read, so getCoinBalance returns null. Each entry gets id -1 and null
     * options.
     */
    @Override
    public void parse() throws JSONException {
        JSONArray array = json.getJSONArray("items");
        int num = array.length();
        if (num > 0) {
            items = new ArrayList();
            for (int i=0; i<num; i++) {
                JSONObject obj = array.getJSONObject(i);
                String code = obj.getString("code");
                String name = obj.getString("name");
                String summary = obj.getString("summary");
                String quantity = obj.getString("coinQuantity");
                items.add(new ItemListEntry(-1, code, name, summary, quantity, null, null, null, null, null));
            }
        }
    }
}
