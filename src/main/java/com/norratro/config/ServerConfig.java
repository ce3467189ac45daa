package com.norratro.config;

/**
 * Hosts, ports and fixed addresses of one server region. RegionUrlResolver builds every URL from
 * the region chosen at start.
 */
public interface ServerConfig {
	/**
	 * Each port getter takes a connection type, so one region can use a different port per type.
	 */
	public int getConnectionType();
	public int getHttpPort(int type);
	public int getHttpsPort(int type);
	public String getGatewayHost();
	public String getSessionHost();
	public String getPushHost();
	public String getStoreHost();
	public String getJacketHost();
	public String getApiHost();
	public String getSupportEmail();
	public String getPaymentErrorUrl();
	public String getSocialGameHost();
	public String getRegionCode();
	public String getAvatarPackage();
	public String getAvatarPlatformAppId();
}
