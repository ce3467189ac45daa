// Stand-in for the adbrix tracer SDK (outside ad service): the promotion dialog's images and colours.
package com.igaworks.adbrixtracersdk.model;

public class Theme {
	private String circlePlayBtn, closeBtn, missionCheckOff, missionCheckOn, playBtnAreaBG, selectedAppArrow,
			slideLeftBtn, slideRightBtn, squarePlayBtn, stepArrow;
	private String firstUnitBGColorForOneStep = "#2a3550", secondUnitBGColorForOneStep = "#3a4870",
			rewardUnitBGColorForOneStep = "#dc1f38";

	public String getCirclePlayBtn() { return circlePlayBtn; }
	public String getCloseBtn() { return closeBtn; }
	public String getMissionCheckOff() { return missionCheckOff; }
	public String getMissionCheckOn() { return missionCheckOn; }
	public String getPlayBtnAreaBG() { return playBtnAreaBG; }
	public String getSelectedAppArrow() { return selectedAppArrow; }
	public String getSlideLeftBtn() { return slideLeftBtn; }
	public String getSlideRightBtn() { return slideRightBtn; }
	public String getSquarePlayBtn() { return squarePlayBtn; }
	public String getStepArrow() { return stepArrow; }
	public String getFirstUnitBGColorForOneStep() { return firstUnitBGColorForOneStep; }
	public String getSecondUnitBGColorForOneStep() { return secondUnitBGColorForOneStep; }
	public String getRewardUnitBGColorForOneStep() { return rewardUnitBGColorForOneStep; }
}
