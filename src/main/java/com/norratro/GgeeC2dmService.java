/*
 * Reports this device's push-registration state to a server as a form POST and reads back whether
 * the server accepted it. registerWithServer loads the stored registration id and posts the
 * status, the id when present, and the app id from ServiceRegistry. It then gathers the response
 * body chunk by chunk and parses it as JSON, and only a stat field equal to ok counts as success.
 * onServiceStart only logs.
 */
package com.norratro;

import android.content.Context;
import android.content.Intent;

import com.norratro.c2dm.RegistrationStore;
import com.norratro.config.ServiceRegistry;
import com.norratro.ticket.c2dm.C2dmServiceTicket;
import com.norratro.ticket.c2dm.RegistrationUrls;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.HttpConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public final class GgeeC2dmService extends C2dmServiceTicket {
	@Override
	public void onServiceStart(Context context, Intent intent,int startId) {
		Logger.logDebug("********** C2DMServiceGgee onStart");
	}

	@Override
	public boolean registerWithServer(final Context context, String status) {
		boolean result = false;
		String url = RegistrationUrls.registrationUrl;
		try {
			String registrationId = RegistrationStore.loadRegistrationId(context);
			// A status of "1" needs a stored registration id, so with a null or empty id nothing
			// is posted and false is returned; other statuses are posted even without an id.
			if (status.equals("1") && (null == registrationId || 0 >= registrationId.length())) {
				Logger.logDebug("postServer error registrationId write failed");
			} else {
				Logger.logDebug("postServer url:" + url);
				HttpConnection http = new HttpConnection(0);
				http.setTag(-1);
				http.setCookieEnabled(false);
				http.setContext(context);
				http.openConnection2(url, 0, 2, 0);
				http.setPostKey("status");
				http.setPostValue(status);

				if (null != registrationId && 0 != registrationId.length()) {
					http.setPostKey("registrationId");
					http.setPostValue(registrationId);
				}
				
				http.setPostKey("appId");
				http.setPostValue(ServiceRegistry.getInstance().getAppId());

				http.execute();
				// Any non-2xx code leaves the result false, e.g. 404 / 100 = 4, which fails the
				// check.
				if (2 != http.getResponseCode() / 100) {
					Logger.logDebug("responce code:" + http.getResponseCode());
				} else {
					try {
						String baseStr = null;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// getBody yields the current chunk and readNextBody advances, until
						// getReadSize reports zero or less; a failed write or a missing UTF-8
						// charset returns false at once.
						while (0 < http.getReadSize()) {
							try {
								baos.write(http.getBody());
							} catch (IOException e) {
								return result;
							}
							http.readNextBody();
						}
						try {
							baseStr = new String(baos.toByteArray(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							return result;
						}
						Logger.logDebug("response:" + baseStr);

						JSONObject jsonObj;
						jsonObj = new JSONObject(baseStr);
						String stat = jsonObj.getString("stat");
						// Any other stat value, a missing stat key or invalid JSON all leave the
						// result false; JSON errors are logged by the catch below.
						if (stat.equals("ok")) {
							result = true;
						}
					} catch (Exception e) {
						Logger.logErrorMessage("postServer e:" + e.toString());
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
}
