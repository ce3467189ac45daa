/*
 * Adds nothing to JsonResponse, so only stat, code and the raw JSON object are available.
 */
package com.norratro.billing;

import org.json.JSONException;

/**
 * 追加の値を解析しないJSONレスポンスを表すクラスです.
 */
public class SimpleJsonResponse extends JsonResponse {

    public SimpleJsonResponse(String json) throws JSONException {
        super(json);
    }
}
