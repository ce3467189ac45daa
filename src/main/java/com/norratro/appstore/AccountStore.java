/*
 * Builds account-service URLs on top of KoreaStore. The server address is the region resolver's
 * market URL plus a fixed path, and the login, notification-setting and continuation URLs each
 * append a path and the registered app id to it. These methods call getServerAddress() and
 * getServiceId() virtually, so a subclass that overrides either one changes the derived URLs.
 */
package com.norratro.appstore;

import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;

public class AccountStore extends KoreaStore {

    @Override
    public int getServiceId() {
        return 16;
    }

    @Override
    public String getServerAddress() {
        return RegionUrlResolver.getInstance().getMarketUrl(2) + "app/am/1.0.0/";
    }

    @Override
    public String getLoginUrl() {
        // Example: app id "app1" with service id 16 makes the URL end in
        // "api/user/register/app1/16/".
        return getServerAddress() + "api/user/register/" + ServiceRegistry.getInstance().getAppId() + "/" + getServiceId() + "/";
    }

    @Override
    public String getTicketDataDirectory() {
        return "ag";
    }

    @Override
    public String getScheme() {
        return "ggee-ticket-ag";
    }
    
    @Override
    public String getNotificationSettingUrl(){
    	return getServerAddress() + "user/push/notificationSetting/" + ServiceRegistry.getInstance().getAppId();
    }
    
    @Override
    public String getContinuationRegisterUrl(){
    	return getServerAddress() + "user/continuation/register/" + ServiceRegistry.getInstance().getAppId();
    }
    
    public String getContinuationAcceptUrl() {
		return getServerAddress() + "user/continuation/accept/" + ServiceRegistry.getInstance().getAppId();
	}
}
