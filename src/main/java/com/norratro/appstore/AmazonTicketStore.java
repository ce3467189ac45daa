/*
 * Gives TicketLoaderStore the same Amazon store links, market name and empty push sender id as
 * AmazonStore, but on the ticket-loader base. As a result, ticket post data carries at most a
 * session id or an email.
 */
package com.norratro.appstore;

import android.content.Context;

/*
 * Amazon用
 */
public class AmazonTicketStore extends TicketLoaderStore {

    public int getServiceId() {
        return 11;
    }

    @Override
    public String getShareUrl(Context context, String appName){
        return "http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
    }

    @Override
    public String getFindMoreGameUrl(String packageName, String appName) {
    	return "http://www.amazon.com/gp/mas/dl/android?p=" + packageName + "&showAll=1";
    }

    public String getMarketSearchBase(){
    	return "http://www.amazon.com/gp/mas/dl/android?p=";
    }

    public String getC2dmSenderId() {
        // Returns empty text rather than null, so this value is always a non-null string.
        return "";
    }

    public String getMarketName() {
        return "Amazon Appstore";
    }

    public String getTicketDataDirectory() {
        return "ja";
    }

    public String getFindMoreGamePackage() {
        return "com.norratro.gamecenteramazon com.norratro.gamecenteramazon.GGeeGamecenter";
    }

    public String getScheme() {
        return "ggee-ticket-ja";
    }
}
