/*
 * Adapts TicketLoaderStore for the Korean market. It changes the service id to 10, points
 * find-more at a market search, and uses its own push sender id, ticket directory and scheme. It
 * reports old cookies at the registry's current server address.
 */
package com.norratro.appstore;

import com.norratro.config.ServiceRegistry;

public class KoreaStore extends TicketLoaderStore {

    @Override
    public int getServiceId() {
        return 10;
    }

    @Override
    public String getFindMoreGameUrl(String packageName, String appName) {
    	return "market://search?q=Sample+Studio%2C+inc.&c=apps";
    }

    @Override
    public String getC2dmSenderId() {
        return "YOUR_SENDER_ID_KOREA";
    }
    
    @Override
    public String[] getOldCookieUrls(){
    	String urls[] = new String[1];
    	// Read at call time, so the result follows whatever server address the registry returns
    	// then.
    	urls[0] = ServiceRegistry.getInstance().getServerAddress();
		return urls;
    }

    @Override
    public String getTicketDataDirectory() {
        return "kg";
    }

    @Override
    public String getFindMoreGamePackage() {
        return "com.norratro.gamecenterkr com.norratro.gamecenteram.GGeeGamecenter";
    }

    @Override
    public String getScheme() {
        return "ggee-ticket-kg";
    }
}
