/*
 * Implements the main ticket store. Launch intents open the registered scheme's launch path for a
 * client id. Ticket post data is built from a URL's session value plus either a VIEW intent's
 * query or the URL's email and member-code values. Login, account and old-cookie URLs are built
 * from region and registry addresses. AmazonStore and GameHubStore reuse this logic.
 */
package com.norratro.appstore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.service.UrlParams;

public class GoogleStore extends BaseStore {

    @Override
    public int getServiceId() {
        return 2;
    }

    @Override
    public Intent getLaunchIntent(String clientID) {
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
 		// A session id, when present, always leads the post data.
 		String lsik = params.getParam("lsik", params.getDefaultValue());
 		if(lsik.length() > 0){
 			data = "sessionId=" + lsik;
 		}
	 	// A VIEW intent must carry data, since getData() is used without a null check. The email
	 	// and member_code URL parameters are read only on the other branch.
	 	if(Intent.ACTION_VIEW.equals(intent.getAction())){	//0:URI指定
	 		String query = intent.getData().getQuery();
	 		// With session "s1" and query "id=a&p=b&x=1", the result is
	 		// "sessionId=s1&email=a&password=b&x=1"; a null query adds nothing.
	 		if(query != null){
	 			// Only the parameter names "id" and "p" are renamed: "id=a&p=b" becomes
	 			// "email=a&password=b".
	 			String idData = query.replaceAll("(^|&)id=", "$1email=").replaceAll("(^|&)p=", "$1password=");		// idとpをparseさせるための閾値
	 			// Each append adds "&" only when data already holds a field, so no leading
	 			// separator appears.
	 			if(data.length() > 0){ data += "&"; };
	 			data += idData;
	 		}
	 	} else {
	 		String email = params.getParam("email", "COOKIE_KEY_00000");
	 		String member_code = params.getParam("member_code", "COOKIE_KEY_00000");
	 		if(email.length() > 0){
	 			if(data.length() > 0){ data += "&"; };
	 			data += ("email=" + email);				//サーバー側でemailとして解析させる為閾値
	 		}
	 		if(member_code.length() > 0){
	 			if(data.length() > 0){ data += "&"; };
	 			data += ("member_code=" + member_code);	//サーバー側でmember_codeそのままとして解析させる為閾値
	 		}
	 	}
        return data;
    }
    
    public String getFindMoreGameUrl(String packageName, String appName) {
    	return "http://platform-two.example/global/view/top/index.html";
    }

    /**
     * c2dmでのsenderID
     *
     * c2dm for sender ID
     */
    public String getC2dmSenderId() {
        return "YOUR_SENDER_ID_GLOBAL";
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

    public String[] getOldCookieUrls() {
        String urls[] = new String[1];
        // Uses the old market URL, whereas getServerAddress() uses the current one with the same
        // path.
        urls[0] = RegionUrlResolver.getInstance().getOldMarketUrl(2) + "app/gs/1.0.0/";
        return urls;
    }
    
    public String getAddDefaultQuery() {
		return "ticket_type=am";
	}

    public String getServerAddress() {
        return RegionUrlResolver.getInstance().getMarketUrl(2) + "app/gs/1.0.0/";
    }

    public String getLoginUrl() {
        // Built from the registry's server address, not from this class's getServerAddress().
        return ServiceRegistry.getInstance().getServerAddress() + "view/ticket/signIn.html";
    };

    public String getAccountUrl() {
        return ServiceRegistry.getInstance().getServerAddress() + "view/ticket/accountTop.html";
    }

    public String getTicketDataDirectory() {
        return "gg";
    }

    public String getFindMoreGamePackage() {
        return "com.norratro.gamecenterglobal com.norratro.gamecenterglobal.GGeeGamecenter";
    }

    public String getScheme() {
        return "ggee-ticket-gg";
    }

    public boolean isRoTrial() {
        return true;
    }
}
