/*
 * Sends tracking calls to the Google Analytics default tracker once a session exists, which needs
 * a context, a root tag and a non-empty tracking id. The id comes from setKey or from the string
 * resource named ggee_ga_id. Attribute calls store pairs in a CustomDimensions object. Each hit
 * first runs start on it, which applies persisted attributes and writes the pairs onto the
 * tracker, then sends the hit and resets the pairs. If the analytics classes are missing at
 * runtime, the session never becomes valid and nothing is sent.
 */
package com.norratro.utils.service;

import android.content.Context;

import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

final class TrackerGA implements noProguardInterface, TrackerApi {
   
 private static final String PAGE_EVENT_PREFIX = "page/";
 private static final String TrackingUA = "";

    private String   mSessionKey = "";
    private Context  mContext    = null;
    private boolean  mIsValid    = false;
    private String   mRootTag    = null;
    private String   mPageName   = null;   
    /**
     * Shared by all hits and cleared after each send, so dimensions have to be set again before
     * the next hit.
     */
    private CustomDimensions mAttr = new CustomDimensions(this);
    private GoogleAnalytics mGa = null;
    
    private void _setAttribute(boolean isGlobal, int index, String key, String value) {
        try {
            if (mIsValid) {
                Logger.logDebug("setAttribute("+isGlobal+","+index+","+key+","+value+")");
                // CustomDimensions maps global and user indices and drops out-of-range ones.
                mAttr.setDimension(isGlobal, index, key, value);
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    private void _trackEvent(String eventName, String attrValue) {
        try {
            if (mIsValid) {
                Logger.logDebug("trackEvent("+eventName+","+attrValue+")");
                Tracker tracker = mGa.getDefaultTracker();               
                // For root "game" and event "launch", dimensions are applied with page key
                // "launch/", then an event goes out with category "/v2/game", action "launch",
                // label attrValue and value 0.
                mAttr.start("/v2/" + mRootTag, eventName+"/", this, tracker);
                tracker.send(MapBuilder.createEvent("/v2/" + mRootTag, eventName, attrValue, new Long(0)).build());
                // Clears the screen name on the shared tracker after the event, so a name left by
                // trackPageView does not stay on later hits.
                tracker.set(Fields.SCREEN_NAME, null);
                mAttr.reset();                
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
           if (!mIsValid) {
                if (mContext != null && mRootTag != null && !mSessionKey.equals("")) {
                    mGa = GoogleAnalytics.getInstance(mContext);
                    mGa.setDefaultTracker(mGa.getTracker(mSessionKey));
                    mIsValid = true;
                    Logger.logDebug(".. setupSession() success");
                }
            }
        } catch (NoClassDefFoundError e) {
            //ignored if not exists.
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
                // Pushes queued hits now instead of waiting for the library's own dispatch.
                GAServiceManager.getInstance().dispatchLocalHits();                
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
            try {
                // A key already given through setKey wins over the resource; a missing resource
                // gives id 0 and leaves the key empty, so setup waits for setKey.
                if (mSessionKey.equals("")) {
                	int id = context.getResources().getIdentifier("ggee_ga_id", "string", context.getPackageName());
                    if (id != 0)
                        mSessionKey = context.getString(id);
                }
            } catch (Exception e) {
                Logger.logErrorException("resource error", e);            	
            }
            try {
                mContext = context;
                // setupSession binds the default tracker to the key once the session becomes valid.
                setupSession();
            } catch (NoClassDefFoundError e) {
                //ignored if not exists.
            }
        }
    }

    public void setKey(String key, String rootTag) {
        if (!mIsValid || !mSessionKey.equals(key)) {
            mSessionKey = key;
            setupSession();
        }
    }
    
    @Override
    public void setRootTag(String tag) {
        // With no session mRootTag may be null, and the short-circuit skips equals; a running
        // session only stores the new tag.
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
                //Nothing to do
            }       
        } catch (Throwable e) {
            Logger.logException(e);
        }
        // Nothing is sent to the library on stop; the next setupSession fetches the instance and
        // default tracker again.
        mIsValid = false;
        mPageName = null;
    }
    
    @Override
    public void trackEvent(String name) {
        _trackEvent(name, null);
    }
    
    public void trackEventWithInt(String name, AttributeType type, int value) {
        _trackEvent(name, type.format(value));
    }
    
    @Override
    public void trackEventWithString(String name, String value) {
        _trackEvent(name, value);
    }
    
    @Override
    public void trackPageView(String pageName){
        try {
            if (mIsValid) {
                Logger.logDebug("trackPageView("+pageName+") src="+mPageName);
                Tracker tracker = mGa.getDefaultTracker();
                mAttr.start("/v2/" + mRootTag, PAGE_EVENT_PREFIX + pageName + "/", this, tracker);
                // The screen name has no "page/" prefix, while the dimension page key does: page
                // "shop" under "game" gives screen "/v2/game/shop".
                tracker.set(Fields.SCREEN_NAME, "/v2/" + mRootTag + "/" + pageName);
                tracker.send(MapBuilder.createAppView().build());
                mAttr.reset();
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        // Kept even with no session; here it only feeds the debug log of the next page view.
        mPageName = pageName;
    }

    @Override
    public void trackPurchaseCoin(String pageName, int amount, String unit) {
        _trackEvent("purchase_coin", Integer.toString(amount));        
    }
    
    @Override
    public void trackPurchaseItem(String pageName, String itemName, int price, int amount, String unit) {
        try {
            if (mIsValid) {
                Logger.logDebug("trackPurchaseItem("+pageName+","+itemName+","+price+","+amount+","+unit+")");
                Tracker tracker = mGa.getDefaultTracker();
                String category = "/v2/" + mRootTag;
                String sku = unit;
                mAttr.start(null, null, this, tracker);
                // Dimensions were applied with a null page key; unit is passed as both transaction
                // id and SKU, price becomes a double, quantity is fixed at 1 and the currency code
                // is empty.
                tracker.send(MapBuilder.createItem(sku, itemName, sku, category, (double) price, 1L, "").build());
                mAttr.reset();                
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        // Runs even with no session; _trackEvent checks mIsValid itself and adds a purchase_item
        // event carrying the price.
        _trackEvent("purchase_item", Integer.toString(price));
    }
}
