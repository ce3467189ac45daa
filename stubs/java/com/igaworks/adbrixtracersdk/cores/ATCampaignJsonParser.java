// Stand-in for the adbrix tracer SDK (outside ad service): reads a campaign-complete JSON answer.
package com.igaworks.adbrixtracersdk.cores;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATCampaignJsonParser {
	private final String json;
	private JSONObject o;
	private List campaignActivity;

	public ATCampaignJsonParser(String json) { this.json = json; }

	public void AnalyzeCampaignActivityResponse() throws JSONException {
		o = new JSONObject(json);
		campaignActivity = new ArrayList();
		JSONArray a = o.optJSONArray("CampaignActivity");
		for (int i = 0; a != null && i < a.length(); i++)
			campaignActivity.add(a.get(i));
	}

	public boolean getResult() { return o.optBoolean("Result"); }
	public List getCampaignActivity() { return campaignActivity; }
	public boolean getIsPopUp() { return o.optBoolean("IsPopup"); }
	public String getTitle() { return o.optString("Title"); }
	public String getMessage() { return o.optString("Message"); }
	public int getMaxStep() { return o.optInt("MaxStep"); }
	public int getCurrentStep() { return o.optInt("CurrentStep"); }
}
