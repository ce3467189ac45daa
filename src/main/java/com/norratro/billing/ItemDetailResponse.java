/*
 * Builds one ItemDetail from the item object of a JSON reply.
 */
package com.norratro.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web API「アイテム詳細情報取得API」のレスポンスを表すクラスです.
 */
public class ItemDetailResponse extends JsonResponse {

    private ItemDetail item;

    public ItemDetailResponse(String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        // All twelve keys are required, so a missing one throws JSONException and item stays null.
        // The detail value feeds the intro argument, and coinQuantity is read as a string.
        JSONObject obj = json.getJSONObject("item");
        int id = obj.getInt("itemId");
        int appid = obj.getInt("appId");
        String itemCode = obj.getString("code");
        String name = obj.getString("name");
        String summary = obj.getString("summary");
        String intro = obj.getString("detail");
        String quantity = obj.getString("coinQuantity");
        String option1 = obj.getString("option1");
        String option2 = obj.getString("option2");
        String option3 = obj.getString("option3");
        String option4 = obj.getString("option4");
        String option5 = obj.getString("option5");

        item = new ItemDetail(id, appid, itemCode, name, summary, intro, quantity, option1, option2, option3, option4, option5);
    }

    public ItemDetail getItem() {
        return item;
    }
}
