/*
 * Extends AccountStore for browser distribution. The service id changes to 18, which flows into
 * the inherited login URL. The market search base becomes a download-page URL built from the app
 * id and the service id.
 */
package com.norratro.appstore;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.service.ServiceParams;

/*
 * Browser用
 */
public class BrowserStore extends AccountStore {

    @Override
    public int getServiceId() {
        return 18;
    }

    @Override
    public String getMarketSearchBase(){
        String baseurl = "";
        if(ServiceParams.isChannelMatch()) {
            baseurl = "https://stg-a.platform-two.example/jacket/1.0.0/rest/page/download/";
        } else {
            baseurl = "https://stg-a.platform-two.example/jacket/1.0.0/rest/page/download/";
        }
        // Example: app id "app1" makes the result end in "download/app1/18?id=".
        baseurl += ServiceRegistry.getInstance().getAppId();
        baseurl += "/";
        baseurl += getServiceId();
        return baseurl + "?id=";
    }

    @Override
    public String getMarketName() {
        return "Browser";
    }

    @Override
    public String getTicketDataDirectory() {
        return "an";
    }

    @Override
    public String getScheme() {
        return "ggee-ticket-an";
    }
}
