/*
 * Base activity that signs in to Kakao and stores the local user profile. onCreate gets the Kakao
 * instance and builds the authorize handler, so it must run before the other callbacks. Each
 * onResume fetches the local user when tokens exist or starts authorize otherwise, and a
 * successful authorize also fetches the user. onActivityResult passes results back to Kakao with
 * the same authorize handler.
 */
package com.norratro.kakao;

import android.content.Intent;
import android.os.Bundle;

import com.norratro.kakao.auth.KakaoSession;
import com.norratro.kakao.auth.KakaoUser;
import com.norratro.utils.ActivityTrackSimpleBase;
import com.norratro.utils.android.Logger;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

public abstract class GgeeKakaoLogin extends ActivityTrackSimpleBase {

	private Kakao kakao;

	private KakaoResponseHandler responseHandler;

	private void loginLocalUser() {
		// This local handler shadows the field, so onActivityResult keeps using the authorize
		// handler.
		KakaoResponseHandler responseHandler = new KakaoResponseHandler(this
				.getApplicationContext()) {

			@Override
			public void OnSuccess() {
			}

			@Override
			public void OnSuccess(String resulstString) {
				Logger.logDebug("localUser onSuccess");
				// The raw result string is stored on the KakaoUser singleton.
				KakaoUser.getInstance().setLocalUser(resulstString);
			}

			@Override
			public void OnFailure(String errorMsg) {
				Logger.logDebug("localUser onFailure");
			}

		};

		kakao.localUser(responseHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		kakao.onActivityResult(requestCode, resultCode, data, this,
				responseHandler);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		kakao = KakaoSession.getKakao(this.getApplicationContext());

		responseHandler = new KakaoResponseHandler(this.getApplicationContext()) {

			@Override
			public void OnSuccess() {
				loginLocalUser();
			}

			@Override
			public void OnSuccess(String resulstString) {
			}

			@Override
			public void OnFailure(String errorMsg) {
				Logger.logDebug("authorize onFailure");

			}

		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (kakao.hasTokens()) {
			loginLocalUser();
		} else {
			kakao.authorize( responseHandler);
		}
	}

}
