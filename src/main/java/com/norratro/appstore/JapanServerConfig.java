/*
 * Returns fixed connection settings for the "jp" region: ports 80 and 443 regardless of type, one
 * host shared by gateway, session and push, a social game host, and a non-empty avatar package and
 * platform app id.
 */
package com.norratro.appstore;

import com.norratro.config.ServerConfig;

public class JapanServerConfig implements ServerConfig {
	public int getConnectionType() {
		return 0;
	}
	/**
	 * The type argument is ignored; every call gets port 80.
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
		return "ap.portal-one.example";
	}
	public String getPushHost() {
		return "ap.portal-one.example";
	}
	public String getStoreHost() {
		return "store.portal-one.example";
	}
	public String getJacketHost() {
		return "jacket.platform-two.example";
	}
	public String getApiHost() {
		return "api.platform-two.example";
	}
	public String getSupportEmail() {
		return "support@platform-two.example";
	}
	public String getPaymentErrorUrl() {
		return "http://platform-two.example/google-iab/1/paymenterror.html";
	}
	public String getSocialGameHost() {
        return "pf.platform-two.example";
	}
	public String getRegionCode() {
		return "jp";
	}
	public String getAvatarPackage() {
		return "com.norratro.avatar";
	}
	/**
	 * This value is paired with getAvatarPackage. The other regions leave both empty.
	 */
	public String getAvatarPlatformAppId() {
		return "1681";
	}

}
