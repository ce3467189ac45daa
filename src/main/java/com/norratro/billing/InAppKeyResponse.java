/*
 * Reads the inAppKey string from a JSON reply.
 */
package com.norratro.billing;

import org.json.JSONException;

/**
 * Web API「アプリ共通キー取得API」のレスポンスを表すクラスです.
 */
public class InAppKeyResponse extends JsonResponse {

    private String inAppKey;

    public InAppKeyResponse(String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        // Throws JSONException when the key is absent. Until parse runs, the getter returns null.
        inAppKey = json.getString("inAppKey");
    }

    public String getInAppKey() {
        return inAppKey;
    }
}
