/*
 * Serves as the fallback store. It launches through the gmogame scheme, gives a share page by app
 * name, and reports jacket support without PayPal. Otherwise it logs "not support" and returns
 * empty text, false or null. GameBoxStore and GooglePlayStore extend it and override only a few of
 * these.
 */
package com.norratro.appstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratro.utils.android.Logger;

public class DefaultStore extends BaseStore {

    public int getServiceId() {
        return 0;
    }

    /**
     * Builds a MAIN intent on the ticket URI. A non-empty appName is appended unencoded as the id
     * query and also stored in the "appid" extra, so "abc" adds "?id=abc". A null or empty name
     * gives the bare URI and no extra.
     */
    public Intent getLaunchIntent(String appName) {
        String action = Intent.ACTION_MAIN;
        // The scheme is written out here rather than read from getScheme(), so a subclass
        // overriding getScheme() does not change this URI.
        String uri = "gmogame://ticket";

        if(appName != null && appName.length() != 0) {
            uri = uri + "?id=" + appName;
        }

        Intent intent = new Intent(action, Uri.parse(uri));
        if(appName != null && appName.length() != 0) {
            intent.putExtra("appid", appName);
        }

        return intent;
    }

    public String getShareUrl(Context context, String appName){
        return "http://portal-one.example/app/" + appName + "/";
    }

    /**
     * Returns null rather than empty text, as getOldCookieUrls also does, so callers of these two
     * get null instead of a string.
     */
    public String getTicketAddPostData(Intent intent, String url) {
    	Logger.logErrorMessage("******************* not support *****************");
    	return null;
    }

    public String getFindMoreGameUrl(String packageName, String appName) {
        Logger.logErrorMessage("******************* not support *****************");
        return "";
    }

    public String getC2dmSenderId() {
        return "";
    }

    public boolean isJacket() {
        return true;
    }

    public boolean isPaypal() {
        return false;
    }

    public String getMarketName() {
        Logger.logErrorMessage("******************* not support *****************");
        return "";
    }
    
    public String[] getOldCookieUrls(){
    	Logger.logErrorMessage("******************* not support *****************");
    	return null;
    }

    public String getServerAddress() {
        Logger.logErrorMessage("******************* not support *****************");
        return "";
    }

    public String getLoginUrl() {
        Logger.logErrorMessage("******************* not support *****************");
        return "";
    }

    public String getAccountUrl() {
        Logger.logErrorMessage("******************* not support *****************");
        return "";
    }

    public String getTicketDataDirectory() {
        Logger.logErrorMessage("******************* not support *****************");
        return "";
    }

    public String getFindMoreGamePackage() {
        Logger.logErrorMessage("******************* not support *****************");
        return "";
    }

    public String getScheme() {
        return "gmogame";
    }
    
	public boolean isRoTrial() {
        Logger.logErrorMessage("******************* not support *****************");
		return false;
	}

}
