/*
 * Activity base that kills its own process after it has sat in the background for about ten
 * minutes. Background means not finishing, not awaiting an activity result and not focused. onStop
 * arms or rearms a timer in that state, and the timer checks every 10 seconds and stops itself
 * once the activity is back in front.
 */
package com.norratro.game.utils;

import android.content.Intent;

import com.norratro.utils.ActivityTrackSimpleBase;
import com.norratro.utils.android.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class GameFinishTimerActivity  extends ActivityTrackSimpleBase{

	private boolean waitingForResult = false;
	int countdown = 0;
	Timer timer = null;
	
	@Override
	public void onStart() {
		super.onStart();
		Logger.logDebug("onStart");
		waitingForResult = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.logDebug("onStop");
		
		if (isInBackground()) {
			startTimer();
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		waitingForResult = true;
		super.startActivityForResult(intent, requestCode);
		Logger.logDebug("startActivityForResult");
	}
	
	private void startTimer() {
		try {
			// Rearms to 60 even when a timer already runs. At one decrement per 10-second tick,
			// the process is killed on the 60th background tick, about 600 seconds after stopping.
			setCountdown(60);
			if (timer == null) {
				timer = new Timer(false);
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						try {
							if (!isInBackground()) {
								timer.cancel();
								timer = null;
								return;
							}
							setCountdown(-1);

							if (countdown <= 0) {
								killApp();
							}
						}
						catch (Exception ignore) {
						}
					}
				}, 10000, 10000);

			}
		}
		catch (Exception ignore) {
		}
	}

	/**
	 * A positive argument replaces the count, and zero or a negative value is added, so -1
	 * decrements.
	 */
	private void setCountdown(int countdown) {
		synchronized (this) {
			if (countdown > 0) {
				this.countdown = countdown;
			}
			else {
				this.countdown += countdown;
			}
		}
	}

	private boolean isInBackground() {
		return !isFinishing() && !waitingForResult && !hasWindowFocus();
	}

	private void killApp() {
		int myPid = android.os.Process.myPid();
		android.os.Process.killProcess(myPid);
	}
}
