/*
 * Schedules one-shot AlarmManager broadcasts to AlarmReceiver and keeps the records resetAlarms
 * needs to register them again. Scheduled ids sit in a comma-separated "alarm_list" preference,
 * each with its parameters in "alarm_params_<id>". scheduleAlarm writes these records, and
 * cancelAlarm or AlarmReceiver removes them. Plain alarms add ALARM_OFFSET_VALUE to the caller's
 * id. Banner alarms use appid * 10000 + id and also write a file naming the app that set them.
 */
package com.norratro.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norratro.config.RuntimeConstants;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

public class AlarmScheduler
{
	static final int LAUNCH_TYPE_SSO = 1;

	public static void resetAlarms(Context context)
	{
		Logger.logDebug("resetAlarm");

		// Alarms whose time has passed are left out of newList and so dropped. Any entry whose id,
		// time or type fails to parse is dropped through the catch block.
		final String[] alarmList = getAlarmList(context).split(",");
		String newList = "";
		for (String temp : alarmList)
		{
			if (temp.length() > 0)
			{
				HashMap<String, String> alarm_params = new HashMap<String, String>();
				int id = 0;
				try 
				{
					id = Integer.parseInt(temp);
					alarm_params = getAlarmParams(context, id);

					long time = Long.parseLong(alarm_params.get("time"));
					if (time >= System.currentTimeMillis())
					{
						// Ids under 30000 are cancelled rather than registered again. Plain alarms
						// from setAlarmForApp with non-negative caller ids land at 30000 or above,
						// e.g. 5 becomes 30005.
						if (id < ALARM_OFFSET_VALUE) {
							cancelAlarm(context, id);
						} else {
							String msg = alarm_params.get("msg");
							int alarm_type = Integer.parseInt(alarm_params.get("atype"));
							int launch_type = Integer.parseInt(alarm_params.get("ltype"));
							String appid = alarm_params.get("appid");
							String title = alarm_params.get("title");
							String banner = alarm_params.get("banner");
							scheduleAlarm(context, time, id, alarm_type, launch_type, msg, appid, title, banner);
							newList += id + ",";

							Logger.logDebug("resetAlarm id: " + id + " time: " + time + " msg: " + msg + " atype: "
											+ alarm_type + " ltype: " + launch_type + " appid: " + appid);
						}
					}
				}
				catch (Exception e)
				{
					Logger.logDebug("resetAlarm error id: " + id + " params: "
									+ alarm_params + " e: " + e);
				}
			}
		}

		// scheduleAlarm and cancelAlarm inside the loop edit the stored list as they run, so it is
		// cleared and replaced here, keeping exactly the rescheduled ids.
		clearAlarmList(context);
		saveAlarmList(context, newList);
	}

	public static void removeAlarm(Context context, int id)
	{
		Logger.logDebug("removeAlarm id: " + id);
		// Adds the same offset as setAlarmForApp, so callers pass the id they originally
		// scheduled.
		cancelAlarm(context, id + ALARM_OFFSET_VALUE);
	}

	/**
	 * A value or key containing ',' won't survive the round trip, nor a key containing ':', because
	 * getAlarmParams splits pairs on ',' and each pair on its first ':'.
	 */
	static void saveAlarmParams(Context context, int id, HashMap<String, String> params)
	{
		try 
		{
			Iterator<String> iterator = params.keySet().iterator();
			String worker = "";
			while (iterator.hasNext())
			{
				String key = iterator.next();
				// Each entry becomes "key:value,", e.g. {time=1700, msg=hi} is stored as
				// "time:1700,msg:hi," in HashMap iteration order; a null value is written as the
				// text null.
				worker += key + ":" + params.get(key) + ",";
			}

			PrefReader.write(context, "alarm_params_" + id, worker, "PLACEHOLDER_KEY0", "alarm");
		}
		catch (Exception e) {
			Logger.logDebug("setAlarmParams error: " + e);
		}
	}

	static void clearAlarmParams(Context context, int id)
	{
		// An empty string makes getAlarmParams return no pairs, so a later lookup such as action
		// in cancelAlarm yields null.
		PrefReader.write(context, "alarm_params_" + id, "", "PLACEHOLDER_KEY0", "alarm");
		Logger.logDebug("clearAlarmParams id: " + id);
	}

	public static void setAlarm(Context context, long time, int id, int atype, int ltype, String msg)
	{
		final String appid = com.norratro.config.ServiceRegistry.getInstance().getAppId();
		setAlarmForApp(context, time, id, atype, ltype, msg, appid);
	}

