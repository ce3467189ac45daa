/*
 * Parses the coin id and quantity from a JSON reply and reports them to AnalyticsHub as soon as it
 * is constructed.
 */
package com.norratro.billing;

import org.json.JSONException;
import org.json.JSONObject;

import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

/**
 * Web API「コイン購入追跡用プロトコルAPI」のレスポンスを表すクラスです.
 */
public class CoinPurchaseTrackResponse extends JsonResponse {

    private int coinId = 0;
    private int quantity = 0;

    public CoinPurchaseTrackResponse(String json) throws JSONException {
        super(json);
        track();
    }

    /**
     * Errors from parsing or reporting are logged, not thrown, so the constructor fails only on
     * invalid JSON text. If parse fails, nothing is reported.
     */
    private void track() {
        try {
            parse();
            AnalyticsHub.trackPurchaseCoin2(
                    "InAppBillingV3",
                    coinId, quantity, "");
        } catch (Exception e) {
            Logger.logErrorException("doTrack error", e);
        }
    }

    @Override
    public void parse() throws JSONException {
        JSONObject obj;
        obj = json.getJSONObject("coin");
        coinId    = obj.getInt("id");
        quantity = obj.getInt("quantity");
    }
}
