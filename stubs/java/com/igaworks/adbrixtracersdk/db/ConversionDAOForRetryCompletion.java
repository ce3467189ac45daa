// Stand-in for the adbrix tracer SDK (outside ad service): campaign completions to retry,
// with their retry counts (prefs "conversionForRetry").
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.adbrixtracersdk.model.RetryCompleteConversion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConversionDAOForRetryCompletion {
	private final SharedPreferences prefs;

	private ConversionDAOForRetryCompletion(Context context) {
		prefs = context.getSharedPreferences("conversionForRetry", Context.MODE_PRIVATE);
	}

	public static ConversionDAOForRetryCompletion getDAO(Context context) {
		return new ConversionDAOForRetryCompletion(context);
	}

	public void updateOrInsertConversionForRetry(int conversionKey) {
		prefs.edit().putInt("" + conversionKey, prefs.getInt("" + conversionKey, 0) + 1).commit();
	}

	public List<RetryCompleteConversion> getRetryConversions() {
		List<RetryCompleteConversion> list = new ArrayList<RetryCompleteConversion>();
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet())
			list.add(new RetryCompleteConversion(Integer.parseInt(e.getKey()), (Integer) e.getValue()));
		return list;
	}

	public void removeRetryCount(int conversionKey) {
		prefs.edit().remove("" + conversionKey).commit();
	}
}