	public static void setAlarmForApp(Context context, long time, int id, int atype, int ltype, String msg, String appid)
	{
		Logger.logDebug("setAlarm time: " + time + " id: " + id);
		Logger.logDebug("          now: " + System.currentTimeMillis());

		scheduleAlarm(context, time, id + ALARM_OFFSET_VALUE, atype, ltype, msg, appid, null, null);
	}

	private static void scheduleAlarm(Context context,
									long time,
									int id,
									int atype,
									int ltype,
									String msg,
									String appid,
									String title,
									String banner)
	{
		try 
		{
			Context appContext = context.getApplicationContext();
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmReceiver.class);
			// atype indexes actions: 0 posts a notification and 1 opens the dialog. Any other
			// value throws, is logged below, and no alarm is set.
			intent.setAction(actions[atype]);
			intent.putExtra("msg", msg);
			intent.putExtra("id", id);
			intent.putExtra("atype", atype);
			intent.putExtra("ltype", ltype);
			intent.putExtra("appid", appid);
			// Title and banner are added only as a pair. The banner extra is what sends
			// AlarmReceiverService down the banner path.
			if(title != null && banner != null) {
				intent.putExtra("title", title);
				intent.putExtra("banner", banner);
			}

			// The id is the request code, so with FLAG_CANCEL_CURRENT a later schedule with the
			// same id and action replaces this alarm. RTC_WAKEUP treats time as wall-clock
			// milliseconds and wakes the device.
			PendingIntent sender = PendingIntent.getBroadcast(appContext, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, sender);

			// ゲーム別対応
			if (com.norratro.config.ServiceRegistry.getInstance().getServiceId() == 6 || com.norratro.config.ServiceRegistry.getInstance().getServiceId() == 12)
			{
				return;
			}

			// Reached only when the service id is neither 6 nor 12. For those two ids the alarm is
			// set but not recorded, so resetAlarms cannot restore it.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", actions[atype]);
			params.put("time", String.valueOf(time));
			params.put("msg", msg);
			params.put("atype", String.valueOf(atype));
			params.put("ltype", String.valueOf(ltype));
			params.put("appid", appid);
			if(title != null && banner != null) {
				params.put("title", title);
				params.put("banner", banner);
			}

			// isAlarmInList keeps a rescheduled id from being listed twice.
			addAlarmToList(context, id);
			clearAlarmParams(context, id);
			saveAlarmParams(context, id, params);
		}
		catch (Exception e) {
			Logger.logErrorException("setAlarmImpl error", e);
		}
	}

	public static void setAlarmBanner(Context context, long time, int id,
			String appid, String msg,String title, String banner)
	{
		Logger.logDebug("setAlarmBanner time: " + time + " id: " + id);
		Logger.logDebug("title:" + title + " msg:" + msg + " banner:" + banner);

		String receiverName = "com.norratro.alarm.AlarmReceiver";
		// Nothing is scheduled unless AssetPathResolver.isReceiver reports the receiver class.
		if (!AssetPathResolver.isReceiver(context, receiverName)) {
			Logger.logDebug("set alarm: receiver class error");
			return;
		} else {
			// appid must parse as a decimal integer, or NumberFormatException reaches the caller.
			// For example, appid "12" and id 3 give 120003, with no offset added.
			id = Integer.parseInt(appid) * 10000 + id;
			saveGlobalAlarmId(String.valueOf(id));
			scheduleAlarm(context, time, id, 0, LAUNCH_TYPE_SSO, msg, appid, title,banner);
		}
	}

	static void saveAlarmList(Context context, String list)
	{
		PrefReader.write(context, "alarm_list", list, "PLACEHOLDER_KEY0", "alarm");
		Logger.logDebug("setAlarmList list: " + list);
	}

	public static void removeAlarmBanner(Context context, String appid, int id)
	{
		Logger.logDebug("removeAlarmBanner appid:appid id: " + id);

		// Uses the same formula as setAlarmBanner, so appid "12" and id 3 cancel alarm 120003.
		id = Integer.parseInt(appid) * 10000 + id;
		cancelAlarm(context, id);
	}

	static void saveGlobalAlarmId(String id)
	{
		try {
			// One file per combined id under RuntimeConstants.ggeeDir in banner_alarm/, holding
			// the running app's id as UTF-8 text, which isNotification compares against.
			String path = RuntimeConstants.ggeeDir + "banner_alarm/";
			File ggeeDir = new File(path);
			if (!ggeeDir.isDirectory()) ggeeDir.mkdirs();
			File f = new File(ggeeDir, id);
			OutputStream out = new FileOutputStream(f);
			out.write(ServiceRegistry.getInstance().getAppId()
					.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Logger.logErrorException("setGlobalAlarmId error", e);
		}
	}

	static String getAlarmList(Context context)
	{
		String list = PrefReader.read(context, "alarm_list", "PLACEHOLDER_KEY0", "alarm");
		Logger.logDebug("getAlarmList list: " + list);
		return list;
	}

	static String readGlobalAlarmId(String id)
	{
		String appid = null;
		// Any failure, including a missing file, is logged and returns null, which isNotification
		// treats as no match.
		try {
			String path = RuntimeConstants.ggeeDir + "banner_alarm/";
			File ggeeDir = new File(path);
			File f = new File(ggeeDir, id);
			BufferedReader r = null;
			try {
				r = new BufferedReader(new InputStreamReader(
						new FileInputStream(f)));
				StringBuffer buf = new StringBuffer();
				int i;

				while ((i = r.read()) != -1)
					buf.append((char) i);
				appid = buf.toString();
			} finally {
				r.close();
			}
		} catch (Exception e) {
			Logger.logErrorException("setGlobalAlarmId error", e);
		}
		return appid;
	}

	static HashMap<String, String> getAlarmParams(Context context, int id)
	{
		HashMap<String, String> params = new HashMap<String, String>();

		String list = PrefReader.read(context, "alarm_params_" + id, "PLACEHOLDER_KEY0", "alarm");
		Logger.logDebug("getAlarmParams id: " + id + " data: " + list);
		// Pairs without a colon are skipped, e.g. "msg:a:b,x," yields only msg mapped to "a:b".
		String[] array = list.split(",");
		for (String temp : array)
		{
			if (temp.length() > 0)
			{
				String[] param = temp.split(":", 2);
				if (param.length == 2)
				{
					params.put(param[0], param[1]);
				}
			}
		}

		return params;
	}

	static void clearAlarmList(Context context)
	{
		PrefReader.write(context, "alarm_list", "", "PLACEHOLDER_KEY0", "alarm");
		Logger.logDebug("clearAlarmList");
	}

	static void removeAlarmFromList(Context context, int id)
	{
		final String[] alarmList = getAlarmList(context).split(",");
		String property = "";
		for (String temp : alarmList)
		{
			// Every token equal to id is dropped, duplicates included. Tokens are compared whole,
			// so removing 5 keeps 30005.
			if (temp.length() > 0 && !temp.equals(String.valueOf(id)))
			{
				property += temp + ",";
			}
		}

		PrefReader.write(context, "alarm_list", property, "PLACEHOLDER_KEY0", "alarm");
		Logger.logDebug("clearAlarmList id: " + id + " list: " + property);
	}

	static void addAlarmToList(Context context, int id)
	{
		if (isAlarmInList(context, id))
		{
			Logger.logDebug("clearAlarmList overwrite id: " + id);
		}
		else
		{
			String property = getAlarmList(context);
			if (property == null) property = "";

			property += id + ",";
			PrefReader.write(context, "alarm_list", property, "PLACEHOLDER_KEY0", "alarm");
			Logger.logDebug("setAlarmList id: " + id + " list: " + property);
		}
	}

	static boolean isAlarmInList(Context context, int id)
	{
		final String[] alarmList = getAlarmList(context).split(",");
		for (String temp : alarmList)
		{
			if (temp.length() > 0 && temp.equals(String.valueOf(id)))
			{
				return true;
			}
		}

		return false;
	}

	private static void cancelAlarm(Context context, int id)
	{
		Context appContext = context.getApplicationContext();
		try 
		{
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, AlarmReceiver.class);
			final HashMap<String, String> params = new HashMap<String, String>();
			params.putAll(getAlarmParams(context, id));
			String action = params.get("action");
			// cancel finds the alarm only if the PendingIntent matches the scheduled one in
			// component, action and request code. So the stored action is reused, falling back to
			// the notification action when no params were saved.
			if (action == null)
				intent.setAction(actions[0]);
			else
				intent.setAction(action);
			PendingIntent sender = PendingIntent.getBroadcast(appContext, id,
					intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			alarmManager.cancel(sender);

			// ゲーム別対応
			if (com.norratro.config.ServiceRegistry.getInstance().getServiceId() == 6 || com.norratro.config.ServiceRegistry.getInstance().getServiceId() == 12)
			{
				return;
			}

			// Skipped for service ids 6 and 12, matching scheduleAlarm, which records nothing for
			// them.
			removeAlarmFromList(context, id);
			clearAlarmParams(context, id);
		}
		catch (Exception e) {
			Logger.logErrorException("removeAlarmImpl error", e);
		}
	}

	private static final String[] actions = { "intent.action.notification",
			"intent.action.dialog" };

	/**
	 * Separates plain alarm ids from caller ids; resetAlarms uses it to decide what to reschedule.
	 */
	private static final int ALARM_OFFSET_VALUE = 30000;
}
