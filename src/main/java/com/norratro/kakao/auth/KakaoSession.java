/*
 * Lazily builds one process-wide Kakao client from KakaoConfig. It attaches a SessionTokenListener
 * that writes tokens to a private preferences file, then seeds the client with the tokens read
 * back from that same file. Tokens are stored encrypted through SecureTokenStore. getAccessToken
 * reads the stored access token without touching the client.
 */
package com.norratro.kakao.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.kakao.api.Kakao;

public class KakaoSession
{
	/**
	 * Cached after the first getKakao call; later calls return it even if the context or
	 * configuration changes.
	 */
	private static Kakao kakao;

	public static Kakao getKakao(Context context)
	{
		if(kakao != null)
		{
			return kakao;
		}
		try
		{
			kakao = new Kakao(context, KakaoConfig.getClientId(context), KakaoConfig.getClientSecret(context), KakaoConfig.getExecScheme(context));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		kakao.setLogLevel(Kakao.LogLevel.Release);
		SharedPreferences pref = context.getSharedPreferences("gkapk", Context.MODE_PRIVATE);
		Kakao.KakaoTokenListener tokenListener = new SessionTokenListener(pref, context);
		kakao.setTokenListener(tokenListener);
		// Both tokens are null when nothing has been stored yet. A stored value that fails to
		// decrypt comes back as an empty string.
		String accessToken = readEncryptedPref(pref, context, "YWZySVXsL6Wjp6Au");
		String refreshToken = readEncryptedPref(pref, context, "cmVmcmVzaF90b2tlbg==");
		kakao.setTokens(accessToken, refreshToken);
		return kakao;
	}

	private static String readEncryptedPref(SharedPreferences pref, Context context, String key)
	{
		String encoded = pref.getString(key, null);
		if(encoded != null)
		{
			String raw = SecureTokenStore.decrypt(context, encoded);
			return raw;
		}
		else
		{
			return null;
		}
	}

	static String getAccessToken(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("gkapk", Context.MODE_PRIVATE);
		return readEncryptedPref(pref, context, "YWZySVXsL6Wjp6Au");
	}
}
