// Stand-in for the adbrix tracer SDK (outside ad service): the legacy tracer's request settings.
package com.igaworks.adbrixtracersdk.cores;

public class ATParameter {
	private String appKey, vendor, hashKey, activity, activityId;
	private boolean security_enable, test_server_enable;
	private int completeId;

	public void setAppkey(String appKey) { this.appKey = appKey; }
	public String getAppKey() { return appKey; }
	public void setVendor(String vendor) { this.vendor = vendor; }
	public String getVendor() { return vendor; }
	public void setHashKey(String hashKey) { this.hashKey = hashKey; }
	public String getHashKey() { return hashKey; }
	public void setSecurity_enable(boolean b) { security_enable = b; }
	public boolean isSecurity_enable() { return security_enable; }
	public void setTest_server_enable(boolean b) { test_server_enable = b; }
	public boolean isTest_server_enable() { return test_server_enable; }
	public void setActivity(String activity) { this.activity = activity; }
	public void setActivityId(String activityId) { this.activityId = activityId; }
	public String getActivityId() { return activityId; }
	public void setCompleteId(int completeId) { this.completeId = completeId; }
}
