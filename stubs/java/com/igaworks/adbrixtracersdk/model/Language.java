// Stand-in for the adbrix tracer SDK (outside ad service): the promotion dialog's texts.
package com.igaworks.adbrixtracersdk.model;

public class Language {
	public String getFirstUnitForOneStep() { return "Install"; }
	public String getRewardUnitForOneStep() { return "Reward"; }
	public String getMission() { return "Mission"; }
	public String getIsComplete() { return "Done"; }
	public String getNotAvailableMultiStep() { return "This campaign is not available."; }
	public String getAlreadyInstalled() { return "Already installed."; }
}
