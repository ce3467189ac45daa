// Stand-in for the adbrix tracer SDK (outside ad service): reads the legacy tracer's JSON answer.
package com.igaworks.adbrixtracersdk.cores;

import org.json.JSONException;
import org.json.JSONObject;

public class ATParserModel {
	private final String json;
	private JSONObject o;

	public ATParserModel(String json) { this.json = json; }

	public void AnalyzeActivateResponse() throws JSONException { o = new JSONObject(json); }
	public boolean GetActivateResponseResult() { return o.optBoolean("Result"); }
	public String GetActivateResponseMessage() { return o.optString("ResultMsg"); }
	public int GetActivateResponseResultCode() { return o.optInt("ResultCode"); }
	public boolean getIsCPE() { return o.optBoolean("IsCPE"); }
	public boolean getIsPopup() { return o.optBoolean("IsPopup"); }
	public String getPopup_title() { return o.optString("PopupTitle"); }
	public String getPopup_message() { return o.optString("PopupMessage"); }
	public int getMax() { return o.optInt("Max"); }
	public int getCurrent() { return o.optInt("Current"); }
}
