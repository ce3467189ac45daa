/*
 * Signs the device in while the launcher activity shows the splash. onCreateWithBundle records
 * when the splash appeared and calls startLogin, which runs LoginClient.login on a new thread and
 * posts the outcome through a handler made on the creating thread. On success, push is turned on
 * and the game activity opens once the splash has been up for at least SPLASH_DELAY. On failure, a
 * non-cancelable dialog's button calls startLogin again. onDestroy removes posted callbacks.
 */
package com.norratro.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.norratro.ActivityHook;
import com.norratro.GgeeSdk;
import com.norratro.c2dm.C2dmManager;
import com.norratro.config.ApplicationContextHolder;
import com.norratro.utils.android.Logger;

import org.json.JSONObject;

/**
 * The start of the account store types (16 and 18), run as the launcher activity's hook: it shows
 * the splash, signs the device in through LoginClient, and then starts the game activity. When the
 * sign-in fails, a dialog offers to try again. After a sign-in it turns push on.
 */
public class SplashActivity implements ActivityHook {
	/** How long the splash stays at least, in milliseconds. */
	static final long SPLASH_DELAY = 1500L;

	Activity activity;
	Handler handler;
	long shownAt;

	@Override
	public void onCreateWithBundle(Bundle savedInstanceState, Activity activity) {
		this.activity = activity;
		// Made on the thread that runs onCreate, so posted runnables run there, where dialogs and
		// startActivity belong.
		handler = new Handler();
		activity.setContentView(ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_noanimation_splash"));
		shownAt = SystemClock.uptimeMillis();
		startLogin();
	}

	final void startLogin() {
		new Thread(new Runnable() {
			public void run() {
				boolean signedIn = false;
				try {
					// A "" response from login makes JSONObject throw, and the catch counts that
					// as a failure.
					signedIn = new JSONObject(LoginClient.login(activity)).getString("stat").equals("ok");
				} catch (Exception e) {
					Logger.logErrorException("sign-in error", e);
				}
				final boolean ok = signedIn;
				// If login took 400 ms, left is 1100, so the game starts 1100 ms later. If login
				// took 2000 ms, left is negative and max turns it into 0.
				long left = SPLASH_DELAY - (SystemClock.uptimeMillis() - shownAt);
				handler.postDelayed(new Runnable() {
					public void run() {
						if (ok) {
							C2dmManager.getInstance().getExternalInterface().setStatus(activity, 1);
							startGame();
						} else {
							showRetryDialog();
						}
					}
				}, ok ? Math.max(0L, left) : 0L);
			}
		}).start();
	}

	final void showRetryDialog() {
		// The activity may have finished while the sign-in ran; then no dialog is shown.
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
			.setCancelable(false)
			.setMessage(activity.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_error_dialog_msg_conn_error")))
			.setPositiveButton(activity.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_button_ok")), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startLogin();
				}
			})
			.show();
	}

	final void startGame() {
		if (activity.isFinishing()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(activity.getPackageName(), GgeeSdk.getInstance().getGameClassName()));
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Logger.logErrorException("start game error", e);
		}
		// Runs even when startActivity failed, so the splash always closes here.
		activity.finish();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
