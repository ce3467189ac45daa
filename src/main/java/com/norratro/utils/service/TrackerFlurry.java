/*
 * Forwards tracking calls to the Flurry agent once a session has started, which needs a context, a
 * root tag and a non-empty session key. Each event or page view builds a fresh attribute map and
 * calls AttributePersistence.applyAttributes with this tracker while the map exists, so
 * _setAttribute calls made then land in it. The map is sent under a "/v2/<root tag>/" name and
 * then dropped. Page views are timed events, and the previous one is ended before the next page or
 * at session stop.
 */
package com.norratro.utils.service;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;

import java.util.HashMap;

final class TrackerFlurry implements noProguardInterface, TrackerApi {

 private static final String GLOBAL_EVENT_PREFIX = "/v2/global/";
 private static final String PAGE_EVENT_PREFIX = "page/";
 private static final String ATTR_VALUE = "value";
 private static final String ATTR_REVENUE_COIN = "coin";
 private static final String ATTR_REVENUE_ITEM = "item";
 private static final String TrackingKey = "";
 private static final int MAX_ATTR = 10;

    private String   mSessionKey = "";
    private Context  mContext    = null;
    private boolean  mIsValid    = false;
    private String   mRootTag    = null;
    private String   mPageName   = null;
   
    /**
     * Non-null only while _trackEvent or trackPageView is building an event.
     */
    private HashMap<String,String> mAttr = null;

    private void _setAttribute(boolean isGlobal, int index, String key, String value) {
        try {
            if (mIsValid) {
                Logger.logDebug("setAttribute("+isGlobal+","+index+","+key+","+value+")");
                String _key = isGlobal ? key : "user/" + key;
                // A key is added or replaced only while the map holds fewer than nine entries;
                // outside an event mAttr is null, this throws and the catch logs it.
                if (mAttr.size() < 9)
                    mAttr.put(_key, value);
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    private void _trackEvent(String eventName, String attrName, String attrValue) {
        try {
            if (mIsValid) {
                Logger.logDebug("trackEvent("+eventName+","+attrName+","+attrValue+")");
                
                // A fresh map per event keeps attributes from carrying over; the optional value
                // attribute goes in first and counts toward the nine-entry limit.
                mAttr = new HashMap<String,String>();
                
                if (attrName != null && attrValue != null)
                    mAttr.put(attrName, attrValue);
                AttributePersistence.applyAttributes(this);
                // Root tag "game" and event "launch" give the name "/v2/game/launch".
                FlurryAgent.logEvent("/v2/" + mRootTag + "/" + eventName, mAttr);
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        mAttr = null;
    }

    private void quitPageView() {
        try {
            if (mIsValid && mPageName != null) {
                Logger.logDebug("quitPageView("+mPageName+")");
                // Ends the timed event that trackPageView opened under the same name.
                FlurryAgent.endTimedEvent("/v2/" + mRootTag + "/" + PAGE_EVENT_PREFIX + mPageName);                
            }           
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }
        
    private void setupSession() {
        try {
            Logger.logDebug("setupSession() Key="+mSessionKey);
            if (mIsValid) {
                stopSession();
            }
            // Until context, root tag and a non-empty key are all set, mIsValid stays false and
            // every tracking call sends nothing.
            if (mContext != null && mRootTag != null && !mSessionKey.equals("")) {
                FlurryAgent.setReportLocation(false);
                FlurryAgent.setLogEnabled(false);
                FlurryAgent.onStartSession(mContext, mSessionKey); 
                mIsValid = true;
                Logger.logDebug(".. setupSession() success");
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        mPageName = null;        
    }
    
    @Override
    public void dispatch() {
        try {
            if (mIsValid) {
                Logger.logDebug("dispatch()");
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }
    
    @Override
    public void setAttributeInt(boolean isGlobal, int index, String key, AttributeType type, int value) {   
        _setAttribute(isGlobal, index, key, type.format(value));
    }
    
    @Override
    public void setAttributeString(boolean isGlobal, int index, String key, String value) {
        _setAttribute(isGlobal, index, key, value);
    }
    
    @Override
    public void setContext(Context context) {
        if (!mIsValid) {
            mContext = context;
            setupSession();
        }
    }

    public void setKey(String key, String rootTag) {
        // Restarts only when no session runs or the key changed; rootTag is not stored here.
        if (!mIsValid || !mSessionKey.equals(key)) {
            mSessionKey = key;
            setupSession();
        }
    }
    
    @Override
    public void setRootTag(String tag) {
        // With no session mRootTag may be null, and the short-circuit skips equals; with a running
        // session the tag is only stored and used by later event names.
        if (!mIsValid || !mRootTag.equals(tag)) {
            mRootTag = tag;
            if (!mIsValid)
                setupSession();
        } 
    }
    
    @Override
    public void stopSession() {
        try {
            if (mIsValid) {
                Logger.logDebug("stopSession()");
                quitPageView();

                FlurryAgent.onEndSession(mContext);                
            }       
        } catch (Throwable e) {
            Logger.logException(e);
        }
        // Set outside the try so the session counts as stopped even if ending it failed.
        mIsValid = false;
        mPageName = null;
    }
    
    @Override
    public void trackEvent(String name) {
        _trackEvent(name, null, null);
    }
    
    public void trackEventWithInt(String name, AttributeType type, int value) {
        _trackEvent(name, ATTR_VALUE, type.format(value));
    }
    
    @Override
    public void trackEventWithString(String name, String value) {
        _trackEvent(name, ATTR_VALUE, value);
    }
    
    @Override
    public void trackPageView(String pageName){
        quitPageView();       
        try {
            if (mIsValid) {
                Logger.logDebug("trackPageView("+pageName+")");
                mAttr = new HashMap<String,String>();
                AttributePersistence.applyAttributes(this);
                // The true flag starts a timed event that quitPageView ends on the next page view
                // or at stopSession; page "shop" under root "game" is "/v2/game/page/shop".
                FlurryAgent.logEvent("/v2/" + mRootTag + "/" + PAGE_EVENT_PREFIX + pageName, mAttr, true);
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        mPageName = pageName;
        mAttr = null;
    }

    @Override
    public void trackPurchaseCoin(String pageName, int amount, String unit) {
        // Only the amount is sent, under the coin attribute; pageName and unit are not used.
        _trackEvent("purchase_coin", ATTR_REVENUE_COIN, Integer.toString(amount));        
    }
    
    @Override
    public void trackPurchaseItem(String pageName, String itemName, int price, int amount, String unit) {
        // Only the price is sent, under the item attribute.
        _trackEvent("purchase_item", ATTR_REVENUE_ITEM,  Integer.toString(price));
    }
}
