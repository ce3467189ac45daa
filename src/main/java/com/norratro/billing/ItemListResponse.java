/*
 * Reads the coin balance and the items array of a catalogue reply, creating one ItemListEntry per
 * element.
 */
package com.norratro.billing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web API「アイテムカタログ取得API」のレスポンスを表すクラスです.
 */
public class ItemListResponse extends JsonResponse {

    private String coinBalance;

    /**
     * Protected so ShortItemListResponse can fill it with its own parse. It is null until parse
     * runs, and stays null when the array is empty.
     */
    protected ArrayList items;

    public ItemListResponse(String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        // coinBalance and items are both required; a missing one throws JSONException before the
        // list is built.
        coinBalance = json.getString("coinBalance");

        JSONArray array = json.getJSONArray("items");
        int num = array.length();
        if (num > 0) {
            items = new ArrayList();
            for (int i=0; i<num; i++) {
                JSONObject obj = array.getJSONObject(i);
                int id = obj.getInt("id");
                String code = obj.getString("code");
                String name = obj.getString("name");
                String summary = obj.getString("summary");
                String quantity = obj.getString("coinQuantity");
                String option1 = obj.getString("option1");
                String option2 = obj.getString("option2");
                String option3 = obj.getString("option3");
                String option4 = obj.getString("option4");
                String option5 = obj.getString("option5");
                // Every element must have all ten keys read above, or parse stops with
                // JSONException partway through the list.
                items.add(new ItemListEntry(id, code, name, summary, quantity, option1, option2, option3, option4, option5));
            }
        }
    }

    public String getCoinBalance() {
        return coinBalance;
    }

    public ArrayList getItems() {
        return items;
    }
}
