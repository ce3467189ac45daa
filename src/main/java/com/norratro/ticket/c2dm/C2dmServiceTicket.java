/*
 * Reports the user's push opt-in status to the server and dispatches incoming push messages.
 * registerWithServer reads the stored registration ID and posts the status, the ID when present,
 * and the app ID to the registration URL. It then reads the whole response body and counts only a
 * 2xx code with a JSON body whose stat is ok as success. onMessage passes each received intent to
 * a Version2MessageHandler together with the inherited handler.
 */
package com.norratro.ticket.c2dm;

import android.content.Context;
import android.content.Intent;

import com.norratro.c2dm.C2DMServiceBase;
import com.norratro.c2dm.RegistrationStore;
import com.norratro.c2dm.handler.Version2MessageHandler;
import com.norratro.config.ApplicationContextHolder;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class C2dmServiceTicket extends
		C2DMServiceBase {

	/**
	 * プッシュ通知の受信可否をサーバ側に通知する
	 * プッシュ通知するための必要情報も送付する（APPID、登録ID）
	 * 
	 * @param context
	 * @param aPromtCheck 受信可否（"1":受信する）
	 * @return サーバのレスポンス（true:成功、false:失敗）
	 */
	@Override
	public boolean registerWithServer(Context context, String aPromtCheck) {

		boolean ret = false;

		// プッシュ登録先
		String registerURL = RegistrationUrls.registrationUrl;

		// 通知するためのregistrationId
		// 既に取得済みであればストレージから取得する

		try {
			
			String registrationId = RegistrationStore.loadRegistrationId(context);
			// Opting in ("1") needs a stored registration ID, so a null or empty ID returns false
			// before any network call; any other status may be sent without one.
			if ( aPromtCheck.equals("1") && (registrationId == null || registrationId.length() <= 0)) {
				Logger.logDebug("postServer error registrationId write failed");
				return ret;
			}
			Logger.logDebug("postServer url:" + registerURL);

			HttpConnection httpCon = new HttpConnection(0);
			httpCon.setTag(-1);
			httpCon.setCookieEnabled(false);
			httpCon.setContext(context);
			httpCon.openConnection2(registerURL,
					0,
					2,
					0);

			httpCon.setPostKey("status"); // SET:キー
			httpCon.setPostValue(aPromtCheck); // SET:値

			// The registrationId field is left out rather than sent empty.
			if (registrationId != null && registrationId.length() != 0) {
				httpCon.setPostKey("registrationId"); // SET:キー
				httpCon.setPostValue(registrationId); // SET:値
			}
			String applicationId = context.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_AppId"));
			httpCon.setPostKey("appId"); // SET:キー
			httpCon.setPostValue(applicationId); // SET:値

			// POSTの通信開始
			httpCon.execute();

			// 成否
			int responsecode = httpCon.getResponseCode();
			// Integer division keeps only the hundreds digit: 204 gives 2 and passes, while 302
			// gives 3 and returns false.
			if ((responsecode / 100) != 2) {
				Logger.logDebug("responce code:" + httpCon.getResponseCode());
				return ret;
			}

			// 戻り値
			String response = null;

			try {
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

				// Collects the body chunk by chunk until the reported read size drops to zero.
				while (httpCon.getReadSize() > 0) {
					try {
						dataStream.write(httpCon.getBody());
					} catch (IOException e) {
						return ret;
					}
					httpCon.readNextBody(); // body読み込み
				}

				// 戻り値を文字列で取得します
				// 文字列を[JSONObject]に変換します
				try {
					response = new String(dataStream.toByteArray(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return ret;
				}
				Logger.logDebug("response:" + response);

				JSONObject obj = new JSONObject(response);
				// A body without stat throws here and is caught below, so it also yields false.
				if (obj.getString("stat").equals("ok")) {
					ret = true;
				}
			} catch (Exception e) {
				Logger.logErrorMessage("postServer e:" + e.toString());
				return ret;
			}

		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * プッシュ通知処理を実装クラスに依頼
	 * 
	 * @param context Context
	 * @param intent Intent
	 */
	@Override
	public void onMessage(Context context, Intent intent) {

		Logger.logDebug("********** C2DMServiceTicket onMessage");
		new Version2MessageHandler(context, handler).putIntent(intent);
	}
}
