// Stand-in for the adbrix tracer SDK (outside ad service): the campaign schedule held now.
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.model.ScheduleContainer;

public class ScheduleDAO {
	private static final ScheduleDAO instance = new ScheduleDAO();

	public static ScheduleDAO getInstance() {
		return instance;
	}

	public ScheduleContainer getSchedule(Context context) {
		return ADBrixTracer.schedule;
	}
}
