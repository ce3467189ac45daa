/*
 * Extends DefaultStore with service id 2, a Play share link keyed by this app's package, a fixed
 * find-more page and a region-derived server address. Other calls keep DefaultStore's fallbacks,
 * including its "not support" logging.
 */
package com.norratro.appstore;

import android.content.Context;

import com.norratro.config.RegionUrlResolver;

public class GooglePlayStore extends DefaultStore {

    @Override
    public int getServiceId() {
        return 2;
    }
    
    public String getShareUrl(Context context, String appName){
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public String getFindMoreGameUrl(String packageName, String appName) {
    	return "http://platform-two.example/global/view/top/index.html";
    }

    public String getServerAddress() {
        return RegionUrlResolver.getInstance().getMarketUrl(2) + "app/1.0.0/api";
    }
}
