/*
 * Static facade for an Android tracking SDK. It reads keys from the manifest meta-data to build
 * one shared tracer, and counts unmatched startSession/endSession calls to tell a new session from
 * one resumed within 60 seconds. Each user activity is recorded as a JSON string in the
 * "activityForTracking" SharedPreferences. Activities recorded before any context exists are held
 * in memory and replayed by startSession. Stored activities and impressions go out through the
 * tracer at session boundaries, on flush, when the stored count reaches 10, or at once for the
 * "fte" and "buy" groups. All state is static and shared. Most entry points run their work on the
 * UI thread when the context is an Activity, and each caught failure is recorded as an "error"
 * activity.
 */
package com.igaworks.adbrixtracersdk.interfaces;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.cores.ATUpdateLog;
import com.igaworks.adbrixtracersdk.cpe.CPECompletionHandler;
import com.igaworks.adbrixtracersdk.cpe.PromotionHandler;
import com.igaworks.adbrixtracersdk.db.ActivityInfoDAO;
import com.igaworks.adbrixtracersdk.db.AppImpressionDAO;
import com.igaworks.adbrixtracersdk.db.CPESessionImpressionDAO;
import com.igaworks.adbrixtracersdk.db.ConversionDAOForRetryCompletion;
import com.igaworks.adbrixtracersdk.db.ScheduleDAO;
import com.igaworks.adbrixtracersdk.db.TrackingParamDAO;
import com.igaworks.adbrixtracersdk.model.RetryCompleteConversion;
import com.igaworks.adbrixtracersdk.model.ScheduleContainer;
import com.igaworks.adbrixtracersdk.standalone.OpenUDID_manager;
import com.igaworks.adbrixtracersdk.util.AdbrixLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ADBrixManager {
	public static final String TAG = "ADBrixManager";
	public static final String CREATED_AT_DATE_FORMAT = "yyyyMMddHHmmss";
	public static final String AD_SPACE_GROUP = "adspace";
	/**
	 * Groups whose activities make activityImpl call flush() immediately instead of waiting for
	 * the stored count to reach 10; filled once by the static block below.
	 */
	public static final List<String> GROUPS_FOR_TRACKING_INSTANTLY = new ArrayList<String>();
	static{
		GROUPS_FOR_TRACKING_INSTANTLY.add("fte");
		GROUPS_FOR_TRACKING_INSTANTLY.add("buy");
	}

	/**
	 * Set only by startSessionImpl and null until then, so most entry points log an error and
	 * activityImpl queues instead of storing; may hold an Activity, which decides whether work is
	 * posted to the UI thread.
	 */
	static Context appContext;
	/**
	 * Built once by createTracerInstance from meta-data; later calls only hand it the current
	 * context.
	 */
	private static ADBrixTracer tracerInstance = null;
	/**
	 * These three keys are filled from meta-data in createTracerInstance and copied into the
	 * shared request parameter on every startSessionImpl.
	 */
	private static String appkey = "";
	private static String hashkey = "";
	private static String marketInfo = "";
	private static boolean security_enable = false;
	private static boolean test_server_enable = false;
	/**
	 * elapsedRealtime at which the current session started; endSessionImpl subtracts it to get
	 * endSessionParam, the session length in milliseconds.
	 */
	private static long startSessionTime = 0;
	private static long endSession = 0;
	/**
	 * elapsedRealtime of the last endSession that brought the open count to 0; 0 means a session
	 * is open, none has ended yet, or a reset happened, and startSessionImpl then treats the next
	 * start as a new session.
	 */
	private static long endTimer = 0;
	/**
	 * Length of the last finished session in milliseconds, sent as the "session"/"end" param and
	 * passed to getActivityListParam at the next start.
	 */
	private static long endSessionParam = 0;
	/**
	 * 60 000 ms: a start that comes within this gap after the last end continues the old session
	 * instead of opening a new one.
	 */
	private static long ContinueSessionMillis = 60 * 1000;
	/**
	 * True when startSessionImpl decided a new session begins; only then is the app launch count
	 * increased.
	 */
	private static boolean shouldSendCompleteCall = false; 
	/**
	 * Shared request parameter used by every tracer call; loaded through getATRequestParameter by
	 * startSessionImpl or onReceiveReferral.
	 */
	static ATRequestParameter parameter;
	/**
	 * Number of startSession calls not yet matched by endSession; raised only when
	 * enableDetailAdbrix is set, never below 0, and reset when it reaches 4 at a start.
	 */
	private static int session_stack_count = 0;
	/**
	 * Demographic pairs saved while appContext was null; endSessionImpl copies them into
	 * "demoForTracking" and clears the list.
	 */
	private static List localDemographicInfo;

	/**
	 * JSONObjects with group, activity, param and createdAt recorded before any context was set;
	 * replayed and cleared by restoreActivityForNullContext.
	 */
	private static List restoreForNullContext = new ArrayList();
	// set from meta-data: true when detailed adbrix tracking is enabled
	private static boolean enableDetailAdbrix = false; 
	/**
	 * Last recorded group and activity, sent as prev_* with each new one; reset to "" when a new
	 * session starts and left unchanged by "session"/"end".
	 */
	private static String prev_activity = "";
	private static String prev_group = "";

	/**
	 * Values for setGender, stored as the strings "1" and "2".
	 */
	public class Gender{
		public static final int FEMALE = 1;
		public static final int MALE = 2;
	}

	/**
	 * Sends the referral call only after startSession has set appContext and only while the
	 * parameter's referral key is below 1, passing the activities that activityImpl stored for the
	 * referral; the given context is used only to read those activities.
	 */
	public static void onReceiveReferral(Context context) {
		try {
			if (appContext == null) {
				Log.e("IGAW_QA",
						"ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			} else {
				if(parameter  == null)
					parameter = ATRequestParameter
					.getATRequestParameter(appContext);

				if (parameter.getReferralKey() < 1) {
					ADBrixTracer tracer = ADBrixManager
							.createTracerInstance(appContext);
					
					ArrayList activityList = ActivityInfoDAO.getActivityInfoForReferral(context);

					tracer.referrerCallForADBrix(parameter, appContext, activityList);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				ADBrixManager.error("AB_OnReceiveReferralError", stackTrace);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the permission is granted to this package; any exception yields
	 * false. The result is only logged.
	 */
	private static boolean checkPermission(Context context, String permission){
		boolean retValue = false;

		try{
			PackageManager pm = context.getPackageManager();

			int has_permission = pm.checkPermission(permission,
					context.getPackageName());
			if(has_permission == PackageManager.PERMISSION_GRANTED)
				retValue = true;
		}catch (Exception e){
			e.printStackTrace();
		}


		return retValue;
	}

	/**
	 * True when the SDK receiver class is declared in the manifest; a missing receiver gives false
	 * without logging, while other errors are logged and also give false.
	 */
	private static boolean checkReceiver(Context context){
		boolean retValue = false;

		try{			
			PackageManager pm = context.getPackageManager();

			if (pm.getReceiverInfo(
					new ComponentName(context,
							"com.igaworks.adbrixtracersdk.cores.ADBrixReceiver"),
							PackageManager.GET_META_DATA) != null)
				retValue = true;
		}catch (PackageManager.NameNotFoundException e) {
		}catch (Exception e) {			
			AdbrixLogger.Logging(context,"ADBrixManager",
					"checkReceiver error : "+e.toString(), 0);
		}

		return retValue;
	}



	/**
	 * The first call reads meta-data, stores the keys in the static fields and builds the tracer;
	 * later calls only call setContext. If the meta-data read fails before the tracer is built,
	 * the error is reported and null is returned, so callers must allow for a null tracer.
	 */
	private static ADBrixTracer createTracerInstance(Context context) {
		try {
			if (tracerInstance == null) {
				ApplicationInfo appInfo = null;
				PackageManager pm = context.getPackageManager();
				appInfo = pm.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				
				// Without any meta-data no key can be read, so the exception skips tracer creation
				// and goes to the error report below.
				if(appInfo.metaData==null){
					throw new Exception("ADBrix SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
				}

				// Source 1: the adPOPcorn keys are used, and detail tracking follows the Boolean
				// value of this flag; a non-Boolean value makes the cast throw and stops setup.
				if (appInfo.metaData
						.containsKey("adPOPcorn_enable_adbrix_tracking")) {
					appkey = (String) appInfo.metaData
					.get("adPOPcorn_media_key");

					hashkey = (String) appInfo.metaData
					.get("adPOPcorn_hash_key");

					marketInfo = (String) appInfo.metaData
					.get("adPOPcorn_market_info");

					enableDetailAdbrix = (Boolean) appInfo.metaData
					.get("adPOPcorn_enable_adbrix_tracking");

					Log.d("IGAW_QA",
							"ADBrixManager > 1. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
				} else if (appInfo.metaData
						.containsKey("adPOPcorn_media_key")) {
					appkey = (String) appInfo.metaData
					.get("adPOPcorn_media_key");

					hashkey = (String) appInfo.metaData
					.get("adPOPcorn_hash_key");

					marketInfo = (String) appInfo.metaData
					.get("adPOPcorn_market_info");

					enableDetailAdbrix = false;

					Log.d("IGAW_QA",
							"ADBrixManager > 2. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
				} else {

					if (appInfo.metaData.containsKey("tracer_app_key")) {
						appkey = String
						.valueOf(appInfo.metaData
								.get("tracer_app_key"));
					} else if (appInfo.metaData
							.containsKey("adbrix_app_key")) {
						appkey = String
						.valueOf(appInfo.metaData
								.get("adbrix_app_key"));
					}

					if (appInfo.metaData.containsKey("tracer_hash_key")) {
						hashkey = String
						.valueOf(appInfo.metaData
								.get("tracer_hash_key"));
					} else if (appInfo.metaData
							.containsKey("adbrix_hash_key")) {
						hashkey = String
						.valueOf(appInfo.metaData
								.get("adbrix_hash_key"));
					}

					if (appInfo.metaData.containsKey("tracer_market_info")) {
						marketInfo = String
						.valueOf(appInfo.metaData
								.get("tracer_market_info"));
					} else if (appInfo.metaData
							.containsKey("adbrix_market_info")) {
						marketInfo = String
						.valueOf(appInfo.metaData
								.get("adbrix_market_info"));
					} else {
						marketInfo = "google";
					}

					enableDetailAdbrix = true;

					Log.d("IGAW_QA",
							"ADBrixManager > 3. ADBRIX meta-data used in sdk.");
				}

				if (appInfo.metaData.containsKey("tracer_high_security")) {
					security_enable = ((Boolean) appInfo.metaData
							.get("tracer_high_security")).booleanValue();
				} else {
					security_enable = false;
				}
				
				if (appInfo.metaData.containsKey("use_test_server")) {
					test_server_enable = ((Boolean) appInfo.metaData
							.get("use_test_server")).booleanValue();
					
					if(test_server_enable){
						security_enable = false;
					}
				} else {
					test_server_enable = false;
				}

				tracerInstance = new ADBrixTracer(appkey, hashkey, marketInfo, security_enable, test_server_enable, context);
				// A failed OpenUDID sync is ignored so that it cannot undo the tracer that was
				// just built.
				try {		
					OpenUDID_manager.sync(context);
				} catch (Exception e) {
				}

				// A fresh tracer starts with no open sessions, so the start/end balance begins
				// again from 0.
				session_stack_count = 0;

				Log.d("IGAW_QA",
						"ADBrixManager > version : "+ ATUpdateLog.VERSION);
				Log.d("IGAW_QA",
						"ADBrixManager > appkey : " + appkey);
				Log.d("IGAW_QA",
						"ADBrixManager > marketInfo : "
								+ marketInfo);
				Log.d("IGAW_QA",
						"ADBrixManager > enableDetailAdbrix : "
								+ enableDetailAdbrix);

				// These checks only feed the log lines and change no behaviour.
				Log.d("IGAW_QA",
						"ADBrixManager > set READ_EXTERNAL_STORAGE permission : "
								+ checkPermission(
										context,
										"android.permission.READ_EXTERNAL_STORAGE"));
				Log.d("IGAW_QA",
						"ADBrixManager > set WRITE_EXTERNAL_STORAGE permission : "
								+ checkPermission(
										context,
										"android.permission.WRITE_EXTERNAL_STORAGE"));
				Log.d("IGAW_QA",
						"ADBrixManager > set Adbrix Receiver : "
								+ checkReceiver(context));
			} else {
				tracerInstance.setContext(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				ADBrixManager.error("AB_CreateTracerInstanceError", stackTrace);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return tracerInstance;
	}

	/**
	 * @param context
	 * @return ADBrixTracer
	 */
	public static ADBrixTracer getTracer(Context context) {
		// Lazily builds the tracer through createTracerInstance; it can still return null if the
		// meta-data could not be read.
		if (tracerInstance == null)
			tracerInstance = ADBrixManager.createTracerInstance(context);

		return tracerInstance;
	}

	/**
	 * Builds the tracer and a new ATRequestParameter filled with the current keys, whereas
	 * startSessionImpl loads its parameter through getATRequestParameter.
	 */
	private static void init(Context context) {
		Log.d("TracerLauncher", "init");

		tracerInstance = ADBrixManager.createTracerInstance(context);

		parameter = new ATRequestParameter(context);

		parameter.setAppKey(appkey);
		parameter.setMc(appkey);
		parameter.setActivityName("start");
		parameter.setMarketPlace(marketInfo);
		parameter.setSecurity_enable(security_enable);
		parameter.setHashkey(hashkey);
	}

	/**
	 * Starts a tracking session; with an Activity context the work runs on the UI thread.
	 * 
	 * @param context
	 */
	public static void startSession(final Context context) {
		try {
			// runOnUiThread runs the work at once when already on the UI thread and posts it
			// otherwise. Queued activities are replayed only after startSessionImpl, so that
			// appContext is set when they are stored again.
			if (context instanceof Activity){
				((Activity)context).runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							startSessionImpl(context);
							try {
								restoreActivityForNullContext(context);	
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
	
					});
			}else{
				startSessionImpl(context);
				restoreActivityForNullContext(context);	
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				ADBrixManager.error("AB_ActivityError", stackTrace);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Order matters here: context and tracer first, then the parameter keys, referral, the
	 * session-continuation decision, CPE retries, sending stored data, the schedule and finally
	 * the "session"/"start" activity and the open count.
	 */
	static void startSessionImpl(final Context c) {
		try {
			appContext = c;
			tracerInstance = ADBrixManager.createTracerInstance(appContext);
			
			Log.d("IGAW_QA",
					"ADBrixManager > startSession() : " +
							"statck_count :" + session_stack_count);

			parameter = ATRequestParameter
			.getATRequestParameter(appContext);

			parameter.setAppKey(appkey);
			parameter.setMc(appkey);
			parameter.setActivityName("start");
			parameter.setMarketPlace(marketInfo);
			parameter.setSecurity_enable(security_enable);
			parameter.setHashkey(hashkey);
			
			//adbrix customIcon process
			tracerInstance.initCustomIcon();

			// Four starts without matching ends are taken as missing endSession calls; clearing
			// the count and endTimer makes this start count as a new session.
			if (session_stack_count >= 4) {
				android.util.Log
				.e(TAG,
						"The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");

				Log.e("IGAW_QA",
						"ADBrixManager > startSession() : The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");

				session_stack_count = 0;
				endTimer = 0;
			}

			/** InstallReferral **/
			SharedPreferences sharedPreferences = AppImpressionDAO.getSharedPreferencesForFirstStart(appContext);
			if ((!sharedPreferences.contains("fts") || parameter
					.getReferralKey() == -1) && enableDetailAdbrix) {
				AppImpressionDAO.addFirstStartToSP(appContext);
				if (parameter.getReferralKey() == -1) {
					ArrayList activityList = ActivityInfoDAO.getActivityInfoForReferral(appContext);

					tracerInstance.referrerCallForADBrix(parameter,
							appContext, activityList);

				}
			}

			// Example: count 0 and endTimer at 100 000 ms; a start at 130 000 gives a gap of 30
			// 000 ≤ 60 000, so the session continues, while a start at 170 000 gives 70 000 and a
			// new session. A count above 0 always continues, and endTimer 0 always means a new
			// session.
			boolean bWithinContinueSessionMillis = true;

			if (session_stack_count == 0) {
				if (endTimer > 0) {
					if (SystemClock.elapsedRealtime() - endTimer > ContinueSessionMillis){
						bWithinContinueSessionMillis = false;
					}else{
						bWithinContinueSessionMillis = true;							
					}
				} else {
					bWithinContinueSessionMillis = false;
				}
			} else {
				bWithinContinueSessionMillis = true;								
			}

			if(bWithinContinueSessionMillis){
				shouldSendCompleteCall = false;
			}else{
				shouldSendCompleteCall = true;
				// The start time is taken only for a new session, so a resumed session's length
				// counts from its first start.
				startSessionTime = SystemClock.elapsedRealtime();
			}

			if(shouldSendCompleteCall) {
				parameter.increaseAppLaunchCount();
			}

			// Conversions tried 3 or more times are removed; the keys of the rest go to a single
			// CPE completion call, which is made even when every conversion was removed.
			ConversionDAOForRetryCompletion conversionDAOForRetryCompletion = 
				ConversionDAOForRetryCompletion.getDAO(appContext);
			List<RetryCompleteConversion> retryCompleteConversions = conversionDAOForRetryCompletion.getRetryConversions();
			if(retryCompleteConversions != null && retryCompleteConversions.size() > 0) {
				AdbrixLogger.Logging(appContext, TAG, "cpe complete retry start, the num of conversion = " + retryCompleteConversions.size(), Log.DEBUG);
				ArrayList<Integer> conversionKeys = new ArrayList<Integer>();
				for(RetryCompleteConversion conversion : retryCompleteConversions) {
					if(conversion.getRetryCount() >= 3) { // 3번 시도 후 지우기
						conversionDAOForRetryCompletion.removeRetryCount(conversion.getConversionKey());		 
						AdbrixLogger.Logging(appContext, TAG, "cpe complete retry failed 3 times, conversionKey = " + conversion.getConversionKey(), Log.DEBUG);
					} else {
						conversionKeys.add(conversion.getConversionKey());
						AdbrixLogger.Logging(appContext, TAG, "cpe complete retry, conversionKey = " + conversion.getConversionKey(), Log.DEBUG);
					}
				}		

				ArrayList activityListParam = com.igaworks.adbrixtracersdk.db.TrackingParamDAO
				.getActivityListParam(appContext, "session",
						"start", endSessionParam);

				ArrayList impListParam = com.igaworks.adbrixtracersdk.db.TrackingParamDAO
				.getImpListParam(appContext);

				tracerInstance.completeCPECallForADBrix(parameter, appContext, activityListParam, impListParam, conversionKeys);
			}


			SharedPreferences sp_for_higher_ver = appContext
			.getSharedPreferences(
					"activityForTracking",
					Context.MODE_PRIVATE);
			sp_for_higher_ver.getAll();

			// Sends whatever activities and impressions are stored before this session's own
			// "session"/"start" is recorded, so that start goes out with a later send.
			ArrayList activityListParam = com.igaworks.adbrixtracersdk.db.TrackingParamDAO
			.getActivityListParam(appContext, "session",
					"start", endSessionParam);

			ArrayList impListParam = com.igaworks.adbrixtracersdk.db.TrackingParamDAO
			.getImpListParam(appContext);

			if ((activityListParam != null && activityListParam.size() > 0)
					|| (impListParam != null && impListParam.size() > 0)) {

				tracerInstance.trackingForADBrix(parameter, appContext,
						activityListParam, impListParam);
			}
			
			// The schedule is fetched on every new session and also whenever the tracer holds no
			// schedule yet.
			if(!bWithinContinueSessionMillis || ADBrixTracer.schedule == null){
				ScheduleDAO dao = ScheduleDAO.getInstance();
				ScheduleContainer schedule = dao.getSchedule(appContext);
				tracerInstance.getScheduleForADBrix(parameter, appContext, schedule);
			}

			// Only a new session clears the CPE session impressions, the pending campaigns and the
			// previous-activity memory before recording "session"/"start".
			if (!bWithinContinueSessionMillis) {
				CPESessionImpressionDAO cpeSessionImpressionDAO = CPESessionImpressionDAO.getInstance();
				cpeSessionImpressionDAO.clearImpressionData(appContext);
				
				PromotionHandler.nextCampaigns.clear();

				prev_activity = "";
				prev_group = "";

				activity("session", "start", null, null, appContext);
			}

			// A session is open now, so no end time is pending.
			endTimer = 0;

			// Without detail tracking the count stays 0, so every endSession closes the session
			// and sets endTimer.
			if (enableDetailAdbrix)
				session_stack_count++;

			if (parameter != null)
				com.igaworks.adbrixtracersdk.util.AdbrixLogger
						.Logging(
								appContext,
								"IGAW_QA",
								String.format("channel_type : %d",parameter.getChannelType()),
								Log.DEBUG, false);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				ADBrixManager.error("AB_ActivityError", stackTrace);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void endSession() {
		try {
			// Uses the context stored by startSession, since endSession takes none.
			if (appContext instanceof Activity){
				((Activity)appContext).runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							endSessionImpl();
						}
	
					});
			}else{
				endSessionImpl();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				ADBrixManager.error("AB_EndSessionError", stackTrace);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The count falls by one; at 0 the session closes, its length is computed and stored data is
	 * sent. The demographic step runs on every call.
	 */
	static void endSessionImpl() {
		try {
			Log.d("IGAW_QA",
					"endSession : statck_count : " + session_stack_count);

			if (appContext == null) {
				Log.e("IGAW_QA",
						"ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			} else {
				ADBrixTracer tracer = ADBrixManager
						.createTracerInstance(appContext);

				endSession = SystemClock.elapsedRealtime();

				// keep extra endSession() calls from pushing the count below zero
				if (session_stack_count > 0) {
					session_stack_count--;
				}

				// Example: startSessionTime 100 000 and endSession 145 000 give endSessionParam 45
				// 000, and endTimer 145 000 opens the 60-second continuation window. While starts
				// are still unmatched, endTimer stays 0.
				if (session_stack_count == 0) {
					endTimer = endSession;
					endSessionParam = endSession
							- startSessionTime;
				} else {
					endTimer = 0;
				}

				// Stored data is sent only when the last open start is matched, not on each inner
				// end.
				if (session_stack_count == 0) {
					ArrayList activityListParam = com.igaworks.adbrixtracersdk.db.TrackingParamDAO
							.getActivityListParam(appContext, "session",
									"end", 0);

					ArrayList impListParam = com.igaworks.adbrixtracersdk.db.TrackingParamDAO
							.getImpListParam(appContext);

					if ((activityListParam != null && activityListParam
							.size() > 0)
							|| (impListParam != null && impListParam.size() > 0)) {
						tracer.trackingForADBrix(parameter, appContext,
								activityListParam, impListParam);
					}
				}

				SharedPreferences saved_informations = appContext
						.getSharedPreferences(
								"demoForTracking",
								Context.MODE_PRIVATE);

				// Pairs saved before a context existed are written first, so the check below sees
				// them.
				if (localDemographicInfo != null
						&& localDemographicInfo.size() > 0) {
					SharedPreferences.Editor editor_saved_informations = saved_informations
							.edit();
					for (int i = 0; i < localDemographicInfo.size(); i++) {
						NameValuePair pair = (NameValuePair) localDemographicInfo
								.get(i);
						editor_saved_informations.putString(
								pair.getName(), pair.getValue());
					}
					editor_saved_informations.commit();
					localDemographicInfo
							.clear();
				}

				Map<String, ?> savedModels_demoForTracking = saved_informations
						.getAll();

				// The demographic call is made whenever "demoForTracking" holds any entry.
				if (savedModels_demoForTracking.values().size() != 0)
					tracer.demographicCallForADBrix(
							parameter, appContext);

				// "session"/"end" is recorded after the send above, with the session length as
				// param, so it goes out with a later send.
				if (session_stack_count == 0)
					activity("session", "end",
							Long.toString(endSessionParam), null, appContext);

			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				ADBrixManager.error("AB_EndSessionImplError", stackTrace);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * With a context, the value is written both to "persistantDemoForTracking" and to
	 * "demoForTracking", the store that endSessionImpl checks. Without one, it is kept in
	 * localDemographicInfo until the next endSession. A repeated key overwrites its earlier value.
	 */
	private static void save_demographic(String key, String value) {
		try {
			AdbrixLogger
					.Logging(
							appContext,
							"IGAW_QA",
							"ADBrixManager > save_demographic() >> key "
									+ key
									+ " value : "
									+ value,
							Log.DEBUG);

			String json = "";

			json += "{";
			json += "\"demo_key\":" + "\"" + key + "\"" + ",";
			json += "\"demo_value\":" + "\"" + value + "\"";
			json += "}";

			if (appContext != null) {
				SharedPreferences saved_informations_PersePolicy = appContext
						.getSharedPreferences(
								"persistantDemoForTracking",
								Context.MODE_PRIVATE);

				SharedPreferences.Editor editor_saved_informations = saved_informations_PersePolicy
						.edit();

				editor_saved_informations.putString(key, value);
				editor_saved_informations.commit();
			}

			if (appContext == null) {
				if (localDemographicInfo == null)
					localDemographicInfo = new ArrayList();

				localDemographicInfo
						.add(new BasicNameValuePair(key, value));

			} else {

				SharedPreferences saved_informations = appContext
						.getSharedPreferences(
								"demoForTracking",
								Context.MODE_PRIVATE);

				SharedPreferences.Editor editor_saved_informations = saved_informations.edit();
				editor_saved_informations.putString(key, value);
				editor_saved_informations.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				ADBrixManager.error("AB_SaveDemoError", stackTrace);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void setDemographic(String key, String value) {
		save_demographic(key, value);
	}

	/**
	 * Expects a Gender constant; the number is stored as its decimal string.
	 */
	public static void setGender(int gender) {
		save_demographic("gender", Integer.toString(gender));
	}

	public static void setAge(int age) {
		save_demographic("age", Integer.toString(age));
	}

	public static void setUserId(String userId) {
		save_demographic("userId", userId);
	}

	/**
	 * The activity wrappers below only pick a group and pass the static appContext, so calls made
	 * before startSession are queued for replay.
	 */
	@Deprecated
	public static void viral(String viral_activity) {
		activity("viral", viral_activity, null, null, appContext);
	}

	@Deprecated
	public static void viral(String viral_activity, String param) {
		activity("viral", viral_activity, param, null, appContext);
	}

	/**
	 * "buy" is an instant group, so each buy activity triggers a flush.
	 */
	public static void buy(String buy_activity) {
		activity("buy", buy_activity, null, null, appContext);
	}

	public static void buy(String buy_activity, String param) {
		activity("buy", buy_activity, param, null, appContext);
	}

	@Deprecated
	public static void custom(String custom_activity) {
		activity("custom", custom_activity, null, null, appContext);
	}

	@Deprecated
	public static void custom(String group, String custom_activity, String param) {
		activity(group, custom_activity, param, null, appContext);
	}

	@Deprecated
	public static void custom(String group, String custom_activity) {
		activity(group, custom_activity, null, null, appContext);
	}

	/**
	 * "fte" is an instant group, so each first-time-experience activity triggers a flush.
	 */
	public static void firstTimeExperience(String fte_activity) {
		activity("fte", fte_activity, null, null, appContext);
	}

	public static void firstTimeExperience(String fte_activity, String param) {
		activity("fte", fte_activity, param, null, appContext);
	}

	public static void retention(String ret_activity) {
		activity("ret", ret_activity, null, null, appContext);
	}

	public static void retention(String ret_activity, String param) {
		activity("ret", ret_activity, param, null, appContext);
	}

	/**
	 * Sends every stored activity and impression, using "n/a" with 0 where a session group, name
	 * and length are passed elsewhere. The tracer is created before the UI-thread hop so that the
	 * posted work can use it.
	 */
	public static void flush() {
		try {
			if (appContext == null) {
				Log.e("IGAW_QA",
						"ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			} else {
				com.igaworks.adbrixtracersdk.util.AdbrixLogger
				.Logging(appContext, "IGAW_QA",
						"ADBrixManager > flush started",
						Log.DEBUG, false);
				
				final ADBrixTracer tracer = ADBrixManager
				.createTracerInstance(appContext);
		
				if (appContext instanceof Activity){
					((Activity)appContext).runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							// getActivityListParam and getImpListParam may return null, so each
							// list is null-checked before its size is logged and before it is
							// sent.
							ArrayList activityListParam = com.igaworks.adbrixtracersdk.db.TrackingParamDAO
									.getActivityListParam(appContext, "n/a",
											"n/a", 0);

							ArrayList impListParam = com.igaworks.adbrixtracersdk.db.TrackingParamDAO
									.getImpListParam(appContext);

							int activityCount = 0;
							int impressionCount = 0;
							
							if(activityListParam != null)
								activityCount = activityListParam.size();
							
							if(impListParam != null)
								impressionCount = impListParam.size();
							
							AdbrixLogger
							.Logging(
									appContext,
									"IGAW_QA",
									String.format("ADBrixManager > flush data - activity : %d, imp : %d",
											activityCount, impressionCount),
											Log.DEBUG, false);
				
							if ((activityListParam != null && activityListParam.size() > 0)
									|| (impListParam != null && impListParam.size() > 0)) {
			
								tracer.trackingForADBrix(parameter, appContext,
										activityListParam, impListParam);
							}
						}

					});
				}else{
					// Same work as the UI-thread branch, run directly on the calling thread.
					ArrayList activityListParam = com.igaworks.adbrixtracersdk.db.TrackingParamDAO
					.getActivityListParam(appContext, "n/a",
							"n/a", 0);

					ArrayList impListParam = com.igaworks.adbrixtracersdk.db.TrackingParamDAO
					.getImpListParam(appContext);

					int activityCount = 0;
					int impressionCount = 0;
					
					if(activityListParam != null)
						activityCount = activityListParam.size();
					
					if(impListParam != null)
						impressionCount = impListParam.size();
					
					AdbrixLogger
					.Logging(
							appContext,
							"IGAW_QA",
							String.format("ADBrixManager > flush data - activity : %d, imp : %d",
									activityCount, impressionCount),
									Log.DEBUG, false);
		
					if ((activityListParam != null && activityListParam.size() > 0)
							|| (impListParam != null && impListParam.size() > 0)) {
	
						tracer.trackingForADBrix(parameter, appContext,
								activityListParam, impListParam);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				ADBrixManager.error("AB_FlushError", stackTrace);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the given Activity for PromotionHandler's dialogs, then records an "adspace" activity
	 * named after the ad space.
	 */
	public static void showAD(String ad_space_name, Activity activity) {
		PromotionHandler.dialogOpenner = activity;
		activity(AD_SPACE_GROUP, ad_space_name, null, null, appContext);
	}

	/**
	 * Records the exception message as the param of an "error" activity.
	 */
	@Deprecated
	public static void error(String activity, Exception e) {
		activity("error", activity, e.getMessage(), null, appContext);
	}

	@Deprecated
	public static void error(String activity, String param) {
		activity("error", activity, param, null, appContext);
	}

	/**
	 * Runs activityImpl on the UI thread when the context is an Activity, otherwise on the calling
	 * thread.
	 */
	private static void activity(final String group, final String activity, final String param, final String createdAt, final Context c) {
		try {
			if (c instanceof Activity){
				((Activity)c).runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							activityImpl(group, activity, param, createdAt, c);
						}

					});
			}else{
				activityImpl(group, activity, param, createdAt, c);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				ADBrixManager.error("AB_ActivityError", stackTrace);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Each queued object is replayed through activity with its original createdAt, so it keeps the
	 * time it was first recorded. A missing key is passed as null, and the list is cleared after
	 * the whole loop.
	 */
	static void restoreActivityForNullContext(Context context){
		try{
			if (restoreForNullContext != null
					&& restoreForNullContext.size() > 0) {

				Iterator iter = restoreForNullContext.iterator();

				while (iter.hasNext()) {
					JSONObject obj = (JSONObject) iter.next();

					String group = null;
					String activity = null;
					String param = null;
					String createdAt = null;

					if (obj.has("group"))
						group = obj.getString("group");

					if (obj.has("activity"))
						activity = obj.getString("activity");

					if (obj.has("param"))
						param = obj.getString("param");

					if (obj.has("createdAt"))
						createdAt = obj.getString("createdAt");

					activity(group, activity, param, createdAt, context);

					Log.d("IGAW_QA",
							"ADBrixManager >restore activity for null context : "
									+ group
									+ " / "
									+ activity
									+ " / " + param + "/" + createdAt);

				}

				restoreForNullContext.clear();
			}
		}catch (Exception e){
			e.printStackTrace();			
		}
	}

	/**
	 * Builds the activity's JSON text, stores it under a time-based key, may copy it for the
	 * referral, updates prev_*, checks CPE completion and flushes when needed.
	 */
	static void activityImpl(String group, String activity, String param, String createdAt, Context c) {
		try {
			Date current_date = Calendar.getInstance().getTime();
			
			// Without a given time, the current time is formatted with CREATED_AT_DATE_FORMAT into
			// a 14-digit string.
			if(createdAt == null || createdAt.length() < 1){
				DateFormat df = new SimpleDateFormat(
					ADBrixManager.CREATED_AT_DATE_FORMAT, Locale.KOREA);
				createdAt = 
					String.format("%s", df.format(current_date));
			}

			if (appContext == null) {
				// keep the activity until a context is set by startSession()
				if(!group.equals("error")){
					JSONObject obj = new JSONObject();

					obj.put("group", group);
					obj.put("activity", activity);
					obj.put("param", param);
					obj.put("createdAt", createdAt);

					restoreForNullContext.add(obj);
				}
								
				Log.e("IGAW_QA",
						"ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			} else {
				// Without a tracer an error is only stored, since building one here reports through error() again.
				if (tracerInstance != null || !group.equals("error"))
					createTracerInstance(appContext);

				Log.d("IGAW_QA",
						"ADBrixManager > activity : " + prev_group
								+ " / " + prev_activity + " / " + group
								+ " / " + activity + " / "
								+ param + " / " + createdAt);

				// The JSON comes from ATRequestParameter. If that throws, the text is built by
				// hand with an empty param string whenever param is null or empty, and the failure
				// is logged.
				String text = "";

				try {
					text = ATRequestParameter
							.convertActivityStringToJson(prev_group,
									prev_activity, group, activity,
									param, createdAt);
				} catch (Exception e) {

					if (param != null
							&& param.length() > 0) {

						text += "{";
						text += "\"prev_group\":" + "\"" + prev_group + "\""
								+ ",";
						text += "\"prev_activity\":" + "\"" + prev_activity
								+ "\"" + ",";
						text += "\"group\":" + "\"" + group + "\"" + ",";
						text += "\"activity\":" + "\"" + activity + "\""
								+ ",";
						text += "\"param\":" + "\"" + param + "\"" + ",";
						text += "\"created_at\":" + "\"" + createdAt + "\"";
					} else {

						text += "{";
						text += "\"prev_group\":" + "\"" + prev_group + "\""
								+ ",";
						text += "\"prev_activity\":" + "\"" + prev_activity
								+ "\"" + ",";
						text += "\"group\":" + "\"" + group + "\"" + ",";
						text += "\"activity\":" + "\"" + activity + "\""
								+ ",";
						text += "\"param\":" + "\"" + "\"" + ",";
						text += "\"created_at\":" + "\"" + createdAt + "\"";
					}
					text += "}";

					com.igaworks.adbrixtracersdk.util.AdbrixLogger
							.Logging(
									c,
									"IGAW_QA",
									"error occurred during create activity_info text : "
											+ e.toString(),
											0);
				}

				SharedPreferences sp_for_higher_ver = c
						.getSharedPreferences(
								"activityForTracking",
								Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = sp_for_higher_ver.edit();
				// The key is millis_group_activity, so the same group and activity recorded twice
				// in one millisecond keep only the second text.
				editor.putString(
						Long.toString(current_date.getTime()) + "_" + group
								+ "_" + activity, text)
						.commit();

				try{
					// Before the first counted launch and before any referral key exists, the
					// activity is also saved for the referral call.
					if (parameter.getappLaunchCount() < 1
							&& parameter.getReferralKey() < 1){
						ActivityInfoDAO
							.addActivityInfoForReferral(
								c,
								Long.toString(current_date.getTime()) + "_" + group + "_" + activity,
								text);
					}
				}catch(Exception e){
					AdbrixLogger.Logging(
							appContext,
							"IGAW_QA",
							"error occurred during add referralActivityForTracking in activity() : "
									+ e.toString() + " / "
									+ e.getMessage(), 0, false);
				}

				// remember the previous activity unless this is a session end
				if (!(group.equals("session") && activity.equals("end"))) {
					prev_activity = activity;
					prev_group = group;
				}

				// Every recorded activity is checked for CPE completion, even when the tracer is
				// null.
				CPECompletionHandler.checkAndComplete(c, group, activity, parameter, tracerInstance, null);

				// A flush needs a built tracer and either a stored activity count of at least 10
				// or an instant group such as "buy" or "fte".
				if (tracerInstance != null
						&& (TrackingParamDAO.getActivityCount(c) >= 10
						|| (ADBrixManager.GROUPS_FOR_TRACKING_INSTANTLY
								.contains(group)
								&& !(group.equals("session") && (activity.equals("start") || activity.equals("end")))))) {
					flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				String stackTrace = sw.toString();
				ADBrixManager.error("AB_ActivityImplError", stackTrace);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
