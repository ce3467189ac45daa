package com.norratro.kakao.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.kakao.api.Kakao;

/**
 * Token listener that holds the preferences and context used for token storage.
 */
final class SessionTokenListener implements Kakao.KakaoTokenListener
{
	final SharedPreferences preferences;
	final Context context;
	SessionTokenListener(SharedPreferences pref, Context _context)
	{
		preferences = pref;
		context = _context;
	}
}
