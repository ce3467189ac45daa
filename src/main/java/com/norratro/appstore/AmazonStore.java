/*
 * Adapts GoogleStore for an Amazon Appstore build. The share, find-more and market-search links
 * point at the Amazon store page keyed by package name. Ticket posting, launch intents, login and
 * cookie URLs are inherited unchanged from GoogleStore.
 */
package com.norratro.appstore;

import android.content.Context;

public class AmazonStore extends GoogleStore {

    @Override
    public int getServiceId() {
        return 3;
    }

    @Override
    public String getShareUrl(Context context, String appName){
        // Ignores appName; the link is keyed only by this app's own package name.
        return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
    }

    @Override
    public String getFindMoreGameUrl(String packageName, String appName) {
    	return "http://www.amazon.com/gp/mas/dl/android?p=" + packageName + "&showAll=1";
    }

    @Override
    public String getMarketSearchBase(){
    	return "http://www.amazon.com/gp/mas/dl/android?p=";
    }

    @Override
    public String getC2dmSenderId() {
        return "";
    }

    @Override
    public String getMarketName() {
        return "Amazon Appstore";
    }

    @Override
    public String getTicketDataDirectory() {
        return "ga";
    }

    @Override
    public String getFindMoreGamePackage() {
        return "com.norratro.gamecenteramazon com.norratro.gamecenteramazon.GGeeGamecenter";
    }

    @Override
    public String getScheme() {
        return "ggee-ticket-ga";
    }
}
