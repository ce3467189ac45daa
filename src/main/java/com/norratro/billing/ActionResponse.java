/*
 * Wraps a JSON reply and adds no fields, so parse stays the inherited no-op.
 */
package com.norratro.billing;

import org.json.JSONException;

/**
 * アプリ処理接続要求に対するレスポンスを表すクラスです.
 */
public class ActionResponse extends JsonResponse {

    public ActionResponse(String json) throws JSONException {
        super(json);
    }
}
