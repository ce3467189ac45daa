/*
 * Extends DefaultStore and overrides only the service id, share link, find-more link and server
 * address. Other calls keep DefaultStore behaviour, including its "not support" logging.
 */
package com.norratro.appstore;

import android.content.Context;

import com.norratro.config.RegionUrlResolver;

/*
 * GamesBox用
 */
public class GameBoxStore extends DefaultStore {

    @Override
    public int getServiceId() {
        return 4;
    }
    
    public String getShareUrl(Context context, String appName){
        // The share page is keyed by appName, not by the package name.
        return "http://platform-two.example/gamebox/app/" + appName + "/";
    }

    public String getFindMoreGameUrl(String packageName, String appName) {
    	return "http://ap.portal-one.example/st/install/?mkt=3";
    }

    public String getServerAddress() {
        return RegionUrlResolver.getInstance().getMarketUrl(2) + "app/1.0.0/api/";
    }
}
