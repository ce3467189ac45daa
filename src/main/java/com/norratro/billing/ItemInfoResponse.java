/*
 * Builds an ItemSummary from the optional item object of a JSON reply.
 */
package com.norratro.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web API「消費情報」の取得のレスポンスを表すクラスです.
 */
public class ItemInfoResponse extends JsonResponse {

    private ItemSummary itemInfo;

    public ItemInfoResponse(String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        // Defaults used when there is no item key: ids of 0 and empty strings. A reply without an
        // item therefore still yields a summary.
        int itemId = 0;
        int appid = 0;
        String code = "";
        String name = "";
        String quantity = "";

        if (json.has("item") == true) {
            JSONObject obj = json.getJSONObject("item");
            if (obj != null) {
                // Once item is present, each of its five keys is required.
                itemId = obj.getInt("itemId");
                appid = obj.getInt("appId");
                code = obj.getString("code");
                name = obj.getString("name");
                quantity = obj.getString("coinQuantity");
            }
        }

        itemInfo= new ItemSummary(itemId, appid, code, name, quantity);
    }
}
