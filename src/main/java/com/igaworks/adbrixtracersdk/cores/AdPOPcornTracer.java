/*
 * Sends a tracking request for one activity to a remote service and acts on the reply. connect
 * builds a signed parameter string from the static shared ATParameter, Base64-encodes it onto a
 * fixed URL, and runs the GET on a daemon HttpThread or HttpsThread. The worker posts the body or
 * exception to threadHandler, which calls callbackActivateAdPOPcorn or requestErrorHandler on the
 * handler's thread. Failed activities are retried, and names that still fail or get certain result
 * codes are queued in the "TracerForCS" preferences. sendCallForCS later sends the queue in one
 * report through connectForCS, and a successful report reply clears it.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixTracerStyler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPOPcornTracer {

	/**
	 * These endpoints differ only in host and scheme. connect picks staging when the test flag is
	 * set, else HTTPS when security is enabled, else plain HTTP. It appends the Base64-encoded
	 * parameters after "querystring=".
	 */
	private static final String CALL_MOBILE_SERVICE_URL = "http://live.adbrix.igaworks.com/AdPOPcorn/2/Api/Mobile/mobileservice.svc/MobileTracerEncode?querystring=";
	private static final String CALL_MOBILE_SERVICE_STAGE_URL = "http://staging.igaworks.com/AdPOPcorn/2/Api/Mobile/mobileservice.svc/MobileTracerEncode?querystring=";
	private static final String CALL_MOBILE_SERVICE_URL_FOR_HTTPS = "https://live.adbrix.igaworks.com/AdPOPcorn/2/Api/Mobile/mobileservice.svc/MobileTracerEncode?querystring=";
	
	/**
	 * connectForCS picks among these report endpoints by the same test-then-HTTPS precedence.
	 */
	private static final String CALL_CS_SERVICE_URL = "http://live.adbrix.igaworks.com/adpopcorn/2/system/monitoring/monitoringservice.svc/WriteMonitoringLogEncoded?querystring=";
	private static final String CALL_CS_SERVICE_STAGE_URL = "http://staging.igaworks.com/adpopcorn/2/system/monitoring/monitoringservice.svc/WriteMonitoringLogEncoded?querystring=";
	private static final String CALL_CS_SERVICE_URL_FOR_HTTPS = "https://live.adbrix.igaworks.com/adpopcorn/2/system/monitoring/monitoringservice.svc/WriteMonitoringLogEncoded?querystring=";
	
	private static final String ADPOPCORNHTTP_TAG = "ADPOPCORNHTTP_TAG";

	/**
	 * Message "what" codes for threadHandler. A GET_ERROR_DES message carries the original request
	 * type in arg1 so the handler can pass it on to requestErrorHandler.
	 */
	private static final int GET_SUCCESS_DES = 1;
	private static final int GET_ERROR_DES = 0;
	private static final int SEND_TO_CS_MESSAGE = 2;
	/**
	 * requestErrorHandler neither retries nor queues an activity when the request type equals
	 * TRACKING_DES.
	 */
	static final int TRACKING_DES = 3;
	protected ATLogger logger = new ATLogger();
	/**
	 * result, resultCode and message hold the last report reply parsed by
	 * AnalyzeActivateResponseForCS. Each parse overwrites them.
	 */
	private boolean result;
	private int resultCode;
	private String message;
	/**
	 * JSON keys read from a report reply; the constructor assigns them once.
	 */
	private final String RESULT;
	private final String RESULTCODE;
	private final String MESSAGE;
	protected Context context;

	/**
	 * adv_Log and param are static, so every tracer instance shares them. Each constructor
	 * overwrites the shared key, vendor and flags, and worker threads read the activity id from
	 * param.
	 */
	static ATLogger adv_Log = new ATLogger();
	private static ATGetPUID adv_getPUID = new ATGetPUID();
	static ATParameter param = new ATParameter();
	/**
	 * Counts failures across all activities of this instance. The shown code resets it only when
	 * it reaches three or through init_RETRY_COUNT.
	 */
	private int RETRY_COUNT = 0;
	/**
	 * Re-fetched from the "TracerForCS" file before each use, so it never outlives a context
	 * change.
	 */
	private SharedPreferences tracerPref = null;
	private SharedPreferences.Editor tracerPrefEditor;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the tracer, so
	 * that thread must have a Looper. Workers post here, so callbacks, dialogs and toasts run on
	 * that thread.
	 */
	Handler threadHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				// A successful GET carries the body as obj and the activity name under the
				// "req_activity" bundle key.
				case GET_SUCCESS_DES:
					ToastLog("connection success " + message);
					// 기존 성공 구문
					callbackActivateAdPOPcorn((String) message.obj, message.getData().getString("req_activity"));
					break;
				// obj is the worker's exception, and arg1 is the request type it was running.
				case GET_ERROR_DES:
					ToastLog("connection error");
					// 기존 에러구문
					requestErrorHandler((Exception) message.obj, message.arg1,
							message.getData().getString("req_activity"));
					
					break;
				// Report replies bypass retry handling; an unparsable report reply is only logged.
				case SEND_TO_CS_MESSAGE:
					ToastLog("connection success " + message);
					callbackActivateAdPOPcornForCS((String) message.obj);
					break;
			}
		}

	};

	/**
	 * AdPOPcornTracer 생성자
	 * 
	 * @param appkey
	 *            App Key 값 String
	 * @param hashkey
	 *            해쉬키 String
	 * @param vendor
	 *            Vendor 값 String
	 * @param isHttps
	 *            HTTPS
	 * @param isTest
	 *            테스트 서버 연결 boolean
	 * @param currentContext
	 *            Application Context
	 */
	public AdPOPcornTracer(String appkey, String hashkey, String vendor,
			boolean isHttps, boolean isTest, Context currentContext) {
		RESULT = "Result";
		RESULTCODE = "ResultCode";
		MESSAGE = "ResultMsg";
		this.context = currentContext;
		// These calls write to the static param, so a second tracer changes the settings seen by
		// the first.
		param.setAppkey(appkey);
		param.setVendor(vendor);
		param.setHashKey(hashkey);
		param.setSecurity_enable(isHttps);
		param.setTest_server_enable(isTest);
	}

	/**
	 * A JSONException from ATParserModel propagates to callbackActivateAdPOPcorn, which turns it
	 * into a retry.
	 */
	private ATParserModel ParsingActivateJSON(String jsonStr)
			throws JSONException {
		// parsing json
		ATParserModel model = new ATParserModel(jsonStr);
		model.AnalyzeActivateResponse();
		return model;
	}
	/**
	 * Delegates to ATLogger with this tracer's context; setLog decides whether anything appears.
	 */
	final void ToastLog(String message)  {
		ATLogger.ToastLog(message, context);
	}
	
	/**
	 * Renders bytes as lowercase hex. Example: {0x0A, (byte) 0xFF} gives "0a" then "ff", so
	 * "0aff". Masking with 0xFF turns the byte -1 into 255 before formatting.
	 */
	private String byteToString(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			int byteData = 0xFF & data[i];
			// Integer.toString yields one digit for values below 16, so the leading zero keeps
			// every byte at two characters. A 16-byte HmacMD5 digest therefore becomes 32
			// characters.
			if (byteData < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toString(byteData, 16));
		}

		return sb.toString();
	}

	/**
	 * Signs data with key, converting both with the platform default charset, and returns the
	 * digest as hex from byteToString.
	 */
	private String calcHmac(String key, String data)
			throws InvalidKeyException,
			NoSuchAlgorithmException {

		String FINAL_SIGNED_VALUE = "";

		// A null or empty key yields an empty signature rather than an exception, so the request
		// still goes out with signedValue empty.
		if (key == null || key.equalsIgnoreCase("")) {
			Log.d("[TRACER]", "SECRET KEY ERROR");
			return "";
		}

		SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacMD5");
		Mac mac = javax.crypto.Mac.getInstance("HmacMD5");
		mac.init(signingKey);

		byte[] rawHmac = mac.doFinal(data.getBytes());

		FINAL_SIGNED_VALUE = byteToString(rawHmac);

		return FINAL_SIGNED_VALUE;
	}

	/**
	 * Runs on the handler thread with the body of a tracking request and the activity name that
	 * the worker carried.
	 */
	final void callbackActivateAdPOPcorn(String jsonStr,
			String actvityName) {
		ATParserModel model;
		try {

			// A null body counts as a failure and enters the same retry path as a network error.
			if (jsonStr != null) {

				ToastLog("activate AdPOPCorn Serivce");
				model = ParsingActivateJSON(jsonStr);

				adv_Log.Logging("[TRACER]", "JSON STRING " + jsonStr,
						3);

				// 결과값 확인
				String result = String.valueOf(model
						.GetActivateResponseResult());
				String resultCode = String.valueOf(model
						.GetActivateResponseResultCode());

				// ConnectResult either shows the toast or queues the activity for a report. The
				// toast logs below run after it in either case.
				ConnectResult(model.GetActivateResponseResult(),
						model.GetActivateResponseMessage(),
						model.GetActivateResponseResultCode(),
						model.getIsCPE(), model.getIsPopup(),
						model.getPopup_title(), model.getPopup_message(),
						model.getMax(), model.getCurrent(), actvityName);


				ToastLog("RESULT : " + result);
				ToastLog("RESULT CODE : " + resultCode);
				ToastLog("MESSAGE : "
						+ model.GetActivateResponseMessage());

			} else {// jsonStr == null
				adv_Log.Logging("[TRACER]",
						"callbackActivateAdPOPcorn >> httpResposne = null ",
						3);

				// This passes GET_ERROR_DES rather than TRACKING_DES, so the failure counts toward
				// the retry limit and may call connect again.
				requestErrorHandler(null, GET_ERROR_DES, actvityName);
			}
		} catch (JSONException e) {
			// A malformed reply is also retried, because GET_SUCCESS_DES differs from
			// TRACKING_DES.
			requestErrorHandler(e, GET_SUCCESS_DES, actvityName);
		} catch (Exception e) {

			// Any other failure is only logged; it is neither retried nor queued.
			ToastLog("deactivate AdPOPcorn Service");
			e.printStackTrace();
			// new Throwable captures the stack at this catch, not where e was thrown. e's own
			// trace goes to printStackTrace above.
			StackTraceElement[] elements = new Throwable().getStackTrace();

			adv_Log.Logging(ADPOPCORNHTTP_TAG, elements, e.getMessage(),
					0);
		}
	}

	final void callbackActivateAdPOPcornForCS(String jsonStr) {

		try {

			if (jsonStr != null) {

				ToastLog("activate AdPOPCorn Serivce For CS");
				// The local result shadows the field. The resultCode and message logged below are
				// the fields this parse has just set.
				boolean result = this.AnalyzeActivateResponseForCS(jsonStr);

				logger.Logging("[callbackActivateAdPOPcornForCS]",
						"result :" + result, 3);
				logger.Logging("[callbackActivateAdPOPcornForCS]",
						"resultCode :" + resultCode, 3);
				logger.Logging("[callbackActivateAdPOPcornForCS]", "message :"
						+ message, 3);

				// Only a reply with Result true clears the queue. A failed or unparsable report
				// leaves the names for the next sendCallForCS.
				if (result) {
					// send success
					tracerPref = context.getSharedPreferences("TracerForCS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = tracerPref.edit();
					// clear empties the whole "TracerForCS" file, not only the names that were in
					// this report.
					editor.clear();
					editor.commit();
				}

			} else {
				return;
			}
		} catch (Exception e) {

			ToastLog("deactivate AdPOPcorn Service");
			e.printStackTrace();
			StackTraceElement[] elements = new Throwable().getStackTrace();

			adv_Log.Logging(ADPOPCORNHTTP_TAG, elements, e.getMessage(),
					0);
		}
	}

	/**
	 * LI 처팝업 라운드 적용된 이미지를 위한 함수
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {

		// Draws an opaque rounded rectangle with 15-pixel corner radii onto a transparent
		// ARGB_8888 bitmap of the same size. It then draws the source with SRC_IN, so only pixels
		// inside that shape remain and the corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// The canvas must start fully transparent; otherwise SRC_IN would keep the corner pixels.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, 15, 15, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Logs e when present, then applies the retry rule for every request type except TRACKING_DES.
	 */
	final void requestErrorHandler(Exception e, int requestType,
			String req_activity) {

		if (e != null) {
			// 예외메세지 기록
			StackTraceElement[] elements = new Throwable().getStackTrace();

			adv_Log.Logging(ADPOPCORNHTTP_TAG, elements, e.toString(),
					0);

		}

		if (requestType != TRACKING_DES) {
			Log.d("AdPOPcornTracer", "requestErrorHandler >> RETRY_COUNT : \t"
					+ RETRY_COUNT);
			RETRY_COUNT += 1;

			// Trace: failures one and two call connect again. The third queues the activity and
			// resets the count to 0. Each activity thus gets at most three attempts while no other
			// activity shares the counter.
			if (RETRY_COUNT < 3) {
				connect(req_activity);
			} else if (RETRY_COUNT == 3) {

				tracerPref = this.context.getSharedPreferences("TracerForCS",
						Context.MODE_PRIVATE);
				// The activity name is both key and value, and sendCallForCS reads the values. The
				// contains check leaves an already queued name untouched.
				if (tracerPref.contains(req_activity) == false) {
					tracerPrefEditor = tracerPref.edit();
					tracerPrefEditor.putString(req_activity, req_activity);

					tracerPrefEditor.commit();
				}

				RETRY_COUNT = 0;
			}
		}
	}

	/**
	 * Shows a one-button dialog with ATConstant's network error texts; if building or showing it
	 * throws, a toast with the exception message appears instead.
	 */
	private void showRetryPopup(final String confirm, boolean retry) {
		try {
			ATConstant constant = new ATConstant();

			// AlertDialog 생성.
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setTitle(constant.network_error_title).setMessage(
					constant.network_error_message);
			builder.setPositiveButton(confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		} catch (Exception e) {
			Toast.makeText(this.context, "Exception\n" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a TLS context over the platform's default trust store and installs its socket factory
	 * as the process-wide HttpsURLConnection default. HttpsThread calls this before every
	 * connection. A failure only prints the stack trace and keeps the previous default.
	 */
	static void installDefaultSslSocketFactory() {
		// Install a socket factory backed by the platform's default trust store
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, factory.getTrustManagers(), new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// DEFINE HOSTNAME VERIFIER
	static final HostnameVerifier LOGGING_HOSTNAME_VERIFIER = new HostnameVerifier() {
		// Logs each host name, then leaves the decision to the default HttpsURLConnection
		// verifier.
		public boolean verify(String hostname, SSLSession session) {
			Log.d("HostnameVerifier", "String : " + hostname);
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	};


	/**
	 * CS 콜 리스판스 파싱
	 */
	public boolean AnalyzeActivateResponseForCS(String response)
			throws JSONException {

		// All three keys must be present with the right types. A missing one is logged and
		// rethrown as JSONException, and fields read before it keep their new values. Example:
		// {"Result":true,"ResultCode":0,"ResultMsg":""} returns true.
		boolean result = false;

		try {
			JSONObject jdata = new JSONObject(response);

			this.result = jdata.getBoolean(RESULT);
			this.resultCode = jdata.getInt(RESULTCODE);
			this.message = jdata.getString(MESSAGE);

		} catch (JSONException e) {
			e.printStackTrace();
			adv_Log.Logging(ADPOPCORNHTTP_TAG, new Throwable().getStackTrace(),
					"JSONException", 0);
			throw e;
		}

		if (this.result == true) {
			result = true;
		}

		return result;
	}

	/**
	 * Tracer 통신 결과 분석
	 */
	public void ConnectResult(boolean result, String message, int resultCode,
			boolean isCPE, boolean isPopup, String popup_Title,
			String popup_Msg, int max, int current, String req_activity) {
		// Only a successful CPE reply reaches makeToastPopup, which itself checks isPopup. A
		// failure with code 4700 or 4900 queues the activity, and other failures do nothing here.
		if (result) {
			
			if (isCPE) {
				makeToastPopup(isPopup, popup_Title, popup_Msg, max, current);
			}

		} else {// !result

			if (resultCode == 4700 || resultCode == 4900) {
				adv_Log.Logging("[TRACER]", "Result Code : " + resultCode,
						3);

				// Uses the same queueing rule as requestErrorHandler: one entry per activity name,
				// with the name as key and value.
				tracerPref = context.getSharedPreferences("TracerForCS",
						Context.MODE_PRIVATE);

				if (tracerPref.contains(req_activity) == false) {
					tracerPrefEditor = tracerPref.edit();
					tracerPrefEditor.putString(req_activity, req_activity);
					tracerPrefEditor.commit();
				}
			}

		} // result End
	}

	/**
	 * Tracer URL 요청
	 */
	public void connect(String req_activity) {

		ToastLog("call adPopcorn service");
		try {
			String url;
			// getRequestParam falls back to param's activity id when req_activity is null.
			// activity applies the same fallback, so the worker reports the id that was signed
			// into the request.
			String params = getRequestParam(req_activity);
			String activity = req_activity != null ? req_activity : param.getActivityId();

			if (params == null) {
				throw new Exception("requestUrl Error");
			}

			if (param.isTest_server_enable()) {
				url = CALL_MOBILE_SERVICE_STAGE_URL
						+ ATBase64.encodeString(params);

				// Daemon threads do not keep the process alive, and the reply returns through
				// threadHandler rather than here.
				HttpThread thread = new HttpThread(url, GET_SUCCESS_DES);
				thread.req_activity = activity;
				thread.setDaemon(true);
				thread.start();

			} else if (param.isSecurity_enable()) {
				url = CALL_MOBILE_SERVICE_URL_FOR_HTTPS
						+ ATBase64.encodeString(params);

				HttpsThread thread = new HttpsThread(url, GET_SUCCESS_DES);
				thread.req_activity = activity;
				thread.setDaemon(true);
				thread.start();

			} else {
				url = CALL_MOBILE_SERVICE_URL + ATBase64.encodeString(params);

				HttpThread thread = new HttpThread(url, GET_SUCCESS_DES);
				thread.req_activity = activity;
				thread.setDaemon(true);
				thread.start();

			}
			// These logs run after the thread has started, so they can appear after the reply has
			// been handled.
			logger.Logging("[TRACER]", "  ", 3);
			logger.Logging("[TRACER]", "TRACER Ver. " + ATUpdateLog.VERSION,
					3);
			logger.Logging("[TRACER]", "TRACER connect url " + url,
					3);
			logger.Logging("[TRACER]", "TRACER connect param " + params,
					3);

		} catch (Exception e) {

			// Errors while building the URL are only logged. They do not touch RETRY_COUNT, so no
			// retry follows.
			ToastLog("ERROR : CONNECTION URL");
			e.printStackTrace();
			StackTraceElement[] elements = new Throwable().getStackTrace();

			adv_Log.Logging(ADPOPCORNHTTP_TAG, elements, e.getMessage(),
					0);
		}

	}

	/**
	 * CS 콜 요청 전송
	 */
	public void connectForCS(String message) {

		// Takes a full parameter string from getRequestParamForCS. No req_activity is assigned, so
		// the worker carries whatever activity id param held when it was built. Replies go to
		// callbackActivateAdPOPcornForCS, and network failures are only logged.
		ToastLog("call adPopcorn service");
		try {
			String url;

			if (message == null) {
				throw new Exception("requestUrl Error");
			}
			if (param.isTest_server_enable() == true) {
				url = CALL_CS_SERVICE_STAGE_URL
						+ ATBase64.encodeString(message);
				HttpThread thread = new HttpThread(url, SEND_TO_CS_MESSAGE);
				thread.setDaemon(true);
				thread.start();
			} else {
				if (param.isSecurity_enable() == true) {
					url = CALL_CS_SERVICE_URL_FOR_HTTPS
							+ ATBase64.encodeString(message);

					HttpsThread thread = new HttpsThread(url, SEND_TO_CS_MESSAGE);
					thread.setDaemon(true);
					thread.start();

				} else {
					url = CALL_CS_SERVICE_URL
							+ ATBase64.encodeString(message);
					HttpThread thread = new HttpThread(url, SEND_TO_CS_MESSAGE);
					thread.setDaemon(true);
					thread.start();

				}

			}
			logger.Logging("[CS_CALL_TRACER]", "  ", 3);
			logger.Logging("[CS_CALL_TRACER]", "TRACER Ver. "
					+ ATUpdateLog.VERSION, 3);
			logger.Logging("[CS_CALL_TRACER]", "TRACER requestUrl " + url,
					3);
			logger.Logging("[CS_CALL_TRACER]", "TRACER connect csMessage "
					+ message, 3);
		} catch (Exception e) {

			ToastLog("ERROR : CONNECTION URL");
			e.printStackTrace();
			StackTraceElement[] elements = new Throwable().getStackTrace();

			adv_Log.Logging(ADPOPCORNHTTP_TAG, elements, e.getMessage(),
					0);
		}

	}

	/**
	 * Later preference, dialog, toast and puid calls use the new context. Replies still arrive on
	 * the Looper that threadHandler was bound to.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 리트라이 카운트 반환
	 */
	public int getRETRY_COUNT() {
		return RETRY_COUNT;
	}

	/**
	 * Tracer 통신 파라메터 생성
	 */
	public String getRequestParam(String req_activity) {
		// The signature covers puid, appKey, vendor and pudid concatenated, and pudid is always
		// empty here. For puid "p1", appKey "k" and vendor "v", the signed text is "p1kv". connect
		// then Base64-encodes the whole string.
		String model = "";
		String pUID = adv_getPUID.getAESPuid(this.context);

		String appKey = param.getAppKey();
		String vendor = param.getVendor();
		String pUDID = "";

		String signedValue = "";
		String secretKey = param.getHashKey();
		String activityId = req_activity;
		if(activityId == null)
			activityId = param.getActivityId();
        // When Build.MODEL is null or empty, model stays "" and the field is sent blank.
        if (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("")) {
			model = Build.MODEL;
        }

		try {
			signedValue = calcHmac(secretKey, pUID + appKey + vendor + pUDID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String params = String
				.format("puid=%s&appKey=%s&vendor=%s&pudid=%s&signedValue=%s&version=%s&activityId=%s&ptype=%s&model=%s",
						pUID, appKey, vendor, pUDID, signedValue,
						ATUpdateLog.VERSION, activityId, "android", model);
		if (params == null)
			return null;
		return params;
	}

	/**
	 * CS 리포트 파라메터 생성
	 */
	public String getRequestParamForCS(Iterator iterator) {
		String model = "";
		String pUID = adv_getPUID.getAESPuid(this.context);
		String appKey = param.getAppKey();
		String vendor = param.getVendor();
		String pUDID = "";

		String signedValue = "";
		String secretKey = param.getHashKey();
		String activityId = "cs";
		StringBuilder activty_Name = new StringBuilder();
		if (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("")) {
			model = Build.MODEL;
		}
		try {
			signedValue = calcHmac(secretKey, pUID + appKey + vendor + pUDID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Drains the caller's iterator and ends each name with ";". For example, "Main" and "Shop"
		// give "Main;Shop;". The order follows the map's value collection.
		while (iterator.hasNext()) {
			String keystr = (String) iterator.next();
			activty_Name.append(keystr + ";");
		}
		// puid appears twice, as sourcename and inside the message. The message is JSON text
		// assembled by formatting, with activityId fixed to "cs".
		String params = String
				.format("category=CS&sourcename=%s&servicename=TracerSDK&methodname=CSReport&message={\"puid\":\"%s\",\"appKey\":\"%s\",\"vendor\":\"%s\",\"pudid\":\"%s\",\"signedValue\":\"%s\",\"version\":\"%s\",\"activityId\":\"%s\",\"ptype\":\"%s\",\"model\":\"%s\",\"csactivityname\":\"%s\"}",
						pUID, pUID, appKey, vendor, pUDID, signedValue,
						ATUpdateLog.VERSION, activityId, "android", model,
						activty_Name);

		logger.Logging("[getRequestParamForCS]", "requestUrl " + params,
				3);

		if (params == null)
			return null;

		return params;
	}

	/**
	 * A non-zero styler icon is saved to "iconStyler". Zero counts as unset, so the last saved id,
	 * or 0, is restored into the static styler field. The styler must therefore be set before this
	 * call for a new icon to persist.
	 */
	public void initCustomIcon() {

		if (ADBrixTracerStyler.toastPopup.toastIconImage != 0) {
			SharedPreferences pref = context.getSharedPreferences("iconStyler",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("styler_toast_iconImg",
					ADBrixTracerStyler.toastPopup.toastIconImage);

			editor.commit();
		} else {
			SharedPreferences pref = context.getSharedPreferences("iconStyler",
					Context.MODE_PRIVATE);
			ADBrixTracerStyler.toastPopup.toastIconImage = pref.getInt(
					"styler_toast_iconImg", 0);
		}
	}

	/**
	 * 리트라이 카운트 초기화
	 */
	public void init_RETRY_COUNT() {
		RETRY_COUNT = 0;
	}

	/**
	 * 다이얼로그 팝업 표시
	 */
	public void makePopup(boolean isPopup, String popup_title,
			String popup_message, int max, int current) {
		if (isPopup) {
			try {

				ATConstant constant = new ATConstant();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this.context);
				builder.setTitle(popup_title).setMessage(popup_message);

				// The progress view appears only when max exceeds 1, so the percentage never
				// divides by zero. Example: current 3, max 8 gives 300 / 8 = 37 %.
				if (max > 1) {
					LinearLayout linear = new LinearLayout(this.context);
					linear.setPadding(15, 0, 15, 0);
					linear.setOrientation(LinearLayout.VERTICAL);

					ProgressBar progressBar = new ProgressBar(this.context,
							null, android.R.attr.progressBarStyleHorizontal);
					progressBar.setMax(max);
					progressBar.setProgress(current);

					TextView progressText = new TextView(this.context);
					progressText.setText(constant.process
							+ ((current * 100) / max) + " %"
							+ constant.complete);
					progressText.setGravity(Gravity.RIGHT);

					linear.addView(progressBar);
					linear.addView(progressText);

					builder.setView(linear);
				}

				builder.setPositiveButton(constant.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// The dialog is shown only when both title and message are non-empty; otherwise
				// the builder is dropped.
				if (popup_title != null && popup_message != null
						&& !popup_title.equals("")
						&& !popup_message.equals("")) {
					builder.show();
				}
			} catch (Exception e) {
				Toast.makeText(this.context, "Exception\n" + e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 토스트 메시지 표시
	 */
	public void makeToastPopup(final boolean isPopup, String popup_title,
			String popup_message, int max, int current) {

		// Builds a custom toast whose size, position, transparency and duration come from
		// ADBrixTracerStyler.toastPopup, with a default for each unset value.
		if (isPopup) {
			// 화면 가로 길이 구하기
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();

			// Styler의 layout_width가 없을 때와 있을 때 구분
			int toastWidth;
			int positionX;
			int positionY;
			int dur;

			int alpha;
			int titleGravity;
			int toastHeight;

			// toast_width is a percentage of screen width. For a 1080-pixel width, 50 gives 540,
			// and the default of 0 gives 80 %, or 864.
			if (ADBrixTracerStyler.toastPopup.toast_width == 0) {
				toastWidth = (int) (width * 0.8);
			} else {
				toastWidth = (int) (width * (ADBrixTracerStyler.toastPopup.toast_width * 0.01));
			}

			// These offsets move the toast from the screen center because setGravity uses CENTER;
			// 0 means no shift.
			if (ADBrixTracerStyler.toastPopup.positionX == 0) {
				positionX = 0;
			} else {
				positionX = (int) ADBrixTracerStyler.toastPopup.positionX;
			}

			if (ADBrixTracerStyler.toastPopup.positionY == 0) {
				positionY = 0;
			} else {
				positionY = (int) ADBrixTracerStyler.toastPopup.positionY;
			}

			// -1 means unset and gives alpha 100 on the 0–255 scale. It applies only to gd; the
			// outer gd2 is fixed at 100.
			if (ADBrixTracerStyler.toastPopup.alpha == -1) {
				alpha = 100;
			} else {
				alpha = ADBrixTracerStyler.toastPopup.alpha;
			}

			// Example: toast_duration 5000 gives a 2000 ms countdown, any value up to 3000 gives
			// 0, and 0 means unset and gives 3000.
			if (ADBrixTracerStyler.toastPopup.toast_duration == 0) {
				dur = 3000;
			} else {
				dur = ADBrixTracerStyler.toastPopup.toast_duration - 3000;
				if (dur <= 0) {
					dur = 0;
				}

			}

			// 0 means unset and gives LEFT. The title later combines it with CENTER_VERTICAL.
			if (ADBrixTracerStyler.toastPopup.title_gravity == 0) {
				titleGravity = Gravity.LEFT;
			} else {
				titleGravity = ADBrixTracerStyler.toastPopup.title_gravity;
			}

			// popup_message_height is a percentage of screen height. The default gives 15 %, so a
			// 1920-pixel height yields 288.
			if (ADBrixTracerStyler.toastPopup.popup_message_height == 0) {
				toastHeight = (int) (height * 0.15);
			} else {
				toastHeight = (int) (height * (ADBrixTracerStyler.toastPopup.popup_message_height * 0.01));
			}

			// The one gd instance backs the title area, the message row and the message text, so
			// all three draw with the styled alpha.
			GradientDrawable gd = new GradientDrawable(); // 그라데이션 GradientDrawable 객체를 구해온다.
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setColor(Color.BLACK); // 그라데이션 색상 변경
			gd.setAlpha(alpha);
			gd.setSize(toastWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			gd.setCornerRadius(5);

			// 전체 layout
			LinearLayout mainLinear = new LinearLayout(this.context);
			mainLinear.setOrientation(LinearLayout.VERTICAL);
			mainLinear
					.setLayoutParams(new LayoutParams(
							toastWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			mainLinear.setPadding(5, 5, 5, 5);

			GradientDrawable gd2 = new GradientDrawable(); // 그라데이션 GradientDrawable
															// 객체를 구해온다.
			gd2.setShape(GradientDrawable.RECTANGLE);
			gd2.setColor(Color.BLACK); // 그라데이션 색상 변경
			gd2.setAlpha(100);
			gd2.setSize(toastWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			gd2.setCornerRadius(5);

			mainLinear.setBackgroundDrawable(gd2);

			// 제목과 라인 layout
			LinearLayout titleLinear = new LinearLayout(this.context);
			titleLinear.setOrientation(LinearLayout.VERTICAL);
			LayoutParams titleLinearparams = new LayoutParams(toastWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			titleLinear.setPadding(3, 3, 3, 0);
			titleLinear.setLayoutParams(titleLinearparams);
			titleLinear.setBackgroundDrawable(gd);

			LayoutParams titlePram = new LayoutParams(toastWidth,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView titleText = new TextView(this.context);
			titleText.setLayoutParams(titlePram);

			titleText.setTextColor(Color.WHITE);
			titleText.setText(popup_title);
			titleText.setGravity(titleGravity | Gravity.CENTER_VERTICAL);
			titleText.setPadding(5, 3, 5, 3);

			titleLinear.addView(titleText);

			ImageView line = new ImageView(this.context);
			// A 1-pixel gray line separates the title from the message row.
			LayoutParams lineLinearPram = new LayoutParams(toastWidth, 1);
			line.setLayoutParams(lineLinearPram);
			line.setBackgroundColor(Color.GRAY);

			titleLinear.addView(line);
			mainLinear.addView(titleLinear);

			// 메시지 및 아이콘 layout
			LinearLayout mainmsglinear = new LinearLayout(this.context);
			mainmsglinear.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams mainmsgrelativeParam = new LayoutParams(
					toastWidth, LayoutParams.WRAP_CONTENT);
			mainmsglinear.setPadding(3, 3, 3, 3);
			mainmsglinear.setLayoutParams(mainmsgrelativeParam);
			mainmsglinear.setBackgroundDrawable(gd);

			// 메시지
			TextView popup_messageTxt = new TextView(this.context);
			LayoutParams messageParam = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			popup_messageTxt.setBackgroundDrawable(gd);
			popup_messageTxt.setGravity(Gravity.LEFT | Gravity.TOP);
			popup_messageTxt.setLayoutParams(messageParam);
			popup_messageTxt.setPadding(10, 10, 10, 10);
			popup_messageTxt.setTextColor(Color.WHITE);
			popup_messageTxt.setText(popup_message);

			mainmsglinear.addView(popup_messageTxt);
			mainLinear.addView(mainmsglinear);
			final Toast toast = new Toast(this.context);
			toast.setView(mainLinear);
			toast.setGravity(Gravity.CENTER, positionX, positionY);
			toast.show();

			// Re-shows the same toast every 100 ms and once at the end, keeping it on screen about
			// dur milliseconds beyond the first show.
			CountDownTimer cdt = new CountDownTimer(dur, 100) {
				public void onTick(long millisUntilFinished) {
					// 특정 시점에 토스트가 표시되도록 보정
					toast.show();
				}

				public void onFinish() {
					toast.show(); // 설정 시간까지 계속 토스트 표시
				}
			};

			cdt.start();
		}

	}
	
	/**
	 * 저장된 CS 리포트 전송
	 */
	public boolean sendCallForCS() {

		// Returns true as soon as any name is queued, not when the report succeeds. The loop body
		// runs once because of break, but getRequestParamForCS consumes the whole iterator, so
		// every queued name goes out in that one report.
		Map map = context.getSharedPreferences("TracerForCS",
				Context.MODE_PRIVATE).getAll();

		Collection actvityNames = map.values();
		
		boolean result = false;
		if (actvityNames.size() != 0) {
			result = true;

			Iterator iterator = actvityNames.iterator();

			while (iterator.hasNext()) {
				connectForCS(getRequestParamForCS(iterator));
				break;
			}

		}
		return result;
	}

	/**
	 * Activity Name Set
	 */
	public void setActivity(int hex) {
		// Stores the int as decimal text; for example, 255 becomes "255".
		param.setActivity(Integer.toString(hex));
	}

	/**
	 * Activity ID Set
	 */
	public void setActivityId(String ActivityId) {

		param.setActivityId(ActivityId);
	}


	/**
	 * Complete ID Set
	 */
	public void setCompleteId(int hex) {

		param.setCompleteId(hex);

	}

	/**
	 * 로깅 설정
	 */
	public void setLog(boolean log) {
		// The toggle is static in ATLogger, so it affects toast logs from every tracer instance.
		if (log) {
			ATLogger.EnableToastLog();
		} else {
			ATLogger.DisableToastLog();
		}
	}

	/**
	 * The activity id is read from the shared static param when the thread is created, and connect
	 * replaces it with the activity it was asked to track. Other threads report the id that was
	 * current at that moment.
	 */
	class HttpThread extends Thread {
		private String url = "";
		private int requestType = GET_SUCCESS_DES;
		private String req_activity = "";

		/**
		 * The activity id is captured here, before connect can overwrite req_activity.
		 */
		public HttpThread(String _url, int _requestType) {
			this.url = _url;
			this.requestType = _requestType;
			this.req_activity = param.getActivityId();
		}

		public void run() {

			try {

				// Create an HTTP connection to the server.
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				HttpParams parameters = httpClient.getParams();

				// Sets 3000 ms connect and read timeouts. Expiry throws, and the catch below posts
				// an error message or logs the failure.
				HttpConnectionParams.setConnectionTimeout(parameters, 3000);
				HttpConnectionParams.setSoTimeout(parameters, 3000);

				HttpResponse response = httpClient.execute(request);

				// Get response object from http.
				HttpEntity entity = response.getEntity();

				// The body is read whatever the HTTP status, so a non-200 body is still posted as
				// a reply for the callback to parse.
				String json = EntityUtils.toString(entity);

				Message msg = new Message();
				msg.what = requestType;
				msg.obj = json;
				Bundle bundle = new Bundle();

				bundle.putString("req_activity", this.req_activity);
				msg.setData(bundle);

				threadHandler.sendMessage(msg);

			} catch (Exception e) {
				// A report request's failure is only logged, and the queued names stay stored.
				if (requestType == SEND_TO_CS_MESSAGE) {
					// 에러 메세지 출력
					e.printStackTrace();
					StackTraceElement[] elements = new Throwable()
							.getStackTrace();

					adv_Log.Logging(ADPOPCORNHTTP_TAG, elements,
							e.getMessage(), 0);

				} else {
					Message msg = new Message();
					msg.what = GET_ERROR_DES;
					// arg1 keeps the request type so requestErrorHandler can tell tracking
					// requests from others.
					msg.arg1 = requestType;
					msg.obj = e;

					Bundle bundle = new Bundle();

					bundle.putString("req_activity", this.req_activity);
					msg.setData(bundle);

					threadHandler.sendMessage(msg);
				}

			}
		}
	}

	class HttpsThread extends Thread {
		private String urls = "";
		private int requestType = GET_SUCCESS_DES;
		private String req_activity = "";

		public HttpsThread(String _urls, int _requestType) {
			this.urls = _urls;
			this.requestType = _requestType;
			this.req_activity = param.getActivityId();

		}

		public void run() {
			StringBuilder httpString = new StringBuilder();
			try {
				URL url = new URL(urls);
				// Every request reinstalls the default socket factory before opening its
				// connection.
				installDefaultSslSocketFactory();
				HttpsURLConnection con = (HttpsURLConnection) url
						.openConnection();
				con.setHostnameVerifier(LOGGING_HOSTNAME_VERIFIER);

				if (con != null) {

					// Only the connect timeout is set here; reading the reply has no limit of its
					// own.
					con.setConnectTimeout(3000);
					con.setUseCaches(false);

					// A non-200 status skips the body, yet the message below is still posted with
					// an empty string as the reply.
					if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) {

						BufferedReader br = new BufferedReader(
								new InputStreamReader(con.getInputStream()));
						String line = null;

						while ((line = br.readLine()) != null) {
							// readLine strips line terminators. Re-adding '\n' keeps the line
							// breaks and leaves one after the last line.
							httpString.append(line + '\n');
						}
						br.close();
					}
					con.disconnect();

					Message msg = new Message();
					msg.what = requestType;
					msg.obj = httpString.toString();

					Bundle bundle = new Bundle();

					bundle.putString("req_activity", this.req_activity);
					msg.setData(bundle);

					threadHandler.sendMessage(msg);

				}
			} catch (Exception e) {
				// Failure handling matches HttpThread: report requests are only logged, and others
				// post GET_ERROR_DES with the request type in arg1.
				if (requestType == SEND_TO_CS_MESSAGE) {
					// 에러 메세지 출력
					e.printStackTrace();
					StackTraceElement[] elements = new Throwable()
							.getStackTrace();

					adv_Log.Logging(ADPOPCORNHTTP_TAG, elements,
							e.getMessage(), 0);

				} else {
					Message msg = new Message();
					msg.what = GET_ERROR_DES;
					msg.arg1 = requestType;
					msg.obj = e;

					Bundle bundle = new Bundle();

					bundle.putString("req_activity", this.req_activity);
					msg.setData(bundle);

					threadHandler.sendMessage(msg);
				}

			}
		}
	}

}
