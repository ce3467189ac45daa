package com.norratro.utils.service;

import android.content.Context;

/**
 * Common contract for every tracking backend. Implementations swallow their own errors, and calls
 * before a valid session are ignored.
 */
interface TrackerApi {
    
    void setContext(Context context);

    void setRootTag(String rootTag);
    
    void stopSession();

    void dispatch();

    
    /**
     *@param key String
     */
    void setAttributeInt(boolean isGlobal, int id, String key, AttributeType type, int value);
    
    /**
     *@param key String
     */
    void setAttributeString(boolean isGlobal, int id, String key, String name);
    
    /**
     *@param eventID String
     */
    void trackEvent(String eventID);
    
    /**
     *@param name String
     */
    void trackEventWithString(String name, String value);
    
    /**
     *@param pageID String
     */
    void trackPageView(String pageID);
    
    /**
     *@param pageID String
     */
    void trackPurchaseCoin(String pageID, int amount, String unit);
    
    /**
     *@param pageID String
     */
    void trackPurchaseItem(String pageID, String itemID, int price, int amount, String unit);

}
