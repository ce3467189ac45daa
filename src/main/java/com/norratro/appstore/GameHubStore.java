/*
 * Adapts GoogleStore for the gamehub market. The share link and market search base point at a
 * gamehub page that takes an app id. It reports PayPal rather than jacket support and tags default
 * queries with its own ticket_type, while inheriting GoogleStore's posting and launch logic.
 */
package com.norratro.appstore;

import android.content.Context;

public class GameHubStore extends GoogleStore {

    @Override
    public int getServiceId() {
        return 5;
    }

    @Override
    public String getShareUrl(Context context, String appName){
        return "http://platform-two.example/gamehub/index.html?id=" + appName;
    }

    @Override
    public String getFindMoreGameUrl(String packageName, String appName) {
    	// Ignores both arguments and always returns the same index page.
    	return "http://platform-two.example/gamehub/index.html";
    }

    @Override
    public String getMarketSearchBase(){
    	return "http://platform-two.example/gamehub/index.html?id=";
    }

    /**
     * c2dmでのsenderID
     *
     * c2dm for sender ID
     */
    public String getC2dmSenderId() {
        return "";
    }

    /**
     * Reverses both GoogleStore flags: jacket off, PayPal on.
     */
    public boolean isJacket() {
        return false;
    }

    public boolean isPaypal() {
        return true;
    }

    public String getMarketName() {
        return "gamehub";
    }

    public String getAddDefaultQuery() {
		return "ticket_type=samsung";
	}

    @Override
    public String getTicketDataDirectory() {
        return "gs";
    }

    @Override
    public String getFindMoreGamePackage() {
        return "com.norratro.gamecentergs com.norratro.gamecenteram.GGeeGamecenter";
    }

    @Override
    public String getScheme() {
        return "ggee-ticket-gs";
    }
}
