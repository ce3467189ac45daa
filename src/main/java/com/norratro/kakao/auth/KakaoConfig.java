/*
 * Reads the Kakao client id and secret from metadata for the app slot chosen by setAppIndex, and
 * builds the exec scheme from that id. When getDevelopment returns a non-empty string the plain
 * metadata is read, otherwise the encrypted entries. Any exception is logged and the getter
 * returns an empty string.
 */
package com.norratro.kakao.auth;

import android.content.Context;

import com.norratro.utils.MetaDataReader;
import com.norratro.utils.android.Logger;

public class KakaoConfig extends MetaDataReader
{
	private static String prefName = "ggee_kakao";
	/**
	 * All three getters share this slot. Set it before the first KakaoSession.getKakao call,
	 * because that call caches the Kakao client built from these values.
	 */
	private static int appIndex = 0;

	public static String getExecScheme(Context context)
	{
		return "kakao" + getClientId(context) + "://exec";
	}

	public static void setAppIndex(int index)
	{
		appIndex = index;
	}

	public static String getClientId(Context context)
	{
		String str = "";
		try
		{
			if(getDevelopment(context, appIndex).length() != 0)
			{
				str = readMetaData(context, appIndex, "ClientId");
			}
			else
			{
				str = readEncryptedMetaData(context, appIndex, "ClientId");
			}
		}
		catch(Exception e)
		{
			Logger.logErrorMessage("error:" + e.toString());
		}
		return str;
	}

	public static String getClientSecret(Context context)
	{
		String str = "";
		try
		{
			if(getDevelopment(context, appIndex).length() != 0)
			{
				str = readMetaData(context, appIndex, "Secret");
			}
			else
			{
				str = readEncryptedMetaData(context, appIndex, "Secret");
			}
		}
		catch(Exception e)
		{
			Logger.logErrorMessage("error:" + e.toString());
		}
		return str;
	}

}
