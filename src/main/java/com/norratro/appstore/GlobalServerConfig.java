/*
 * Returns fixed connection settings for the "gg" region: ports 80 and 443 whatever type is passed,
 * one host shared by session and push, separate store, jacket and API hosts, and empty avatar
 * values.
 */
package com.norratro.appstore;

import com.norratro.config.ServerConfig;

public class GlobalServerConfig implements ServerConfig {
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
		return "g-ap.platform-two.example";
	}
	public String getPushHost() {
		return "g-ap.platform-two.example";
	}
	public String getStoreHost() {
		return "g-store.platform-two.example";
	}
	public String getJacketHost() {
		return "g-jacket.platform-two.example";
	}
	public String getApiHost() {
		return "g-api.platform-two.example";
	}
	public String getSupportEmail() {
		return "support-am@platform-two.example";
	}
	public String getPaymentErrorUrl() {
		return "http://platform-two.example/google-iab/1/paymenterror.html";
	}
	/**
	 * Returns the marker "not_support" rather than a host name, so this value cannot be used as a
	 * host.
	 */
	public String getSocialGameHost() {
		return "not_support";
	}
	public String getRegionCode() {
		return "gg";
	}
	public String getAvatarPackage() {
		return "";
	}
	public String getAvatarPlatformAppId() {
		return "";
	}
}
