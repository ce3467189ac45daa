/*
 * Supplies defaults shared by the concrete stores: a market-details search prefix, empty
 * notification and continuation URLs, no extra default query, and a helper that builds a common
 * app directory path under the runtime base directory.
 */
package com.norratro.appstore;

import com.norratro.config.RegionUrlResolver;
import com.norratro.config.RuntimeConstants;
import com.norratro.config.ServiceInfo;

public abstract class BaseStore implements ServiceInfo {
    
    public String getMarketSearchBase(){
    	return "market://details?id=";
    }
    
    public String getCommonAppDir(String name) {
        String commonDir = RuntimeConstants.ggeeDir;
        commonDir = commonDir + "a" + '/';
        commonDir = commonDir + RegionUrlResolver.getInstance().getRegionString() + '/';
        // Only "avatar" and "rootdir" keep the path; any other name yields "", and a null name
        // throws NullPointerException. With base D and region R, "rootdir" gives D + "a/R/".
        if(name.equals("avatar"))
            commonDir = commonDir + RegionUrlResolver.getInstance().getAvatarPlatformAppId() + '/';
        else if(!name.equals("rootdir"))
            commonDir = "";
        return commonDir;
    }

    public String getAddDefaultQuery(){
    	return "";
    }

    @Override
    public String getNotificationSettingUrl(){
    	return "";
    }

    public String getContinuationRegisterUrl() {
		return "";
	}

	public String getContinuationAcceptUrl() {
		return "";
	}

}
