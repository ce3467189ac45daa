/*
 * An ApiResult that also carries the parsed JsonResponse and an extra text, which is empty until
 * set.
 */
package com.norratro.billing;

/**
 * JSONレスポンスを解析したWeb APIの処理結果です.
 */
public class JsonResult extends ApiResult {

    private JsonResponse jsonResponse;

    private String extraText = "";

    public void setJsonResponse(JsonResponse jsonResponse) {
        this.jsonResponse = jsonResponse;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public JsonResponse getJsonResponse() {
        return jsonResponse;
    }

    public String getExtraText() {
        return this.extraText;
    }
}
