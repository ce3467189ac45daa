// Stand-in for the adbrix tracer SDK (outside ad service): queues promotion impressions for tracking.
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class CPEPromotionImpressionDAO {
	private static final CPEPromotionImpressionDAO instance = new CPEPromotionImpressionDAO();

	public static CPEPromotionImpressionDAO getInstance() {
		return instance;
	}

	public void setImpressionData(Context context, int campaignKey, int resourceKey, String spaceKey, String createdAt) {
		try {
			String json = new JSONObject().put("campaign_key", campaignKey).put("resource_key", resourceKey)
					.put("space_key", spaceKey).put("created_at", createdAt).toString();
			PrefsList.put(context, "impressionForTracking", createdAt + "_" + campaignKey, json);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
