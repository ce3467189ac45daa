/*
 * Extends KoreaStore with service id 14, a server address built from the region market URL, and
 * its own ticket directory and scheme.
 */
package com.norratro.appstore;

import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;

public class KakaoStore extends KoreaStore {

    @Override
    public int getServiceId() {
        return 14;
    }

    @Override
    public String getServerAddress() {
        return RegionUrlResolver.getInstance().getMarketUrl(2) + "app/am/1.0.0/";
    }

    @Override
    public String getLoginUrl() {
        // Unlike AccountStore, the URL ends with the app id alone, with no service id or trailing
        // slash.
        return getServerAddress() + "api/kakao/register/" + ServiceRegistry.getInstance().getAppId();
    }

    @Override
    public String getTicketDataDirectory() {
        return "kk";
    }

    @Override
    public String getScheme() {
        return "ggee-ticket-kk";
    }
}
