/*
 * Wraps a registration reply; it adds no fields and inherits the no-op parse.
 */
package com.norratro.billing;

import org.json.JSONException;

/**
 * 会員登録受け付けのレスポンスを表すクラスです.
 */
public class RegistResponse extends JsonResponse {

    public RegistResponse(String json) throws JSONException {
        super(json);
    }
}
