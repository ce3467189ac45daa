/*
 * On construction, reads the coin id and quantity from the coin object of a JSON reply and sends
 * them to AnalyticsHub.
 */
package com.norratro.billing;

import org.json.JSONException;
import org.json.JSONObject;

import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

/**
 * コイン追跡用プロトコルのレスポンスを表すクラスです.
 */
public class CoinTrackingResponse extends JsonResponse {

    private int coinId = 0;
    private int quantity = 0;

    public CoinTrackingResponse(String json) throws JSONException {
        super(json);
        track();
    }

    /**
     * Any exception from parse or the report is caught and logged. A parse failure skips the
     * report, and unassigned counters keep their default of 0.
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
