/*
 * Implements the ticket-loader store that KoreaStore, AmazonTicketStore and PlainTicketStore build
 * on. Launch intents use the registered scheme. Ticket post data carries either a session id or an
 * email taken from a URL. Login, account and cookie URLs come from region and registry addresses.
 */
package com.norratro.appstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.service.UrlParams;

public class TicketLoaderStore extends BaseStore {

    @Override
    public int getServiceId() {
        return 1;
    }

    @Override
    public Intent getLaunchIntent(String clientID) {
        // Calling setFlags before adding CLEAR_TOP leaves exactly NEW_TASK and CLEAR_TOP set.
        Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(ServiceRegistry.getInstance().getScheme() + "://launch/" + clientID + "/"));	//0:URI指定
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
    }

    public String getShareUrl(Context context, String appName){
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public String getTicketAddPostData(Intent intent, String url) {
    	String data = "";
 		UrlParams params = new UrlParams(url);
 		String lsik = params.getParam("lsik", params.getDefaultValue());
 		String email = params.getParam("email", "COOKIE_KEY_00000");
 		// Only one field is sent: a session id wins, and email is used only when no session id is
 		// present. A URL carrying session s1 and email e yields "sessionId=s1".
 		if(lsik.length() > 0){
 			data = "sessionId=" + lsik;
 		} else if(email.length() > 0) {
 			data = "email=" + email;				//サーバー側でemailとして解析させる為
 		}
        return data;
    }

    /**
     * Ignores both arguments and returns one fixed install page.
     */
    public String getFindMoreGameUrl(String packageName, String appName) {
    	return "http://ap.portal-one.example/st/am/install/";
    }

    /**
     * c2dmでのsenderID
     *
     * c2dm for sender ID
     */
    public String getC2dmSenderId() {
        return "YOUR_SENDER_ID";
    }

    public boolean isJacket() {
        return true;
    }

    public boolean isPaypal() {
        return false;
    }

    public String getMarketName() {
        return "Google Play";
    }

    /**
     * The old-cookie URL differs from getServerAddress() only in its last path segment.
     */
    public String[] getOldCookieUrls() {
        String urls[] = new String[1];
        urls[0] = RegionUrlResolver.getInstance().getMarketUrl(2) + "app/am/1.0.0/";
        return urls;
    }

    public String getServerAddress() {
        return RegionUrlResolver.getInstance().getMarketUrl(2) + "app/am/1.0.1/";
    }

    /**
     * Uses the registry's server address; AccountStore replaces this with its own
     * getServerAddress().
     */
    public String getLoginUrl() {
        return ServiceRegistry.getInstance().getServerAddress() + "view/ticket/gateway.html";
    };

    public String getAccountUrl() {
        return ServiceRegistry.getInstance().getServerAddress() + "view/ticket/accountTop.html";
    }

    public String getTicketDataDirectory() {
        return "ticketloader";
    }

    public String getFindMoreGamePackage() {
        return "com.norratro.gamecenteram com.norratro.gamecenteram.GGeeGamecenter";
    }

    public String getScheme() {
        return "ggee-ticket";
    }

	public boolean isRoTrial() {
		return false;
	}
}
