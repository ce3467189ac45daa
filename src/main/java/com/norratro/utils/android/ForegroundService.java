/*
 * Runs a service that its start intents move into or out of the foreground, showing a status-bar
 * notification while in the foreground. Every entry point (onStart, onStartCommand, onBind) passes
 * its intent to handleCommand, which builds the notification and a launch PendingIntent for the
 * foreground action. onCreate finds the platform's foreground methods by reflection once, and the
 * two compat methods then call whichever set was found. The SDK resource id of the service-name
 * string serves as the notification id on every path, so entering and leaving the foreground use
 * the same id.
 */
package com.norratro.utils.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norratro.GgeeSdk;
import com.norratro.config.ServiceRegistry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Keeps this service in the foreground, using startForeground/stopForeground
 * where available and setForeground otherwise.
 */
public class ForegroundService extends Service {

	/**
	 * Parameter type lists for the reflective lookups; they must match the platform signatures
	 * exactly or getMethod fails.
	 */
	private static final Class[] setForegroundSignature = new Class[] { boolean.class };
	private static final Class[] startForegroundSignature = new Class[] { int.class, Notification.class };
	private static final Class[] stopForegroundSignature = new Class[] { boolean.class };

	private NotificationManager notificationManager;
	private Method setForegroundMethod;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	/**
	 * Argument arrays reused on each call; each slot is overwritten before every invoke.
	 */
	private Object[] setForegroundArgs = new Object[1];
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];

	void stopForegroundCompat(int notifyId) {
		// stopForeground with true also removes the notification, so this path needs no separate
		// cancel.
		if (stopForegroundMethod != null) {
			stopForegroundArgs[0] = Boolean.TRUE;
			try {
				stopForegroundMethod.invoke(this, stopForegroundArgs);
			} catch (InvocationTargetException e) {
				Logger.logDebug("Unable to invoke stopForeground:" + e);
			} catch (IllegalAccessException e) {
				Logger.logDebug("Unable to invoke stopForeground:" + e);
			}
			return;
		}

		// Older path: the notification was posted on its own, so it is cancelled before the
		// foreground flag is cleared.
		notificationManager.cancel(notifyId);

		setForegroundArgs[0] = Boolean.FALSE;
		invokeMethod(setForegroundMethod, setForegroundArgs);
	}

	void startForegroundCompat(int notifyId, Notification notification) {
		// startForeground posts the notification as part of entering the foreground.
		if (startForegroundMethod != null) {
			startForegroundArgs[0] = Integer.valueOf(notifyId);
			startForegroundArgs[1] = notification;
			invokeMethod(startForegroundMethod, startForegroundArgs);
			return;
		}

		// Older path: the flag is set first, then the notification is posted under the same id
		// that stopForegroundCompat cancels.
		setForegroundArgs[0] = Boolean.TRUE;
		invokeMethod(setForegroundMethod, setForegroundArgs);
		notificationManager.notify(notifyId, notification);
	}

    /**
     * "com.norratro.FOREGROUND" shows a notification and enters the foreground; "com.norratro.BACKGROUND"
     * leaves it; any other action is ignored. A null intent is ignored as well.
     */
    void handleCommand(Intent intent) {    
    	if (intent == null) {
    		return;
    	}
    	if ("com.norratro.FOREGROUND".equals(intent.getAction())) {
    		String title = intent.getStringExtra("title");
    		// A missing or empty title falls back to the appid extra, which may itself be null.
    		if( title==null || title.length()==0 ) {
    			title = intent.getStringExtra("appid");
    		}
    		String className = intent.getStringExtra("class_name");
    		
    		Notification notification = new Notification(
                    GgeeSdk.getInstance().lookupInt("R.drawable.ggee_statusbar_icon"), title,
                    System.currentTimeMillis());

            Intent intentLaunch = new Intent(Intent.ACTION_MAIN);
            // Without a class_name extra, the launch intent names no component.
            if (className != null) intentLaunch.setClassName(this, className);

		    // The appid is passed on to the launched activity only when isNotVividLauncher returns
		    // false.
		    if(!ServiceRegistry.isNotVividLauncher(getApplicationContext())) {
		        intentLaunch.putExtra("appid", intent.getStringExtra("appid"));
		        Logger.logDebug("handleCommand appid:" + intent.getStringExtra("appid"));
		    }
            
            intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentLaunch.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            
    		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0, so the new
    		// extras take effect.
    		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intentLaunch, PendingIntent.FLAG_CANCEL_CURRENT);
    		
    		// With a message extra, NotificationBuilder supplies a new notification and the one
    		// built above is discarded.
    		if( intent.hasExtra("message") ) {
    			notification = NotificationBuilder.buildLargeNotificationNoId( getApplicationContext(), intent.getStringExtra("message"), System.currentTimeMillis(), contentIntent);
    		} else {
    			notification.setLatestEventInfo(this, getText(GgeeSdk.getInstance().lookupInt("R.string.ggee_service_name")),
    					title, contentIntent);
    		}
            // The same id must later reach stopForegroundCompat, which both onDestroy and the
            // background action supply.
            startForegroundCompat(GgeeSdk.getInstance().lookupInt("R.string.ggee_service_name"), notification);
    	} else if ("com.norratro.BACKGROUND".equals(intent.getAction())) {
    		stopForegroundCompat(GgeeSdk.getInstance().lookupInt("R.string.ggee_service_name"));
    	}
    }

    @Override
    public void onStart(Intent intent, int startId) {
    	handleCommand(intent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	handleCommand(intent);
    	// START_STICKY asks the system to restart the service after it is killed; a restart can
    	// deliver a null intent, which handleCommand ignores.
    	return START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Binding also runs the command, but no binder is returned.
        handleCommand(intent);
        return null;
    }

    void invokeMethod(Method method, Object[] args) {
        try {
            // Invocation failures are logged at debug level and otherwise ignored.
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
        	Logger.logDebug("Unable to invoke method:" + e);
        } catch (IllegalAccessException e) {
            Logger.logDebug("Unable to invoke method:" + e);
        }
    }
    
    @Override
    public void onCreate() {
        notificationManager = (NotificationManager)getSystemService( NOTIFICATION_SERVICE );

        try {
            // Both newer methods must be found; if either is missing, both are cleared and
            // setForeground is looked up instead.
            startForegroundMethod = getClass().getMethod("startForeground",
                    startForegroundSignature);
            stopForegroundMethod = getClass().getMethod("stopForeground",
                    stopForegroundSignature);
            // Returning here skips the setForeground lookup, so that field stays null whenever the
            // newer methods exist.
            return;
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            startForegroundMethod = null;
            stopForegroundMethod = null;
        }
        try {
            setForegroundMethod = getClass().getMethod("setForeground",
                    setForegroundSignature);
        } catch (NoSuchMethodException e) {
            // Neither way of entering the foreground exists, so creating the service fails.
            throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }
    
    @Override
    public void onDestroy() {
    	// Leaving the foreground also removes the notification when the service ends.
    	stopForegroundCompat(GgeeSdk.getInstance().lookupInt("R.string.ggee_service_name"));
    }
}
