// Stand-in for the adbrix tracer SDK (outside ad service): reads the schedule and progress answers.
// The stand-in schedule carries only its checksum: {"Result":true,"Data":{"checksum":"..."}}.
package com.igaworks.adbrixtracersdk.json;

import android.content.Context;

import com.igaworks.adbrixtracersdk.model.ParticipationProgressResponseModel;
import com.igaworks.adbrixtracersdk.model.ScheduleContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSON2ScheduleConverter {
	public static ScheduleContainer json2ScheduleV2(Context context, String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		if (!o.getBoolean("Result"))
			return null;
		return new ScheduleContainer(o.getJSONObject("Data").getString("checksum"));
	}

	public static ParticipationProgressResponseModel json2ParticipationProgressModel(String json) throws JSONException {
		ParticipationProgressResponseModel m = new ParticipationProgressResponseModel();
		JSONArray a = new JSONObject(json).getJSONArray("Data");
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			JSONObject pp = p.getJSONObject("participation_progress");
			m.getData().add(new ParticipationProgressResponseModel.PromotionList(p.getInt("resource_key"),
					p.getBoolean("participated"), p.getLong("forbidden_code"),
					pp.getInt("current_progress_step"), pp.getInt("max_progress_step")));
		}
		return m;
	}
}
