// Stand-in for the adbrix tracer SDK (outside ad service): the tracker's request parameters.
// Keys and user info are kept in prefs "adbrixParameter"; the builders return plain JSON.
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATRequestParameter {
	private static ATRequestParameter instance;
	private Context context;
	private String appkey, mc, activityName, marketPlace, hashkey;
	private boolean security_enable;

	public ATRequestParameter(Context context) {
		this.context = context;
	}

	public static synchronized ATRequestParameter getATRequestParameter(Context context) {
		if (instance == null)
			instance = new ATRequestParameter(context);
		instance.context = context;
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("adbrixParameter", Context.MODE_PRIVATE);
	}

	public static String convertActivityStringToJson(String prevGroup, String prevActivity, String group,
			String activity, String param, String createdAt) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("prev_group", prevGroup);
		o.put("prev_activity", prevActivity);
		o.put("group", group);
		o.put("activity", activity);
		o.put("param", param == null ? "" : param);
		o.put("created_at", createdAt);
		return o.toString();
	}

	public void setAppKey(String appkey) { this.appkey = appkey; }
	public String getAppkey() { return appkey; }
	public void setMc(String mc) { this.mc = mc; }
	public void setActivityName(String activityName) { this.activityName = activityName; }
	public void setMarketPlace(String marketPlace) { this.marketPlace = marketPlace; }
	public void setSecurity_enable(boolean security_enable) { this.security_enable = security_enable; }
	public void setHashkey(String hashkey) { this.hashkey = hashkey; }
	public String getHashkey() { return hashkey; }

	public long getReferralKey() { return prefs().getLong("referralKey", -1); }
	public void setADBrixUserInfo_ReferralKey(long key) { prefs().edit().putLong("referralKey", key).commit(); }
	public void setADBrixUserInfo(long userNo, long time) {
		prefs().edit().putLong("userNo", userNo).putLong("userInfoTime", time).commit();
	}
	public void setChannelType(int type) { prefs().edit().putInt("channelType", type).commit(); }
	public int getChannelType() { return prefs().getInt("channelType", -1); }
	public void increaseAppLaunchCount() { prefs().edit().putInt("appLaunchCount", getappLaunchCount() + 1).commit(); }
	public int getappLaunchCount() { return prefs().getInt("appLaunchCount", 0); }

	public void setConversionCache(int key) {
		String s = prefs().getString("conversionCache", "");
		prefs().edit().putString("conversionCache", s.length() == 0 ? "" + key : s + "," + key).commit();
	}

	public List<Integer> getConversionCache() {
		List<Integer> keys = new ArrayList<Integer>();
		for (String s : prefs().getString("conversionCache", "").split(","))
			if (s.length() > 0)
				keys.add(Integer.valueOf(s));
		return keys;
	}

	private JSONObject base() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("appkey", appkey);
		o.put("mc", mc);
		o.put("activity_name", activityName);
		o.put("market", marketPlace);
		o.put("security", security_enable);
		o.put("puid", new ATGetPUID().getAESPuid(context));
		o.put("app_launch_count", getappLaunchCount());
		o.put("referral_key", getReferralKey());
		o.put("channel_type", getChannelType());
		o.put("user_no", prefs().getLong("userNo", -1));
		return o;
	}

	private static JSONArray toArray(List items) {
		JSONArray a = new JSONArray();
		if (items != null)
			for (Object item : items) {
				try {
					a.put(new JSONObject((String) item));
				} catch (Exception e) {
					a.put(item);
				}
			}
		return a;
	}

	public String getTrackingParameterForADBrix(Context context, ArrayList v, ArrayList imp) {
		return getTrackingParameterForADBrix(context, v, imp, null);
	}

	public String getTrackingParameterForADBrix(Context context, ArrayList v, ArrayList imp, ArrayList conversions) {
		try {
			JSONObject o = base();
			o.put("activity_info", toArray(v));
			o.put("impression_info", toArray(imp));
			if (conversions != null)
				o.put("conversion_key_list", new JSONArray(conversions));
			return o.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public String getReferrerTrackingParameter(Context context, ArrayList v, Object unused) {
		return getTrackingParameterForADBrix(context, v, null, null);
	}

	public String getCompleteParameterForADBrix(ArrayList v, Object unused) {
		return getTrackingParameterForADBrix(context, v, null, null);
	}

	public String getDemographicParameter() {
		try {
			JSONObject o = base();
			JSONArray demo = new JSONArray();
			for (Map.Entry<String, ?> e : context.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE).getAll().entrySet())
				demo.put(new JSONObject().put("demo_key", e.getKey()).put("demo_value", String.valueOf(e.getValue())));
			o.put("user_demo_info", demo);
			return o.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
