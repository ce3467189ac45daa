/*
 * Implements TrackerApi by writing each call and its arguments to the debug log. It keeps no state
 * and calls no analytics library.
 */
package com.norratro.utils.service;

import android.content.Context;

import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;

final class TrackerLog implements noProguardInterface, TrackerApi {

    @Override
    public void setContext(Context context) {
        Logger.logDebug("setContext()");
    }

    /**
     * Not part of TrackerApi; it matches the setKey signature of the other trackers.
     */
    public void setKey(String key, String rootTag) {
        Logger.logDebug("setKey("+key+","+rootTag+")");
    }
    
    @Override
    public void setRootTag(String tag) {
        Logger.logDebug("setRootTag("+tag+")");
    }
    
    @Override
    public void dispatch() {
        Logger.logDebug("dispatch()");
    }
    
    @Override
    public void stopSession() {
        Logger.logDebug("stopSession()");
    }
    
    @Override
    public void setAttributeInt(boolean isGlobal, int index, String key, AttributeType type, int value) {   
        // Logs the raw int; the AttributeType is not used to format it.
        Logger.logDebug("setAttributeInt("+isGlobal+","+index+","+key+","+value+")");
    }
    
    @Override
    public void setAttributeString(boolean isGlobal, int index, String key, String value) {
        // The value argument is left out of this log line.
        Logger.logDebug("setAttributeString("+isGlobal+","+index+","+key+")");
    }
    
    @Override
    public void trackEvent(String eventName) {
        Logger.logDebug("trackEvent("+eventName+")");
    }
    
    public void trackEventWithInt(String eventName, AttributeType type, int value) {
        // Logged under the name trackEventInt, not trackEventWithInt.
        Logger.logDebug("trackEventInt("+eventName+","+value+")");
    }
    
    @Override
    public void trackEventWithString(String eventName, String value) {
        Logger.logDebug("trackEventString("+eventName+","+value+")");
    }
    
    @Override
    public void trackPageView(String pageID){
        Logger.logDebug("trackPageView("+pageID+")");
     }

    @Override
    public void trackPurchaseCoin(String pageID, int amount, String unit) {
        Logger.logDebug("trackPurchaseCoin("+pageID+","+amount+","+unit+")");
    }
    
    /**
     * Named amount and quantity here, the third and fourth parameters receive the price and amount
     * passed to TrackerApi.trackPurchaseItem.
     */
    @Override
    public void trackPurchaseItem(String pageID, String itemID, int amount, int quantity, String unit) {
        Logger.logDebug("trackPurchaseItem("+pageID+","+itemID+","+amount+","+quantity+","+unit+")");
    }
}
