/*
 * Declares the store-specific values and URLs that ServiceRegistry delegates to. ServiceRegistry
 * holds one implementation, chosen by a numeric service type, and wraps most calls with error
 * handling.
 */
package com.norratro.config;

import android.content.Context;
import android.content.Intent;

public interface ServiceInfo {
    
    /**
     * Returned through ServiceRegistry.getServiceId and placed into the push intent action name.
     */
    public int getServiceId();
    
    public Intent getLaunchIntent( String str );
    
    public String getShareUrl( Context c,String str );
    
    public String getTicketAddPostData( Intent i, String str );
    
    public String getFindMoreGameUrl( String str1, String str2 );
    
    public String getMarketSearchBase();
    
    public String getCommonAppDir( String str );
    
    /*!
     * @return sender id
     */
    public String getC2dmSenderId();
    
    public boolean isJacket();
    public boolean isPaypal();
    public String getMarketName();
    /**
     * ServiceRegistry accepts a null return here and passes it on.
     */
    public String[] getOldCookieUrls();
    public String getAddDefaultQuery();
    public String getServerAddress();
    public String getLoginUrl();
    public String getAccountUrl();
    public String getTicketDataDirectory();
    public String getFindMoreGamePackage();
    public String getScheme();
    public boolean isRoTrial();
    public String getNotificationSettingUrl();
    public String getContinuationRegisterUrl();
    public String getContinuationAcceptUrl();
}
