/*
 * Holds the current user's external number, app user number and start URL in one shared instance,
 * filled by setLocalUser and by KakaoLoginHelper.login.
 */
package com.norratro.kakao.auth;

public class KakaoUser
{
	private static KakaoUser instance = new KakaoUser();
	private String externalUserNo;
	private String appUserNo;
	private String url;

	private KakaoUser()
	{
	}

	public static KakaoUser getInstance()
	{
		return instance;
	}

	public void setAppUserNo(String str)
	{
		appUserNo = str;
	}

	/**
	 * Takes the user number from the Kakao local user result (JSON with "user_id").
	 */
	public void setLocalUser(String localUserJson)
	{
		try
		{
			// Malformed JSON or a missing user_id leaves externalUserNo unchanged.
			externalUserNo = new org.json.JSONObject(localUserJson).getString("user_id");
		}
		catch(Exception e)
		{
		}
	}

	public String getExternalUserNo()
	{
		return externalUserNo;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getAppUserNo()
	{
		return appUserNo;
	}
}
