/*
 * Routes Twitter sign-in and posting through a pluggable TwitterProvider held by an eagerly built
 * singleton. The resulting access token and secret are kept in preferences. requestOAuthToken
 * starts authorization, handleVerifier stores the two tokens from the callback Intent, and
 * isAccessToken, checkAccessToken and tweet read them back. setProvider must be called first;
 * until then the provider-dependent methods return -2 or false, or store nothing. Exceptions are
 * logged and turned into those same fallback results.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.content.Intent;

import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;

/**
 * Twitterに対してトークン取得ツイートを行う
 * 
 */
public final class TwitterManager {

	/** インスタンス */
	private static TwitterManager instance = new TwitterManager();

	/** ツイートを操作するプロバイダ */
	private TwitterProvider provider;

	/**
	 * コンストラクタ
	 */
	private TwitterManager() {
	}

	/**
	 * インスタンスを取得する
	 * 
	 * @return インスタンス
	 */
	public static TwitterManager getInstance() {
		return instance;
	}

	/**
	 * 認証トークンの取得
	 * 
	 * @param context
	 *            コンテキスト
	 * @param backUrl
	 *            認証後に呼ばれるレスポンスを受け取るためのBackUrl
	 * @return プロバイダの結果、エラー時は-2
	 */
	public int requestOAuthToken(Context context, String backUrl) {
		try {
			Logger.logDebug("requestOAuthToken:" + backUrl);
			if (this.provider == null) {
				// Same -2 as the exception path below.
				return -2;
			}

			return this.provider.requestToken(context, backUrl);
		} catch (Exception e) {
			Logger.logErrorException("requestOAuthToken error", e);
			return -2;
		}
	}

	/**
	 * 認証後のレスポンスを処理する
	 * 
	 * @param context
	 *            コンテキスト
	 * @param intent
	 *            認証結果を含むIntent
	 */
	public void handleVerifier(Context context, Intent intent) {
		// The loop body runs once; break gives an early exit when no provider is set.
		do {
			try {
				Logger.logDebug("onVerifier:" + intent);
				if (this.provider == null) {
					break;
				}
				String[] tokens = provider.parseAuthResult(context, intent);
				// A null result leaves any stored tokens untouched. Otherwise element 0 is saved
				// as the token, and element 1 is saved as the value that tweet later passes as the
				// secret token.
				if (tokens != null) {
					PrefReader.write(context, "ggee_tw_token_key" , tokens[0],"TWITTER_PREF_KEY");
					PrefReader.write(context, "ggee_tw_tokens_key" , tokens[1],"TWITTER_PREF_KEY");
				}
			} catch (Exception e) {
				Logger.logErrorException("onNewIntent error", e);
			}
		} while (false);
	}

	/**
	 * 連携用ツイッタープロバイダーを登録する
	 * 
	 * @param provider
	 *            連携用ツイッタープロバイダー
	 */
	public void setProvider(TwitterProvider provider) {
		this.provider = provider;
	}

	/**
	 * アクセストークンを取得済みか否か
	 * 
	 * @param context
	 *            コンテキスト
	 * @return true-取得済み, false-未取得
	 */
	public boolean isAccessToken(Context context) {
		try {
			Logger.logDebug("isAccessToken");
			String twToken = PrefReader.read(context, "ggee_tw_token_key", "TWITTER_PREF_KEY");
			String twTokens = PrefReader.read(context, "ggee_tw_tokens_key","TWITTER_PREF_KEY");

			// True only when both stored strings are non-empty; the provider is not consulted.
			return !((twToken.length() == 0) || (twTokens.length() == 0));
		} catch (Exception e) {
			Logger.logErrorException("isAccessToken error", e);
			return false;
		}
	}

	/**
	 * ツイートする
	 * 
	 * @param context
	 *            コンテキスト
	 * @param text
	 *            ツイート文字列
	 * @param url
	 *            ツイートに含めるURL
	 */
	public boolean tweet(Context context, String text, String url) {
		try {
			Logger.logDebug("tweet:" + text + " url:" + url);
			String twToken = PrefReader.read(context, "ggee_tw_token_key", "TWITTER_PREF_KEY");
			String twTokens = PrefReader.read(context, "ggee_tw_tokens_key","TWITTER_PREF_KEY");

			// Missing tokens return false before the provider is used. A null provider throws,
			// which is caught and also gives false.
			if ((twToken.length() == 0) || (twTokens.length() == 0)) {
				return false;
			}

			return provider.tweet(context, twToken, twTokens, text, url);

		} catch (Exception e) {
			Logger.logErrorException(e.toString(), e);
			return false;
		}
	}

	/**
	 * アクセストークンが有効かチェックする
	 * 
	 * @param context
	 *            コンテキスト
	 * @return true-アクセストークン取得済み, false-アクセストークン未取得
	 */
	public boolean checkAccessToken(Context context) {
		try {
			// 保存済みのアクセストークンを読み込む
			String twToken = PrefReader.read(context, "ggee_tw_token_key", "TWITTER_PREF_KEY");
			String twTokens = PrefReader.read(context, "ggee_tw_tokens_key","TWITTER_PREF_KEY");

			Logger.logDebug("checkAccessToken");

			// The provider's verdict is returned only when both tokens are stored and a provider
			// is set; every other path ends in false.
			if ((twToken.length() != 0) && (twTokens.length() != 0)) {
				try {
					if (this.provider != null) {
						return this.provider.verifyCredentials(context, twToken, twTokens);
					}
				} catch (Exception e) {
					Logger.logDebug("clear acesstoken");
					PrefReader.write(context, "ggee_tw_token_key","","TWITTER_PREF_KEY");
					PrefReader.write(context, "ggee_tw_tokens_key","","TWITTER_PREF_KEY");
				}
			}
		} catch (Exception e) {
			Logger.logErrorException("isAccessToken error", e);
		}

		return false;
	}
}
