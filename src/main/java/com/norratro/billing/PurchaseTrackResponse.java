/*
 * Parses item and coin data from a purchase reply at construction. It reports both the coin
 * purchase and the item purchase to AnalyticsHub, tagging the item report with the given tracking
 * id.
 */
package com.norratro.billing;

import org.json.JSONException;
import org.json.JSONObject;

import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

/**
 * アイテム購入追跡用プロトコルのレスポンスを表すクラスです.
 */
public class PurchaseTrackResponse extends JsonResponse {

    private int coinQuantity = 0;
    private String itemCode;
    private String itemName;
    private int itemId;

    private String trackingId = "";

    private int coinId = 0;
    private int coinAmount = 0;

    public PurchaseTrackResponse(String json, String trackingId) throws JSONException {
        super(json);
        // Set before track runs, so the item report carries it.
        this.trackingId = trackingId;
        track();
    }

    /**
     * The coin report goes first. If it or parse throws, the item report is skipped and the
     * exception is only logged.
     */
    private void track() {
        try {
            parse();
            AnalyticsHub.trackPurchaseCoin2(
                    "InAppBillingV3",
                    coinId, coinAmount, "");
            AnalyticsHub.trackPurchaseItem2(
                itemName, itemCode, coinQuantity, itemId, trackingId);
        } catch (Exception e) {
            Logger.logErrorException("doTrack error", e);
        }
    }

    @Override
    public void parse() throws JSONException {
        JSONObject itemObj;
        JSONObject coinObj;

        // Both the item and coin objects are required. item supplies itemId, code, name and
        // coinQuantity; coin supplies id and quantity.
        itemObj = json.getJSONObject("item");
        coinObj = json.getJSONObject("coin");

        itemId = itemObj.getInt("itemId");
        itemCode = itemObj.getString("code");
        itemName = itemObj.getString("name");
        coinQuantity = itemObj.getInt("coinQuantity");

        coinId = coinObj.getInt("id");
        coinAmount = coinObj.getInt("quantity");
    }
}
