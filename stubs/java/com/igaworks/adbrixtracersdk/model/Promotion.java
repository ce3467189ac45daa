// Stand-in for the adbrix tracer SDK (outside ad service): a promoted campaign and what it shows.
package com.igaworks.adbrixtracersdk.model;

import java.util.ArrayList;
import java.util.List;

public class Promotion {
	private int campaignKey, indexResourceKey;
	private Display display = new Display();

	public int getCampaignKey() { return campaignKey; }
	public int getIndexResourceKey() { return indexResourceKey; }
	public Display getDisplay() { return display; }

	public static class Display {
		private String title;
		private List<StepRewardModel> stepReward = new ArrayList<StepRewardModel>();
		private Slide slide = new Slide();
		private Icon icon = new Icon();

		public String getTitle() { return title; }
		public List<StepRewardModel> getStepReward() { return stepReward; }
		public Slide getSlide() { return slide; }
		public Icon getIcon() { return icon; }
	}

	public static class Slide {
		private List<String> resource = new ArrayList<String>();
		private int resourceKey;

		public List<String> getResource() { return resource; }
		public int getResourceKey() { return resourceKey; }
	}

	public static class Icon {
		private String resource;

		public String getResource() { return resource; }
	}
}
