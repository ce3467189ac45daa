/*
 * Wraps a consume reply; it adds no fields and inherits the no-op parse.
 */
package com.norratro.billing;

import org.json.JSONException;

/**
 * 消費要求処理のレスポンスを表すクラスです.
 */
public class ConsumeResponse extends JsonResponse {

    public ConsumeResponse(String json) throws JSONException {
        super(json);
    }
}
