/*
 * Takes a fired alarm broadcast and drops its saved list entry and params, so resetAlarms will not
 * schedule it again. It then passes the same intent to AlarmReceiverService.
 */
package com.norratro.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norratro.utils.android.Logger;

public class AlarmReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Logger.logDebug("********** AlarmReceiver onReceive:"+intent);

		if (intent.hasExtra("id"))
		{
			int id = intent.getIntExtra("id", 0);
			AlarmScheduler.clearAlarmParams(context, id);
			AlarmScheduler.removeAlarmFromList(context, id);
		}

		AlarmReceiverService.runInService(context, intent);
	}
}
