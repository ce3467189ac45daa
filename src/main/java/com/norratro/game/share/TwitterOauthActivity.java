/*
 * Handles the return from the browser's OAuth step. On a worker thread it passes the launching
 * intent to TwitterManager.handleVerifier, then starts the package's game activity and finishes
 * itself. The target is the first manifest activity whose game_activity metadata is true, or the
 * fixed MediaGameActivity name when none matches or the package lookup fails.
 */
package com.norratro.game.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norratro.utils.service.TwitterManager;

public class TwitterOauthActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The whole flow runs off the UI thread, so onCreate returns at once and finish is called
		// from the worker.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TwitterManager tm = TwitterManager.getInstance();
					tm.handleVerifier(TwitterOauthActivity.this, getIntent());

					// game_activity メタデータを持つActivityを起動先にする
					String activityName = "com.norratro.game.MediaGameActivity";
					try {
						final PackageManager packageManager = getPackageManager();
						final PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
						for (ActivityInfo info : packageInfo.activities) {
							if (info.metaData != null) {
								// A missing or non-boolean game_activity value counts as false.
								if (info.metaData.getBoolean("game_activity", false)) {
									activityName = info.name;
									break;
								}
							}
						}
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					}

					Intent intent = new Intent();
					intent.setComponent(new ComponentName(getPackageName(), activityName));
					// NEW_TASK with CLEAR_TOP brings an existing game activity forward and closes
					// what sits above it, rather than stacking another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} catch (Exception ignore) {
				}

				// Reached even when the handler or the launch throws, since those exceptions are
				// swallowed above.
				TwitterOauthActivity.this.finish();
			}
		}).start();
	}
}
