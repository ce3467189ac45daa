/*
 * Handles the install broadcast that carries a "referrer" extra. A marker wrapped in '#' is moved
 * from the decoded referrer into preferences, and the remainder is stored as the referrer. That
 * value is then compared with a previously recorded referrer to decide whether ReferrerTracker
 * opens the redirect. Whenever a mark is present in preferences, a background thread sends the
 * referrer tracking request.
 */
package jp.privavio.tracking.sp.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.privavio.tracking.sp.android.config.Config;
import jp.privavio.tracking.sp.android.types.ParamKey;
import jp.privavio.tracking.sp.android.util.Logger;
import jp.privavio.tracking.sp.android.util.Prefs;
import jp.privavio.tracking.sp.android.util.UrlCodec;

public class PrivaVioInstallReceiver extends BroadcastReceiver {

	/**
	 * Returns null when the referrer is absent or cannot be decoded. For a decoded value a#M1#b,
	 * the first #...# match stores M1 under Mark and the result is the encoding of ab. replaceAll
	 * removes every such pair, not only the first.
	 */
	private String parseReferrer(Context context, String referrer) {
		if (referrer == null) {
			return null;
		}

		SharedPreferences prefs = Prefs.getPreferences(context);
		String decode = UrlCodec.decode(referrer);
		if (decode == null) {
			return null;
		}

		Matcher matcher = Pattern.compile("#(.+?)#").matcher(decode);
		if (matcher.find()) {
			prefs.edit().putString("Mark", matcher.group(1)).commit();
		}

		return UrlCodec.encode(matcher.replaceAll(""));
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		Logger.init(context);

		Bundle extras = intent.getExtras();
		// getExtras may be null; parseReferrer then receives null and no referrer is stored.
		String referrer = parseReferrer(context, extras != null ? extras.getString("referrer") : null);

		SharedPreferences prefs = Prefs.getPreferences(context);
		if (referrer == null || referrer.length() <= 0) {
		} else {
			prefs.edit().putString("Referrer", referrer).commit();

			// The stored value under ParamKey.referrer is compared ignoring case. Only a match
			// opens the redirect; otherwise both values are just logged.
			String recordedRefferer = Prefs.getString2(context, ParamKey.referrer);
			if (recordedRefferer == null || recordedRefferer.length() == 0) {
				Logger.info(ParamKey.referrer.name(), "null");
			} else {
				if (recordedRefferer.equalsIgnoreCase(referrer)) {
					ReferrerTracker referrerTracker = new ReferrerTracker();
					referrerTracker.handleReferrer(context);
				} else {
					Logger.info(ParamKey.referrer.name(), recordedRefferer);
					Logger.info("referrer", referrer);
				}
			}
		}

		// Mark is read from preferences rather than from this broadcast, so a mark saved by an
		// earlier broadcast also triggers the send.
		String mark = prefs.getString("Mark", "");
		if (mark != null && mark.length() > 0) {
			// The send runs on its own thread because TrackingClient.send does blocking HTTP.
			// Exceptions are logged there instead of propagating.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						ReferrerTracker referrerTracker = new ReferrerTracker();
						referrerTracker.sendReferrer(context);
					} catch (Exception e) {
						Logger.error(Config.name.getValue() + " Referrer", "アプリ起動に失敗しました", e);
					}
				}
			});
			thread.start();

			Logger.info("mark", mark);
		}
	}

}
