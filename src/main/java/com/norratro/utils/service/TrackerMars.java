/*
 * Reports launch and purchase events to Tracker2, and is active only when that library's stored
 * preferences hold a non-empty access code. setupSession reads that code through the context given
 * to setContext and, when it is present, marks the session valid. Launch events and coin or item
 * purchases then become Tracker2 calls, with purchases keyed by action keys built from the app id
 * in ServiceRegistry. Attribute, page and string or int event calls are only logged, and two
 * static helpers let other code query the access code without a session.
 */
package com.norratro.utils.service;

import android.content.Context;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;

import jp.privavio.tracking.sp.android.Tracker2;

import org.json.JSONObject;

public final class TrackerMars implements noProguardInterface, TrackerApi {

    private Context  mContext    = null;
    private boolean  mIsValid    = false;
    private String   mPageName   = null;
    private boolean  mMarsUse    = false;

	private static final String PATAM_NAME_ACCESSCODE = "accessCode";
	private static final String PATAM_NAME_UDID       = "udid";
	private static final int ACRTION_KEY_MAX_LENGTH = 30;
	
	/**
	 * Returns a JSON object with accessCode and udid when an access code is stored, otherwise an
	 * empty string; any failure is logged and also yields the empty string.
	 */
	public static String getAppInfo(Context	context) {
		Logger.logDebug("getAppInfo");

		String app_info = "";
		try {
			String accessCode = jp.privavio.tracking.sp.android.util.Prefs.getString2(context, jp.privavio.tracking.sp.android.types.ParamKey.AccessCode);
			
			if( (accessCode != null) && (accessCode.length() > 0) ){
				JSONObject json_obj = new JSONObject();
				String udid = jp.privavio.tracking.sp.android.util.DeviceIds.getDeviceId(context);
				
				json_obj.put( PATAM_NAME_ACCESSCODE, accessCode );
				json_obj.put( PATAM_NAME_UDID, udid );
				
				app_info = json_obj.toString();
			}
			else{
				Logger.logDebug("not MARS");
			}
		} catch (Throwable e) {
			Logger.logErrorMessage( "Get Mars Appinfo fail " );
			Logger.logDebug( e.toString() );
		}
		
		return	app_info;
	}
	
	/**
	 * Same access-code check as getAppInfo, reduced to true or false; failures give false.
	 */
	public static boolean getMarsStatus(Context	context) {
		Logger.logDebug("getMarsStatus");

		boolean	returnValue = false;
		try {
			String accessCode = jp.privavio.tracking.sp.android.util.Prefs.getString2(context, jp.privavio.tracking.sp.android.types.ParamKey.AccessCode);
			
			if( (accessCode != null) && (accessCode.length() > 0) ){
				returnValue = true;
			}
			else{
				Logger.logDebug("not MARS");
			}
		} catch (Throwable e) {
			Logger.logErrorMessage( "Get Mars Status fail " );
			Logger.logDebug( e.toString() );
		}
		
		return	returnValue;
	}

    private void setupSession() {
        try {
            Logger.logDebug("setupSession()");
            if (mIsValid) {
                stopSession();
            }
			
			// Uses mContext, which is still null if setKey or setRootTag triggers setup before
			// setContext; a failure here is caught and leaves the session invalid.
			String accessCode = jp.privavio.tracking.sp.android.util.Prefs.getString2(mContext, jp.privavio.tracking.sp.android.types.ParamKey.AccessCode);

			// No key or root tag is needed; a missing or empty code leaves mIsValid false, so
			// later setContext, setKey or setRootTag calls retry.
			if(  (accessCode != null) && (accessCode.length() > 0) ) {
				mMarsUse = true;
				mIsValid = true;
			}			
        } catch (Throwable e) {
			Logger.logErrorMessage( "Get Mars Setup fail " );
			Logger.logDebug( e.toString() );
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
    }
    
    @Override
    public void setAttributeString(boolean isGlobal, int index, String key, String value) {
    }
    
    @Override
    public void setContext(Context context) {
        if (!mIsValid) {
            mContext = context;
            setupSession();
        }
    }

    /**
     * The key and root tag are ignored; this only retries setup while no session is valid.
     */
    public void setKey(String key, String rootTag) {
        if (!mIsValid) {
            setupSession();
        }
    }
    
    @Override
    public void setRootTag(String tag) {
        if (!mIsValid) {
            setupSession();
        }
    }
    
    @Override
    public void stopSession() {
        try {
            Logger.logDebug("stopSession()");
        } catch (Throwable e) {
            Logger.logException(e);
        }
		// Also clears mMarsUse, so a later setup has to find the access code again.
		mMarsUse = false;
        mIsValid = false;
    }
    
    @Override
    public void trackEvent(String name) {
		try {
		    if (mIsValid) {
                Logger.logDebug("trackEvent("+name+")");
				// Only events named initial or launch reach Tracker2; a null name throws here and
				// is caught and logged.
				if( mMarsUse && (name.equals("initial") || name.equals("launch")) ){
					Tracker2.track(mContext);
				}
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }
    
    public void trackEventWithInt(String name, AttributeType type, int value) {
		try {
		    if (mIsValid) {
                Logger.logDebug("trackEventWithInt()");
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }
    
    @Override
    public void trackEventWithString(String name, String value) {
		try {
		    if (mIsValid) {
                Logger.logDebug("trackEventWithString()");
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }
    
    @Override
    public void trackPageView(String pageName){
        try {
        	if (mIsValid) {
                Logger.logDebug("trackPageView("+pageName+")");
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
        mPageName = pageName;
    }

    @Override
    public void trackPurchaseCoin(String pageName, int amount, String unit) {
        try {
		    if(mIsValid) {
                Logger.logDebug("trackPurchaseCoin("+pageName+","+amount+","+unit+")");
			    // Zero or negative amounts send nothing; the key is app id, "G", then the amount,
			    // so app id A1 and amount 500 give "A1G500".
			    if( mMarsUse && (amount > 0)){
					StringBuilder sb_action_key = new StringBuilder();
					
					sb_action_key.append(ServiceRegistry.getInstance().getAppId());
					sb_action_key.append("G");
					sb_action_key.append(amount);
					
					String	actionKey = sb_action_key.toString();
				
					Logger.logDebug("Action Key:" + actionKey);
				
					Tracker2.trackEvent(mContext, actionKey);
				}
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }
    
    @Override
    public void trackPurchaseItem(String pageName, String itemName, int price, int amount, String unit) {
	try {
		    if( mIsValid ) {
                Logger.logDebug("trackPurchaseItem("+pageName+","+itemName+","+price+","+amount+","+unit+")");
			    if(mMarsUse){
					// The amount is zero-padded to ten digits: app id A1 and amount 3 give
					// "A1I0000000003G", 14 characters.
					String	actionKey = ServiceRegistry.getInstance().getAppId().concat("I").concat(String.format("%010d", amount)).concat("G");
					// The price is appended only if the whole key stays within 30 characters, so
					// price 120 gives "A1I0000000003G120" (17); a longer key is sent without the
					// price.
					if( (actionKey.length() + String.valueOf(price).length()) <= ACRTION_KEY_MAX_LENGTH){
						actionKey = actionKey.concat(String.valueOf(price));
					}
				
					Logger.logDebug("Action Key:" + actionKey);
				
					Tracker2.trackEvent(mContext, actionKey);
				}
            }
         } catch (Throwable e) {
            Logger.logException(e);
        }
    }
}
