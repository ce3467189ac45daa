/*
 * Turns the options array of a JSON reply into a list of ItemOption built from each element's type
 * and name.
 */
package com.norratro.billing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web API「アイテムオプションマスタ取得API」のレスポンスを表すクラスです.
 */
public class OptionListResponse extends JsonResponse {

    /**
     * Null when the array is empty or parse has not run. A missing type or name throws
     * JSONException.
     */
    private ArrayList options;

    public OptionListResponse(String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        JSONArray array = json.getJSONArray("options");
        int num = array.length();
        if (num > 0) {
            options = new ArrayList();
            for (int i = 0; i < num; i++) {
                JSONObject obj = array.getJSONObject(i);
                String type = obj.getString("type");
                String name = obj.getString("name");
                options.add(new ItemOption(type, name));
            }
        }
    }

    public ArrayList getOptions() {
        return options;
    }
}
