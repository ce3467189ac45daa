/*
 * Base for JSON replies. The constructor parses the text, and isOk and getCode read the common
 * stat and code keys. parse is a no-op that subclasses override and callers must invoke
 * themselves.
 */
package com.norratro.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web APIのJSONレスポンスを表すクラスです.
 */
public abstract class JsonResponse {

    protected final JSONObject json;

    public JsonResponse(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public boolean isOk() throws JSONException {
        String stat = json.getString("stat");
        return "ok".equals(stat);
    }

    public String getCode() throws JSONException {
        return json.getString("code");
    }

    public void parse() throws JSONException {}
}
