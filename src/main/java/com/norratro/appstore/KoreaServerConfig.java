/*
 * Returns fixed connection settings for the "kr" region: ports 80 and 443 for any type, one host
 * shared by session and push, separate store, jacket and API hosts, and empty avatar values.
 */
package com.norratro.appstore;

import com.norratro.config.ServerConfig;

public class KoreaServerConfig implements ServerConfig {
	public int getConnectionType() {
		return 0;
	}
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
		return "k-ap.platform-two.example";
	}
	public String getPushHost() {
		return "k-ap.platform-two.example";
	}
	public String getStoreHost() {
		return "k-store.platform-two.example";
	}
	public String getJacketHost() {
		return "k-jacket.platform-two.example";
	}
	public String getApiHost() {
		return "k-api.platform-two.example";
	}
	public String getSupportEmail() {
		return "contact-gb@platform-two.example";
	}
	public String getPaymentErrorUrl() {
		return "http://platform-two.example/google-iab/1/paymenterror.html";
	}
	/**
	 * Gives the marker "not_support" instead of a host, as the global config does.
	 */
	public String getSocialGameHost() {
        return  "not_support";
	}
	public String getRegionCode() {
		return "kr";
	}
	public String getAvatarPackage() {
		return "";
	}
	public String getAvatarPlatformAppId() {
		return "";
	}

}
