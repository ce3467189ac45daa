/*
 * Turns coin-amount text into an int and posts, replaces or cancels coin-charge status-bar
 * notifications. The monetary unit is cached in a static field that is filled from a string
 * resource on first use unless setMonetaryUnit set it first. showRecoveryNotification and
 * cancelNotification change the shared notificationActive flag at once on the calling thread, but
 * post the notification work to the main looper. getGameDirectory only reads a cookie stored for
 * the store's game path.
 */
package com.norratro.purchase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.NotificationBuilder;
import com.norratro.utils.service.CookieStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoinChargeNotifier
{
	// UTF-8 bytes of the full-width digits '0' and '9'
	private static final byte[] rangeStartBytes = { -17, -68, -112 };
	private static final byte[] rangeEndBytes = { -17, -68, -103 };

	// UTF-8 bytes of the full-width comma
	private static final byte[] stripMarkBytes = { -17, -68, -116 };

	/**
	 * Set by showRecoveryNotification and cleared by cancelNotification before their posted work
	 * runs, so it tracks the last call and not whether the system still shows the notification.
	 */
	private static boolean notificationActive = false;
	private static String monetaryUnit = "";

	/**
	 * Returns -1 for null or empty text, for text with no digit run, and when parsing throws. For
	 * example, "1,200 coins" becomes "1200 coins" and yields 1200. "99999999999" overflows int, so
	 * the exception is caught and -1 is returned. Only the first digit run counts, so "3 packs of
	 * 50" yields 3.
	 */
	public static int parseCoinInt(String coinText)
	{
		Logger.logDebug("getCoinIntValue() coinText:" + coinText);

		int val = -1;
		if ((coinText != null) && (coinText.length() != 0))
		{
			try
			{
				// Separators are removed first so that a grouped number forms one run instead of
				// stopping at the first group.
				coinText = coinText.replaceAll(",", "");
				coinText = coinText.replaceAll(new String(stripMarkBytes, "UTF-8"), "");

				Matcher matcher = Pattern.compile("([0-9]+)").matcher(coinText);
				// Pass 0 uses the ASCII digit matcher. Pass 1 runs only if pass 0 found nothing
				// and switches to the range built from rangeStartBytes and rangeEndBytes. The
				// break keeps the first hit.
				for (int i = 0; i < 2; i++)
				{
					if (1 == i)
					{
						matcher = Pattern.compile("([" + new String(rangeStartBytes, "UTF-8") + "-" + new String(rangeEndBytes, "UTF-8") + "]+)").matcher(coinText);
					}

					if (matcher.find())
					{
						val = Integer.parseInt(matcher.group(0));
						break;
					}
				}
			}
			catch (Exception e)
			{
				Logger.logDebug("getCoinIntValue() Exception e:" + e.toString());
			}
		}

		Logger.logDebug("getCoinIntValue() val:" + val);

		return val;
	}

	/**
	 * id serves both as the PendingIntent request code and as the notification id. With
	 * FLAG_CANCEL_CURRENT, a second post under the same id replaces the earlier intent and
	 * notification. when is only logged, and the notification is stamped with the current time.
	 */
	private static void postChargeSuccessNotification(Context context, int id, long when)
	{
		Logger.logVerbose("showNotificationCoinChargeSuccessSub() id:" + id + " when:" + when);

		try
		{
			String appId = ServiceRegistry.getInstance().getAppId();
			try
			{
				// appId is passed to getLaunchIntent only if it parses as an int. Otherwise an
				// empty string is used.
				Integer.parseInt(appId);
			}
			catch (Exception e)
			{
				appId = "";
			}
			Logger.logVerbose("showNotificationCoinChargeSuccess() appId:" + appId);

			// The resource is read only while the cached unit is null or empty. The value then
			// persists for the life of the process.
			if ((monetaryUnit == null) || (monetaryUnit.length() == 0))
			{
				monetaryUnit = context.getString(context.getResources().getIdentifier("ggee_monetary_unit", "string", context.getPackageName()));
			}

			String text = context.getString(context.getResources().getIdentifier("ggee_notification_msg_coin_charge_success", "string", context.getPackageName()), new Object[] { monetaryUnit });

			// targetSdk 31 and later require FLAG_IMMUTABLE or FLAG_MUTABLE alongside
			// FLAG_CANCEL_CURRENT.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, id, ServiceRegistry.getInstance().getLaunchIntent(appId), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");

			Notification notification = NotificationBuilder.buildLargeNotification(context, id, text, System.currentTimeMillis(), pendingIntent);

			notificationManager.notify(id, notification);
		}
		catch (Exception e)
		{
			Logger.logErrorMessage("showNotificationCoinChargeSuccess() Exception e:" + e.toString());
		}
	}

	public static void showChargeSuccessNotification(Context context)
	{
		Logger.logVerbose("showNotificationCoinChargeSuccess()");

		long now = System.currentTimeMillis();

		// The cast keeps the low 32 bits of the millisecond clock, so calls at different
		// milliseconds get different ids and each posts its own notification.
		postChargeSuccessNotification(context, (int)now, now);
	}

	public static void showChargeSuccessNotificationWithId(Context context, int id)
	{
		Logger.logVerbose("showNotificationCoinChargeSuccess() id:" + id);

		long when = System.currentTimeMillis();

		postChargeSuccessNotification(context, id, when);
	}

	public static void showRecoveryNotification(final Context context, final int id, final long when)
	{
		// The flag is set before the post runs. isNotificationActive can therefore report true
		// while the notification is still queued.
		notificationActive = true;

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.logVerbose("showNotificationRecovery() id:" + id + " when:" + when);
				try
				{
					String text = context.getString(context.getResources().getIdentifier("ggee_notification_msg_coin_charge_recovery", "string", context.getPackageName()));

					Intent intent = new Intent();

					// Uses request code 0 and an empty Intent, unlike the success notification, so
					// tapping it starts no particular screen.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

					NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");

					Notification notification = NotificationBuilder.buildLargeNotification(context, id, text, System.currentTimeMillis(), pendingIntent);

					// An ongoing notification cannot be swiped away by the user; only
					// cancelNotification removes it.
					notification.flags = Notification.FLAG_ONGOING_EVENT;

					notificationManager.notify(id, notification);
				}
				catch (Exception e)
				{
					Logger.logErrorException("showNotificationRecovery()", e);
				}
			}
		});
	}

	public static boolean isNotificationActive()
	{
		return notificationActive;
	}

	public static String getGameDirectory(Context context)
	{
		// The store is initialised before every read, so callers need no setup of their own.
		CookieStore.init(context);
		return CookieStore.getCookie(context, JacketUrls.getStoreBaseUrl() + "game/", true, true);
	}

	public static void cancelNotification(final Context context, final int id)
	{
		// Cleared synchronously while the cancel itself waits on the main looper. This keeps the
		// flag consistent with the posting order of showRecoveryNotification.
		notificationActive = false;

		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				((NotificationManager)context.getSystemService("notification")).cancel(id);
			}
		});
	}

	/**
	 * Passing null or an empty string makes the next success notification reload the unit from
	 * resources.
	 */
	public static void setMonetaryUnit(String monetaryUnit)
	{
		CoinChargeNotifier.monetaryUnit = monetaryUnit;
	}
}
