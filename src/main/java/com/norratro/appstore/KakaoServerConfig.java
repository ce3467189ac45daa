/*
 * Returns fixed connection settings for the "kr_kakao" region: ports 80 and 443 for any type, one
 * host shared by session, push and social game, its own store, jacket and API hosts, and empty
 * avatar values. FallbackServerConfig inherits all of these unchanged.
 */
package com.norratro.appstore;

import com.norratro.config.ServerConfig;

public class KakaoServerConfig implements ServerConfig {
	public int getConnectionType() {
		return 0;
	}
	/**
	 * The type argument is ignored; this always returns 80.
	 */
	public int getHttpPort(int type) {
		return 80;
	}
	public int getHttpsPort(int type) {
		return 443;
	}
	public String getGatewayHost() {
		return "ap.portal-one.example";
	}
	public String getSessionHost() {
		return "a-ap.platform-two.example";
	}
	public String getPushHost() {
		return "a-ap.platform-two.example";
	}
	public String getStoreHost() {
		return "a-store.platform-two.example";
	}
	public String getJacketHost() {
		return "a-jacket.platform-two.example";
	}
	public String getApiHost() {
		return "a-api.platform-two.example";
	}
	public String getSupportEmail() {
		return "gb_sys@platform-two-kr.example";
	}
	public String getPaymentErrorUrl() {
		return "http://platform-two.example/google-iab/1/paymenterror.html";
	}
	public String getSocialGameHost() {
        return "a-ap.platform-two.example";
	}
	public String getRegionCode() {
		return "kr_kakao";
	}
	public String getAvatarPackage() {
		return "";
	}
	public String getAvatarPlatformAppId() {
		return "";
	}

}
