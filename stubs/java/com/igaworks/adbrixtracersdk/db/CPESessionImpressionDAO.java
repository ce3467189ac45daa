// Stand-in for the adbrix tracer SDK (outside ad service): impressions counted per session.
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;

public class CPESessionImpressionDAO {
	private static final CPESessionImpressionDAO instance = new CPESessionImpressionDAO();

	public static CPESessionImpressionDAO getInstance() {
		return instance;
	}

	public void clearImpressionData(Context context) {
		context.getSharedPreferences("sessionImpression", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
