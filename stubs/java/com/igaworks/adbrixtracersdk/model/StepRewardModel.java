// Stand-in for the adbrix tracer SDK (outside ad service): one step of a campaign's rewards.
package com.igaworks.adbrixtracersdk.model;

public class StepRewardModel {
	private String name;
	private int reward, step;

	public String getName() { return name; }
	public int getReward() { return reward; }
	public int getStep() { return step; }
}
