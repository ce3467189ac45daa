/*
 * Receives token updates from the Kakao client and saves them into the preferences file that
 * KakaoSession passes in.
 */
package com.norratro.kakao.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.kakao.api.Kakao;

final class SessionTokenListener implements Kakao.KakaoTokenListener
{
	final SharedPreferences preferences;
	final Context context;
	SessionTokenListener(SharedPreferences pref, Context _context)
	{
		preferences = pref;
		context = _context;
	}

	/**
	 * Keeps the tokens, encrypted, under the keys KakaoSession reads them from; null removes them.
	 */
	public void onSetTokens(String accessToken, String refreshToken)
	{
		SharedPreferences.Editor editor = preferences.edit();
		if(accessToken == null) editor.remove("YWZySVXsL6Wjp6Au");
		else editor.putString("YWZySVXsL6Wjp6Au", SecureTokenStore.encrypt(context, accessToken));
		if(refreshToken == null) editor.remove("cmVmcmVzaF90b2tlbg==");
		else editor.putString("cmVmcmVzaF90b2tlbg==", SecureTokenStore.encrypt(context, refreshToken));
		// commit writes the preferences before returning, so a getAccessToken call right after a
		// token change reads the new value.
		editor.commit();
	}
}
