// Stand-in for the adbrix tracer SDK (outside ad service): a campaign schedule and its checksum.
package com.igaworks.adbrixtracersdk.model;

import java.util.ArrayList;
import java.util.List;

public class ScheduleContainer {
	private final String checkSum;
	private final Schedule schedule = new Schedule();

	public ScheduleContainer(String checkSum) {
		this.checkSum = checkSum;
	}

	public Schedule getSchedule() { return schedule; }
	public String getCheckSum() { return checkSum; }

	public static class Schedule {
		private final List<Engagement> engagements = new ArrayList<Engagement>();
		private final List<Promotion> promotions = new ArrayList<Promotion>();
		private final Media media = new Media();

		public List<Engagement> getEngagements() { return engagements; }
		public Media getMedia() { return media; }
		public List<Promotion> getPromotions() { return promotions; }
	}
}
