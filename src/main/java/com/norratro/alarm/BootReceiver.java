/*
 * Calls resetAlarms on any broadcast it gets, so stored future alarms are registered with
 * AlarmManager again, which clears them on reboot.
 */
package com.norratro.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norratro.utils.android.Logger;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		Logger.logDebug("********** BootReceiver onReceive:"+intent);

		AlarmScheduler.resetAlarms(context);
	}
}
