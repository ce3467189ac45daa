/*
 * Sends the SDK's HTTP requests (tracking, demographic, completion, CPE completion, referral,
 * schedule and participation progress) and processes their replies. Each request method builds
 * form parameters, often with a payload encrypted under the hash key, and starts a daemon
 * HttpThreadForPostTracking tagged with a request-type code. The thread posts the reply text and a
 * Bundle of the items it sent to HttpThreadHandler, which switches on the code and calls the
 * matching callback. When a send fails, the callbacks write those items back to SharedPreferences
 * or DAOs so they can be sent again. The parsed schedule, the completed-campaign list and the
 * live-campaign state are shared between the callbacks, and the schedule is static.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.igaworks.adbrixtracersdk.cpe.CPECompletionHandler;
import com.igaworks.adbrixtracersdk.db.ActivityInfoDAO;
import com.igaworks.adbrixtracersdk.db.CPEPromotionImpressionDAO;
import com.igaworks.adbrixtracersdk.db.ConversionDAOForRetryCompletion;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adbrixtracersdk.interfaces.HttpCallbackListener;
import com.igaworks.adbrixtracersdk.json.JSON2ScheduleConverter;
import com.igaworks.adbrixtracersdk.model.Engagement;
import com.igaworks.adbrixtracersdk.model.ParticipationProgressResponseModel;
import com.igaworks.adbrixtracersdk.model.Promotion;
import com.igaworks.adbrixtracersdk.model.ScheduleContainer;
import com.igaworks.adbrixtracersdk.model.Theme;
import com.igaworks.adbrixtracersdk.util.AdbrixLogger;
import com.igaworks.adbrixtracersdk.util.image.ImageCacheFactory;
import com.igaworks.adbrixtracersdk.util.image.ImageDownloadAsyncCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADBrixTracer extends AdPOPcornTracer{
	private final String TAG = "ADBrixTracer";
	/**
	 * Request-type codes: the worker thread puts one in Message.what and also uses it to choose
	 * timeouts, and the handler switches on it to pick a callback.
	 */
	private static final int TRACKING_CALLBACK = 0;
    private static final int COMPLETE_CALLBACK = 1;
    private static final int DEMOGRAPHIC_CALLBACK = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int RESPONSE_ERROR = 4;
    private static final int REFERRER_CALLBACK = 5;
    private static final int SCHEDULE_CALLBACK = 6;
    private static final int COMPLETE_CPE_CALLBACK = 7;
    private static final int PARTICIPATION_PROGRESS_CALLBACK = 8;
    
    private static final String DOMAIN_LIVE_V1 = "http://api.tracker.example/v1/";
    /**
     * Static prefix that the endpoint fields below are concatenated with when each instance is
     * constructed.
     */
    private static String domain = DOMAIN_LIVE_V1;
    
	private final String TRACKING_REQUEST_URL_FOR_ADBrix = domain+"tracking";
	private final String DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix = domain+"tracking/SetUserDemographic";
	/**
	 * The only endpoint that is an absolute URL and does not use the domain prefix.
	 */
	private final String COMPLETE_REQUEST_URL_FOR_ADBrix = "http://staging.tracker.example/2/api/mobile/mobileservice.svc/eventcomplete";	
	private final String REFERRER_REQUEST_URL_FOR_ADBrix = domain+"conversion/GetReferral";
	private final String SCHEDULE_REQUEST_URL_FOR_ADBrix = domain+"CampaignVer2/GetSchedule";
	private final String PARTICIPATION_PROGRESS_REQUEST_URL_FOR_ADBrix = domain+"CampaignVer2/GetCampaignInfo";
	private final String COMPLETE_CPE_REQUEST_URL_FOR_ADBrix = domain+"Campaign/Complete";
	
	/**
	 * Keys read from the top level and the Data object of server replies.
	 */
	private final String RESULT = "Result";
	private final String DATA = "Data";
	private final String CONVERSION_KEY_LIST = "conversion_key_list";
	private final String REFERRALKEY = "referralKey";
	private final String CHANNEL_TYPE = "channel_type";
	private final String ADBRIX_USER_NO="user_no";
	
	/**
	 * Keys read from each entry of the conversion_result array in a CPE completion reply.
	 */
	private final String CONVERSION_RESULT = "conversion_result";
	private final String CONVERSION_KEY = "conversion_key";
	private final String RESULT_CODE = "result_code";
	private final String RESULT_MSG = "result_msg";
	private final String TOAST_MSG = "toast_msg";
	
	public static int availableSize = 0;
	
	/**
	 * Last parsed schedule, shared by all instances. callbackGetSchedule sets it, and it becomes
	 * null after a parse error. The CPE and referral callbacks search its engagements for
	 * completion toast text.
	 */
	public static ScheduleContainer schedule;
	
	static ATLogger adv_Log = new ATLogger();
	
	/**
	 * Three-state value for isLiveCampaign: LIVE when a completion reply lists activities, NO_LIVE
	 * when the list is empty, UNKNWON before any reply and after a failure.
	 */
	private final int LIVE = 100;
	private final int NO_LIVE = 101;
	private final int UNKNWON = 102;

	public ADBrixTracer(String appkey, String hashKey, String sdkVersion,
			boolean isClickLogVisible, boolean isRelease, Context context) {
		super(appkey, hashKey, sdkVersion, isClickLogVisible, isRelease, context);
		
		// No completion reply has been handled yet, so the campaign state starts unknown.
		setIsLiveCampaign(UNKNWON);		
	}
	
	/**
	 * Static and replaced only when a successful completion reply lists activities; a NO_LIVE or
	 * failed reply leaves the previous list in place.
	 */
	private static List completeCampaignList;
	private int isLiveCampaign;
	
	//toast for Complete CPE
	private void makeCompleteToast(Context c, long duration, String msg){
		
		// A message that is the literal text "null" counts as no message. The toast is shown and
		// then shown again on every 100 ms tick and at the finish, so it stays visible for about
		// the whole duration. For example, a duration of 3000 ms gives roughly 30 re-shows.
		if(duration > 0 && msg != null && msg.length() > 0 && !msg.equals("null")){
			final Toast t = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
			t.show();
			
			new CountDownTimer(duration, 100) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					t.show();
				}
				
				@Override
				public void onFinish() {
					t.show();
				}
			}.start();
		}
	}
	
	/**
	 * Parses a completion reply into a parser object; the caller then reads the result flag, the
	 * activity list and the popup fields from that object.
	 */
	private ATCampaignJsonParser parsingCompleteActivityJSON(String str) throws JSONException{
		
		ATCampaignJsonParser parser = new ATCampaignJsonParser(str);
		
		parser.AnalyzeCampaignActivityResponse();
		
		return parser;
	}
	
	
	/**
	 * Fetches an image into the shared "imagecache" cache ahead of display. The callback is empty
	 * because only the cache matters. Null or empty URLs are skipped, and any exception is caught
	 * here, so one bad URL does not stop the downloads that follow.
	 */
	private void preDownloadImage(String url) {
		try{
			if(url!=null && url.length()>=1){
				String adapted_url = url.trim();
	
				CPECompletionHandler.getImageDownloader(context).download(adapted_url, null, null, null, new ImageDownloadAsyncCallback(adapted_url, null, ImageCacheFactory.getInstance().get("imagecache"), null){
					@Override
					public void onResultCustom(Bitmap result) {
						
					}
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Writes unsent items back for a later resend. Views go into the "activityForTracking"
	 * preferences under the key currentMillis_group_activity; for example, group "g" and activity
	 * "a" give "<millis>_g_a". Two items with the same group and activity in the same millisecond
	 * share a key, and the later one overwrites the earlier. Impressions go to
	 * CPEPromotionImpressionDAO. Either list may be null and is then skipped.
	 */
	private void restoreTrackingInfo(Context context, ArrayList vList, ArrayList impList) {
		if(vList!=null){
		SharedPreferences preference = context.getSharedPreferences("activityForTracking", 0);
		SharedPreferences.Editor editor = preference.edit();

		for(int cnt=0; cnt<vList.size(); cnt++){
			String activity = (String)vList.get(cnt);
			try {
				JSONObject v = new JSONObject(activity);
				
				long currentTime = Calendar.getInstance().getTime().getTime();
				editor.putString(currentTime+"_"+v.getString("group")+"_"+v.getString("activity"), activity);
			} catch (JSONException e) {
				// An item that is not JSON with group and activity fields is still kept, stored
				// under its own text as the key.
				editor.putString(activity, activity);
				AdbrixLogger.Logging(context, "IGAW_QA", "error occurred during callbackTrackingADBrix : "+e.toString(), 0);
			}
		}
		
		// One commit after the loop writes all restored views together.
		editor.commit();
		}
		
		if(impList!=null){
			CPEPromotionImpressionDAO impressionDao = CPEPromotionImpressionDAO.getInstance();

			for(int cnt=0; cnt<impList.size(); cnt++){
				String imp = (String)impList.get(cnt);
				try {
					JSONObject i_info = new JSONObject(imp);
					impressionDao.setImpressionData(context, i_info.getInt("campaign_key"), i_info.getInt("resource_key"), i_info.getString("space_key"), i_info.getString("created_at"));
				} catch (JSONException e) {
					AdbrixLogger.Logging(context, "IGAW_QA", "error occurred during callbackTrackingADBrix : "+e.toString(), 0);
				}

			}
		}
	}
	
	public static void setCompleteCampaignList(List completeCampaignList) {
		ADBrixTracer.completeCampaignList = completeCampaignList;
	}
	
	/**
	 * Handles the reply to completeCallForADBrix. A null reply or a parse error leads to UNKNWON
	 * through the catch. When Result is true, the activity list decides between LIVE and NO_LIVE.
	 * The sent strings in data are then used as keys and removed from the "activityForComplete"
	 * preferences, so they are not sent again. A popup is shown only when the reply asks for one.
	 */
	public void callbackCompleteADBrix(String requestResult, ArrayList data){
		try{
			if(requestResult==null)
				throw new Exception("responseResult null Error");
			
			ATCampaignJsonParser parser = null;
			boolean result = false; 
			
			adv_Log.Logging(TAG, "responseResult "+requestResult, 3);
			
			parser = parsingCompleteActivityJSON(requestResult);
			
			result = parser.getResult();
			
			if(result){
				if(parser.getCampaignActivity()!=null && parser.getCampaignActivity().size()>0){
					setCompleteCampaignList(parser.getCampaignActivity());
					setIsLiveCampaign(LIVE);
				}else{
					setIsLiveCampaign(NO_LIVE);
				}
				
				if(data != null && data.size()>0){
					SharedPreferences pref = context.getSharedPreferences("activityForComplete", 0);
					SharedPreferences.Editor editor = pref.edit();
					
					for(int i=0; i<data.size(); i++){
						String key = (String)data.get(i);
						
						if(pref.contains(key)){
							editor.remove(key);
						}
					}
					
					editor.commit();
				}
			
				boolean isToastNotice_popup = parser.getIsPopUp();
				String toast_msg_popup = parser.getTitle();
				String content_title_popup = parser.getMessage();
				int step_max_popup = parser.getMaxStep();
				int step_current_popup = parser.getCurrentStep();
				
				if(isToastNotice_popup){
					makeToastPopup(isToastNotice_popup, toast_msg_popup, content_title_popup, step_max_popup, step_current_popup);
				}
				
			}else{
				// A false Result leaves the "activityForComplete" entries untouched, so they stay
				// pending.
				setIsLiveCampaign(UNKNWON);
			}
			
		}catch(Exception e){
			
			setIsLiveCampaign(UNKNWON);
			
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);
		}
	}
	
	/**
	 * Handles the reply to completeCPECallForADBrix. Data is a string holding JSON. Each
	 * conversion_result entry that has both a key and a code is processed, and entries missing
	 * either are skipped. If Result is false, or Data is null, the sent views and impressions are
	 * restored and every sent conversion key is queued for retry. If Result is true but
	 * conversion_result is absent, nothing is restored.
	 */
	public void callbackCompleteCPE(String requestResult, ArrayList data, ArrayList impression_data, ArrayList conversion_keys){
		try{
			if(requestResult==null)
				throw new Exception("complete CPE null Error");
			
			Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > responseString : "+requestResult);
			
			ATRequestParameter adParam = ATRequestParameter.getATRequestParameter(context);
			
			JSONObject obj = new JSONObject(requestResult);
			
			if(obj.getBoolean(RESULT) && !obj.isNull(DATA)){
				
				String response = obj.getString(DATA);
				JSONObject success_response = new JSONObject(response);
				
				if(success_response.has(CONVERSION_RESULT) && !success_response.isNull(CONVERSION_RESULT)){
					// Example:
					// [{conversion_key:12,result_code:1},{conversion_key:13,result_code:0}] caches
					// 12 and may show its toast, queues 13 for retry, and removes both 12 and 13
					// from the "completeConversions" preferences.
					JSONArray conversionResult = success_response.getJSONArray(CONVERSION_RESULT);
					
					SharedPreferences pref = context.getSharedPreferences("completeConversions", 0);
					SharedPreferences.Editor editor = pref.edit();
					
					ArrayList success_completeList = new ArrayList();
					
					for(int i=0; i<conversionResult.length(); i++){
						JSONObject conObj = conversionResult.getJSONObject(i);
						
						if(conObj.has(CONVERSION_KEY) && !conObj.isNull(CONVERSION_KEY) && conObj.has(RESULT_CODE) && !conObj.isNull(RESULT_CODE)){
							int key = conObj.getInt(CONVERSION_KEY);
							int code = conObj.getInt(RESULT_CODE);
							
							Engagement e = null;
							// Takes the first engagement with a matching conversion key. When
							// there is no schedule or no match, e stays null and no toast is
							// shown.
							if(schedule != null){
								for(Engagement engagement : (List<Engagement>)schedule.getSchedule().getEngagements()){
									if(engagement.getConversionKey() == key){
										e = engagement;
										break;
									}
								}
							}
							
							// A code of 1 means success, and any other code is treated as a
							// failure to retry later.
							if(code == 1){
								//Complete CPE Success
								
								//add to converison cache
								adParam.setConversionCache(key);
								
								if(e != null){
									String completeToastMSG = e.getDisplayData().getCompleteMessage();
									
									AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe > msg : "+completeToastMSG+", duration : "+e.getDisplayData().getCompleteToastMSec(), 3, false);
									
									if(e.getDisplayData().getCompleteToastMSec() > 0 && completeToastMSG != null && completeToastMSG.length() > 0 && !completeToastMSG.equals("null")){
										makeCompleteToast(context, e.getDisplayData().getCompleteToastMSec(), completeToastMSG);
									}
								}
								
								AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe > key : "+key, 3, false);
								
							}else{
								ConversionDAOForRetryCompletion.getDAO(context).updateOrInsertConversionForRetry(key);
								
								AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe error occurred : resultCode = "+code, 3, false);
							}
							
							// The key is removed whatever the code was, because a failed key now
							// sits in the retry DAO instead.
							editor.remove(""+key);
							editor.commit();
						}
					}

				}
			}else{
				//save conversion data because of retry completeCPECallForADBrix() call.
				restoreTrackingInfo(context, data, impression_data);
				
				ConversionDAOForRetryCompletion dao = ConversionDAOForRetryCompletion.getDAO(context);
				for(Integer c : (ArrayList<Integer>)conversion_keys){
					dao.updateOrInsertConversionForRetry(c);
				}
				
				AdbrixLogger.Logging(context, "ADBrixTracer", "complete cpe error : result false", 3, false);
			}
		
		}catch(Exception e){
			// The same restore as for a false Result. Any further exception here, such as a null
			// conversion_keys list breaking the for-each, is swallowed after the views and
			// impressions have been restored.
			try{
				restoreTrackingInfo(context, data, impression_data);
				//save conversion data because of retry completeCPECallForADBrix() call.
				
				ConversionDAOForRetryCompletion dao = ConversionDAOForRetryCompletion.getDAO(context);
				for(Integer c : (ArrayList<Integer>)conversion_keys){
					dao.updateOrInsertConversionForRetry(c);
				}
				
				AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe error occurred -> "+e.toString()+e.getMessage(), 3, false);
				e.printStackTrace();
			}catch(Exception e1){
			}
		}
	}
	
	/**
	 * Play-button report of the promotion dialog: type 1 = may join, 3 = done or not available.
	 */
	public void firstTimeExperience(Context context, int type, int currentStep, int maxStep, String appKey) {
		// Only logs the values it is given; it sends nothing and changes no state.
		AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, participation type " + type + " step " + currentStep + "/" + maxStep + " app " + appKey, 3, false);
	}

	public int getIsLiveCampaign() {
		return isLiveCampaign;
	}

	public void setIsLiveCampaign(int isLiveCampaign) {
		this.isLiveCampaign = isLiveCampaign;
	}

	public List getCompleteCampaignList() {
		return completeCampaignList;
	}
	
	/**
	 * Handles the reply to demographicCallForADBrix. Success clears every entry in the
	 * "demoForTracking" preferences. A false Result or an error leaves them, so they can be sent
	 * again.
	 */
	public void callbackDemographicADBrix(String str_json){
		try{
			if(str_json==null)
				throw new Exception("responseResult null Error");
			
			JSONObject json = new JSONObject(str_json);
			if(json.getBoolean("Result")) {
				// Demographic Data saved Success
				SharedPreferences pref = context.getSharedPreferences("demoForTracking", 0);
				SharedPreferences.Editor editor = pref.edit();
				editor.clear();
				editor.commit();
			}
			else {
				adv_Log.Logging(TAG, "callbackDemographicADBrix  false", 3);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);
		}
	}
	
	/**
	 * Handles the reply to getScheduleForADBrix by parsing it into the static schedule. A parse
	 * failure sets schedule to null and returns before the CPE restore and the image prefetch. The
	 * restore runs after the new schedule is assigned, so restoreCPEAction sees the fresh
	 * schedule. The prefetch covers the ten theme images and each promotion's slide and icon
	 * images.
	 */
	public void callbackGetSchedule(String requestResult){
		try{
			
			if(requestResult==null)
				throw new Exception("responseResult null Error");
			
			AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, get schedule response result : "+requestResult, 3);
		
			try {
				schedule = JSON2ScheduleConverter.json2ScheduleV2(context, requestResult);
				AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, schedule received, count =  "+(schedule != null ? "exist" : "null"), 3, false);
				
			} catch (Exception e) {
				schedule = null;
				AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, schedule received, but parsing error occurred -> "+e.toString(), 3, false);
				return;
			}
			
			ATRequestParameter adParam = ATRequestParameter.getATRequestParameter(context);
			
			// A referral key of -1 means none is stored, so pending CPE actions are replayed only
			// once a referral key exists.
			if(adParam.getReferralKey() != -1){
				CPECompletionHandler.restoreCPEAction(context, adParam, this);
			}
			
			if(schedule != null){
				// pre-download theme images
				if(schedule.getSchedule() != null && schedule.getSchedule().getMedia() != null && schedule.getSchedule().getMedia().getTheme() != null){
					Theme t = schedule.getSchedule().getMedia().getTheme();
					
					preDownloadImage(t.getCirclePlayBtn());
					preDownloadImage(t.getCloseBtn());
					preDownloadImage(t.getMissionCheckOff());
					preDownloadImage(t.getMissionCheckOn());
					preDownloadImage(t.getPlayBtnAreaBG());
					preDownloadImage(t.getSelectedAppArrow());
					preDownloadImage(t.getSlideLeftBtn());
					preDownloadImage(t.getSlideRightBtn());
					preDownloadImage(t.getSquarePlayBtn());
					preDownloadImage(t.getStepArrow());
				}
				
				//pre-download promotion images
				for(Promotion p : (List<Promotion>)schedule.getSchedule().getPromotions()){
					if(p.getDisplay() != null){
						// One try per promotion: a missing slide or icon stops only that
						// promotion's downloads, and the loop goes on to the next promotion.
						try{
							for(String res : (List<String>)p.getDisplay().getSlide().getResource()){
								CPECompletionHandler.getImageDownloader(context).download(res, null, null, null, new ImageDownloadAsyncCallback(res, null, ImageCacheFactory.getInstance().get("imagecache"), null){
	
									@Override
									public void onResultCustom(Bitmap result) {
									}
								});
							}
							
							
							CPECompletionHandler.getImageDownloader(context).download(p.getDisplay().getIcon().getResource(), null, null, null, new ImageDownloadAsyncCallback(p.getDisplay().getIcon().getResource(), null, ImageCacheFactory.getInstance().get("imagecache"), null){
	
								@Override
								public void onResultCustom(Bitmap result) {
								}
							});
							
							
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);
		}
	}
	
	/**
	 * Handles the reply to referrerCallForADBrix. A null reply, a false Result or any exception
	 * hands the sent items to ActivityInfoDAO.restoreReferralTrackingInfo so they can be sent
	 * again. When Result is true and Data is present, each new conversion key is cached and may
	 * show a toast. The referral key, channel type and user number are then saved, and pending CPE
	 * actions are replayed if a schedule exists.
	 */
	public void callbackReferrerADBrix(String requestResult, ArrayList data){
		try{
			if(requestResult==null) {
				ActivityInfoDAO.restoreReferralTrackingInfo(context, data);
				Log.d("IGAW_QA", "ADBrixTracer, responseResult null Error");
			}
			else {
				Log.d("IGAW_QA", "ADBrixTracer, getReferral response String : "+requestResult);
				
				ATRequestParameter adParam = ATRequestParameter.getATRequestParameter(context);
				
				JSONObject resultObj = new JSONObject(requestResult);
				
				if(resultObj.getBoolean(RESULT)){
					
					if(!resultObj.isNull(DATA)){
						String dataStr = resultObj.getString(DATA);
						JSONObject dataObj = new JSONObject(dataStr);
						
						// conversion_key_list arrives as a string and is parsed a second time as a
						// JSON array.
						JSONArray conversionKeyList = new JSONArray(dataObj.getString(CONVERSION_KEY_LIST));
						
						for(int i=0; i<conversionKeyList.length(); i++){
							int key = conversionKeyList.getInt(i);
							
							Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > key : "+key);
							
							if(key != -1){
								boolean isValid = true;
								// A key already in the conversion cache is skipped. For a list
								// such as [5,5], the second 5 is found in the cache, so no second
								// toast is shown.
								if(adParam.getConversionCache() != null){
									if(adParam.getConversionCache().contains(key)){
										isValid = false;	
									}
								}
								
								if(isValid){
									//add to conversion cache
									adParam.setConversionCache(key);
									
									//play toast message
									if(schedule != null){
										List engagements = (List)schedule.getSchedule().getEngagements();
										// Unlike the CPE callback, this loop does not stop at the
										// first match: every engagement with this key gets its
										// toast.
										for(int j=0; j<engagements.size(); j++){
											Engagement e = (Engagement)engagements.get(j);
											
											if(e.getConversionKey() == key){
												String completeToastMSG = e.getDisplayData().getCompleteMessage();
												
												AdbrixLogger.Logging(context, "IGAW_QA", "callback complete cpe by referral > msg : "+completeToastMSG+", duration : "+e.getDisplayData().getCompleteToastMSec(), 3);
												
												if(e.getDisplayData().getCompleteToastMSec() > 0 && completeToastMSG != null && completeToastMSG.length() > 0 && !completeToastMSG.equals("null")){
													makeCompleteToast(context, e.getDisplayData().getCompleteToastMSec(), completeToastMSG);
												}
											}
										}
									}
								}
							}
						}
						
						//referralKey 및 channelType을 저장해놓는다.
						long referralKey = dataObj.getLong(REFERRALKEY);
						// channel_type is optional and defaults to -1, which is not stored.
						// referralKey and user_no are read with getLong, so if either is missing,
						// control jumps to the catch and the items are restored.
						int channelType = -1;
						
						if(dataObj.has(CHANNEL_TYPE) && !dataObj.isNull(CHANNEL_TYPE))
							channelType = dataObj.getInt(CHANNEL_TYPE);

						Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > referralKey : "+referralKey);
						if(referralKey != -1)  adParam.setADBrixUserInfo_ReferralKey(referralKey);
						if(channelType != -1) adParam.setChannelType(channelType);
						
						long user_no = dataObj.getLong(ADBRIX_USER_NO);
						Log.d("IGAW_QA", "ADBrixTracer, callbackReferrerADBrix > adbrix_user_no : "+user_no);
						// The user number is stored together with the current wall-clock time in
						// milliseconds.
						adParam.setADBrixUserInfo(user_no, System.currentTimeMillis());
					}
					
					// referrer 에 대한 complete 이후 conversion에 대한 CPE complete를 호출한다.
					if(schedule != null){
						ATRequestParameter adb_m_param = ATRequestParameter.getATRequestParameter(context);
						CPECompletionHandler.restoreCPEAction(context, adb_m_param, this);
					}
				}else{
					ActivityInfoDAO.restoreReferralTrackingInfo(context, data);
					adv_Log.Logging(TAG, "callbackReferrerADBrix  false", 3);
				}				
			}
			
		}catch(Exception e){
			ActivityInfoDAO.restoreReferralTrackingInfo(context, data);
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);
		}
	}
	
	
	/**
	 * Handles the reply to trackingForADBrix. save_j is true only when the worker thread marked
	 * the send as failed (empty entity, timeout or error). In that case the items are restored and
	 * the exception is thrown only to log the failure. A reply with Result false restores the
	 * items only when the view list is non-empty, so impressions sent alone are not restored.
	 */
	public void callbackTrackingADBrix(String str_json, ArrayList viewItemList, ArrayList impList, boolean save_j){
		try{
			if(str_json==null||str_json.equals(""))
			{
				
				if(save_j)
					restoreTrackingInfo(context, viewItemList, impList);
					
				throw new Exception("responseResult null Error");
			}
			else {
				AdbrixLogger.Logging(context, "IGAW_QA", "ADBrixTracer, tracking response result : "+str_json, 3, false);
			}
			JSONObject json = new JSONObject(str_json);
			if(!json.getBoolean("Result")) {
				// Tracking false case
				if(viewItemList != null && viewItemList.size()!=0)
				restoreTrackingInfo(context, viewItemList, impList);
			}
		}catch(Exception e){
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);
		}
	}
	
    /**
     * Sends the completion call with the payload encrypted by encrypt_hashkey under form keys
     * appkey and j. The views travel in the Bundle so that callbackCompleteADBrix can remove them
     * from the preferences once the server accepts them.
     */
    public void completeCallForADBrix(ATRequestParameter adParam, Context context, ArrayList viewItemList){
		try{
			Log.d(TAG, "completeCallForADBrix");

			String b_param = adParam.getCompleteParameterForADBrix(viewItemList, null);
			String j = ATAESGetTrackParam.encrypt_hashkey(b_param, adParam.getHashkey());
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appkey", ""+adParam.getAppkey()));
			params.add(new BasicNameValuePair("j", j));
			
			Bundle itemData = new Bundle();
			itemData.putStringArrayList("data", viewItemList);
			
			// A daemon thread, so a pending request does not keep the process alive.
			WeakReference<Thread> hThread = new WeakReference<Thread>(new HttpThreadForPostTracking(context, COMPLETE_REQUEST_URL_FOR_ADBrix, params, itemData, COMPLETE_CALLBACK , null));
			hThread.get().setDaemon(true);
			hThread.get().start();
			
		}catch(Exception e){
			// A failure to build or start the request also resets the campaign state to unknown.
			setIsLiveCampaign(UNKNWON);
			
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);
		}
	}
    
    /**
     * Uses encrypt rather than encrypt_hashkey and sends no Bundle, because its callback only
     * clears the stored demographics.
     */
    public void demographicCallForADBrix(ATRequestParameter adParam, Context context)
	{
		try{
			Log.d(TAG, "demoCallForADBrix");
			
			String b_param = adParam.getDemographicParameter();
			String j = ATAESGetTrackParam.encrypt(b_param, adParam.getHashkey());
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("j", j));
			params.add(new BasicNameValuePair("k", ""+adParam.getAppkey()));
			
			WeakReference<Thread> hThread = new WeakReference<Thread>(new HttpThreadForPostTracking(context, DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix, params, null, DEMOGRAPHIC_CALLBACK, null));
			hThread.get().setDaemon(true);
			hThread.get().start();
			
		}catch(Exception e){
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);
		}
	}
	
	/**
	 * Sends the CPE completion. The Bundle carries the views, impressions and conversion keys, so
	 * that callbackCompleteCPE can restore them or queue the keys for retry when the send fails.
	 */
	public void completeCPECallForADBrix(ATRequestParameter adParam, Context context, ArrayList v, ArrayList imp, ArrayList conversion){
		String url = this.COMPLETE_CPE_REQUEST_URL_FOR_ADBrix;
		
		try{
			Log.d(TAG, "completeCPECallForADBrix");

			String b_param = adParam.getTrackingParameterForADBrix(context, v, imp, conversion);
			String j = ATAESGetTrackParam.encrypt_hashkey(b_param, adParam.getHashkey());
			
			Log.d("IGAW_QA", "completeCPECallForADBrix > completeCPE call send.");
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("k", ""+adParam.getAppkey()));
			params.add(new BasicNameValuePair("j", j));
			
			Bundle itemData = new Bundle();
			itemData.putStringArrayList("data", v);
			itemData.putStringArrayList("imp_list", imp);
			itemData.putIntegerArrayList("conversion_list", conversion);
			
			WeakReference<Thread> hThread = new WeakReference<Thread>(new HttpThreadForPostTracking(context, url, params, itemData, COMPLETE_CPE_CALLBACK, null));
			hThread.get().setDaemon(true);
			hThread.get().start();
			
		}catch(Exception e){
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);
		}
	}
    
	/**
	 * Sends tracking data with save set to false. The worker thread sets it to true only when the
	 * request fails, and only then does callbackTrackingADBrix restore the items from an empty
	 * reply.
	 */
	public void trackingForADBrix(ATRequestParameter adParam, Context context, ArrayList v, ArrayList imp)
	{
		String url = this.TRACKING_REQUEST_URL_FOR_ADBrix;
			
		try{
			Log.d(TAG, "trackingForADBrix");
			
			String b_param = adParam.getTrackingParameterForADBrix(context, v, imp);
			String j = ATAESGetTrackParam.encrypt(b_param, adParam.getHashkey());
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("j", j));
			params.add(new BasicNameValuePair("k", ""+adParam.getAppkey()));
			
			Bundle itemData = new Bundle();
			itemData.putStringArrayList("data", v);
			itemData.putStringArrayList("imp_list", imp);
			itemData.putBoolean("save", false);
			
			WeakReference<Thread> hThread = new WeakReference<Thread>(new HttpThreadForPostTracking(context, url, params, itemData, TRACKING_CALLBACK, null));
			hThread.get().setDaemon(true);
			hThread.get().start();
		}catch(Exception e){
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);	
		}
	}
	
	/**
	 * Sends the schedule request as plain, unencrypted parameters: the app key, locale language
	 * and country, and the OS release prefixed with "a_". For example, release "9" is sent as
	 * "a_9" for both os and version.
	 */
	public void getScheduleForADBrix(ATRequestParameter adParam, Context context, ScheduleContainer scheduleContainer){
		
		String url = this.SCHEDULE_REQUEST_URL_FOR_ADBrix;
		
		try{
			Log.d(TAG, "getScheduleCallForADBrix");
			
			Log.d("IGAW_QA", "getScheduleForADBrix > getSchedule call send.");
			
			Locale l = Locale.getDefault();
			
			String deviceOSVersion = "";
			if(android.os.Build.VERSION.RELEASE != null && !android.os.Build.VERSION.RELEASE.equalsIgnoreCase("")){
				deviceOSVersion = android.os.Build.VERSION.RELEASE;
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("k", ""+adParam.getAppkey()));
			params.add(new BasicNameValuePair("la", l.getLanguage()));
			params.add(new BasicNameValuePair("co", l.getCountry()));
			params.add(new BasicNameValuePair("os", "a_"+deviceOSVersion));
			params.add(new BasicNameValuePair("version", "a_"+deviceOSVersion));
			
			// "0" is sent when there is no cached schedule or it has no checksum; otherwise the
			// cached schedule's checksum is sent.
			String checkSum = "0";
			
			if(scheduleContainer != null && scheduleContainer.getCheckSum() != null){
				checkSum = scheduleContainer.getCheckSum();
			}
			
			params.add(new BasicNameValuePair("checksum", checkSum));
						
			WeakReference<Thread> hThread = new WeakReference<Thread>(new HttpThreadForPostTracking(context, url, params, null, SCHEDULE_CALLBACK, null));
			hThread.get().setDaemon(true);
			hThread.get().start();
		}catch(Exception e){
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);	
		}
	}
	
	public void referrerCallForADBrix(ATRequestParameter adParam, Context context, ArrayList v){
		String url = this.REFERRER_REQUEST_URL_FOR_ADBrix;
		
		try{
			Log.d(TAG, "referrerCallForADBrix");

			String b_param = adParam.getReferrerTrackingParameter(context, v, null);
			String j = ATAESGetTrackParam.encrypt_hashkey(b_param, adParam.getHashkey());
			
			// The request is sent only while the stored referral key is below 1. The payload is
			// still built and encrypted beforehand even when the call is skipped.
			if(adParam.getReferralKey() < 1){
					Log.d("IGAW_QA", "referrerCallForADBrix > referral call send.");
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("k", ""+adParam.getAppkey()));
					params.add(new BasicNameValuePair("j", j));
					
					Bundle itemData = new Bundle();
					itemData.putStringArrayList("data", v);
					
					WeakReference<Thread> hThread = new WeakReference<Thread>(new HttpThreadForPostTracking(context, url, params, itemData, REFERRER_CALLBACK, null));
					hThread.get().setDaemon(true);
					hThread.get().start();
					
			}else{
				Log.d("IGAW_QA", "ADBrixTracer > referrerCallForADBrix() : referral call info already saved.");
			}
			
		}catch(Exception e){
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);
		}
	}
	
	
	/**
	 * Requests a campaign's participation progress. The listener goes to the worker thread, which
	 * parses the reply and calls the listener itself on that thread instead of through the
	 * handler.
	 */
	public void getParticipationProgressForADBrix(ATRequestParameter adParam, Context context, String appKey, int campaignKey, String userID, HttpCallbackListener listener){
		String url = this.PARTICIPATION_PROGRESS_REQUEST_URL_FOR_ADBrix;
		
		try{
			Log.d(TAG, "getParticipationProgressCallForADBrix");
			
			AdbrixLogger.Logging(context, "IGAW_QA", "getParticipationProgressForADBrix > getParticipationProgress call send. ck = "+campaignKey+", puid = "+userID+", appKey = "+appKey, 3, true);
			
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ak", appKey));
			params.add(new BasicNameValuePair("ck", ""+campaignKey));
			params.add(new BasicNameValuePair("puid", userID));	
			
			WeakReference<Thread> hThread = new WeakReference<Thread>(new HttpThreadForPostTracking(context, url, params, null, PARTICIPATION_PROGRESS_CALLBACK, listener));
			hThread.get().setDaemon(true);
			hThread.get().start();
		}catch(Exception e){
			e.printStackTrace();
			StackTraceElement[] stackElement = new Throwable().getStackTrace();
			adv_Log.Logging(TAG, stackElement, e.getMessage(), 0);	
		}
	}
	
	/*Tracker가 요구하는 HttpThread**/
	class HttpThreadForPostTracking extends Thread {
	    
		/*Url String */
		private String url = "";
		/*Https post request를 위한  request*/
	    private List paramValuePair; 
	    
	    /** Respons String */
		private String httpResponseString = "";
		/** Type of the http Request*/
		private int requestType = 0;
		/** Callback*/
		private HttpCallbackListener listener;
		
	    /**
	     * Kept from the constructor; logging in run uses the outer tracer's context instead.
	     */
	    private Context tContext;
	    /**
	     * Item lists sent with the request, handed back in the Message. They are null for
	     * demographic, schedule and progress requests.
	     */
	    private Bundle data;
		
	    /**
	     * Constructor	
	     * @param councurrentContext
	     * @param Url
	     * @param paramValuePair
	     * @param requestType
	     */
		public HttpThreadForPostTracking(Context councurrentContext, String Url,  List paramValuePair, Bundle data, int requestType, HttpCallbackListener listener) {
			// Only stores the arguments; nothing is sent until start() runs run().
			this.url = Url;
			this.requestType = requestType;
			this.paramValuePair = paramValuePair;
			this.listener = listener;
			this.tContext = councurrentContext;
			this.data = data;
		}
		
		/**
		 * Runs one POST on the worker thread. The timeout applies to both connect and read: 10 s
		 * for tracking, 20 s for referral and 5 s for every other type.
		 */
		@Override
		public void run() {
			try{
				/*Http parameter를 설정한다*/
				HttpParams httpParameters = new BasicHttpParams();
				if(requestType == TRACKING_CALLBACK){
					int timeOut = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
					HttpConnectionParams.setSoTimeout(httpParameters, timeOut);	
				}else if(requestType == REFERRER_CALLBACK){
					int timeOut = 20000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
					HttpConnectionParams.setSoTimeout(httpParameters, timeOut);	
				}else{
					int timeOut = 5000;
					HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
					HttpConnectionParams.setSoTimeout(httpParameters, timeOut);	
				}
				
				/*Http client */
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				/*Http Post request */
				HttpPost httpRequest = new HttpPost(url);
				/*Log */
				String reqName = httpRequest.getURI().getPath();
				// Keeps the last path segment for the log: ".../CampaignVer2/GetSchedule" becomes
				// "GetSchedule". A path ending in "/" is left as it is.
				try{
					if(reqName.contains("/") && reqName.lastIndexOf("/") < reqName.length() - 1){
						reqName = reqName.substring(reqName.lastIndexOf("/") + 1);
					}
				}catch(Exception e){
				}
				
				AdbrixLogger.Logging(ADBrixTracer.this.context, "IGAW_QA", "ADBrix HTTP thread > reqName : "+reqName+", param size: "+paramValuePair.size(), 3, false);
				
				// The parameters go as a UTF-8 form-encoded body.
				httpRequest.setEntity(new UrlEncodedFormEntity(paramValuePair, HTTP.UTF_8));
				
				
				/*Http response*/
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				/*Http entity*/
				HttpEntity httpEntity = httpResponse.getEntity();
				
				if(httpEntity != null){	
					httpResponseString = EntityUtils.toString(httpEntity);
				
					AdbrixLogger.Logging(ADBrixTracer.this.context, "IGAW_QA", "ADBrixTracer, HTTP_thread > requestType : "+requestType+" (0: tracking, 2: demo, 5: referrer, 6: schedule, 7 : complete, 8 : progress)", 3);
					AdbrixLogger.Logging(ADBrixTracer.this.context, "IGAW_QA", "ADBrixTracer, HTTP_thread > responseResult : "+httpResponseString, 3);
					
					// The message carries the request type, the raw body and the sent items.
					// sendMessage queues it for the handler's thread, so the callback runs there
					// and not on this worker thread.
					Message m = new Message();
					m.what = requestType;
					m.obj = httpResponseString;
					m.setData(this.data);
					
					HttpThreadHandler.sendMessage(m);
					
					// response by callback
					if(requestType == PARTICIPATION_PROGRESS_CALLBACK){
						if(httpResponseString==null){
							throw new Exception("responseResult null Error");
						}
						try {
							AdbrixLogger.Logging(ADBrixTracer.this.context, "IGAW_QA", "ADBrixTracer, get participation progress result : "+httpResponseString, 3);
							ParticipationProgressResponseModel model = JSON2ScheduleConverter.json2ParticipationProgressModel(httpResponseString);
							listener.callback(model);
							
						} catch (Exception e) {
							listener.callback(null);
							
							e.printStackTrace();
							
							AdbrixLogger.Logging(ADBrixTracer.this.context, "IGAW_QA", "ADBrixTracer, get participation progress error : "+e.toString(), 3);
						}
					}
				}else{
					Log.d(TAG, "HttpThreadForPostTracking >> httpEntity == null");
					
					// A reply without an entity produces a callback only for tracking, with an
					// empty body and save set to true. Other types get no callback in this case.
					if(requestType == TRACKING_CALLBACK){
						Message m = new Message();
						m.what = requestType;
						m.obj = this.httpResponseString;
						data.putBoolean("save", true);
						m.setData(data);
						
						HttpThreadHandler.sendMessage(m);
					}
				}
			}catch(SocketTimeoutException e){
				if(e != null){
					e.printStackTrace();
					StackTraceElement[] stackElement = new Throwable().getStackTrace();
					adv_Log.Logging(TAG, stackElement, e.getMessage()+":"+url, 0);
				}
				
				// For tracking, the items are marked to be restored. Other types get their message
				// without a Bundle, so Message.getData() then yields an empty Bundle and their
				// callbacks see null item lists.
				if(requestType == TRACKING_CALLBACK){
					Message m = new Message();
					m.what = requestType;
					m.obj = "";
					data.putBoolean("save", true);
					m.setData(data);
					
					HttpThreadHandler.sendMessage(m);
				}else{
					Message m = new Message();
					m.what = requestType;
					m.obj = this.httpResponseString;
					HttpThreadHandler.sendMessage(m);	
				}
			}catch(ConnectTimeoutException e){
				if(e != null){
					e.printStackTrace();
					StackTraceElement[] stackElement = new Throwable().getStackTrace();
					adv_Log.Logging(TAG, stackElement, e.getMessage()+":"+url, 0);
				}
				
				if(requestType == TRACKING_CALLBACK){
					Message m = new Message();
					m.what = requestType;
					m.obj = "";
					data.putBoolean("save", true);
					m.setData(data);
					
					HttpThreadHandler.sendMessage(m);
				}else{
					Message m = new Message();
					m.what = requestType;
					m.obj = this.httpResponseString;
					HttpThreadHandler.sendMessage(m);	
				}
			}catch(Exception e){
				if(e != null){
					e.printStackTrace();
					StackTraceElement[] stackElement = new Throwable().getStackTrace();
					adv_Log.Logging(TAG, stackElement, e.getMessage()+":"+url, 0);
				}
				
				// Any other failure takes the same path as the timeouts. For the progress type,
				// the message sent here is ignored by the handler, so the listener is not called
				// when the request fails before a reply arrives.
				if(requestType == TRACKING_CALLBACK){
					Message m = new Message();
					m.what = requestType;
					m.obj = "";
					data.putBoolean("save", true);
					m.setData(data);
					
					HttpThreadHandler.sendMessage(m);
				}else{
					Message m = new Message();
					m.what = requestType;
					m.obj = this.httpResponseString;
					HttpThreadHandler.sendMessage(m);	
				}
			}
		}// run
	}// HttpThreadForPostTracking
	   
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the tracer. All callbacks except the progress listener run one at a time on that
	 * thread.
	 */
	Handler HttpThreadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			try{
				// Only codes 0, 1, 2, 5, 6 and 7 are dispatched; messages with any other code,
				// including progress, are dropped. msg.obj is always the String set by the worker
				// thread.
				switch(msg.what)
				{
				case TRACKING_CALLBACK:
					callbackTrackingADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"), msg.getData().getStringArrayList("imp_list"), msg.getData().getBoolean("save"));
					break;
				case COMPLETE_CALLBACK:
					callbackCompleteADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"));
					break;
				case DEMOGRAPHIC_CALLBACK:
					callbackDemographicADBrix(msg.obj.toString());
					break;
				case REFERRER_CALLBACK:
					callbackReferrerADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"));
					break;
				case SCHEDULE_CALLBACK:
					callbackGetSchedule(msg.obj.toString());
					break;
				case COMPLETE_CPE_CALLBACK:
					callbackCompleteCPE(msg.obj.toString(), msg.getData().getStringArrayList("data"), msg.getData().getStringArrayList("imp_list"), msg.getData().getIntegerArrayList("conversion_list"));
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
				try{
					StringWriter sw = new StringWriter();
					e.printStackTrace(new PrintWriter(sw));
					ADBrixManager.error("AB_NetworkHandlerError", sw.toString());
				}catch(Exception ioe){
					ioe.printStackTrace();
				}
			}
		}
	};
}
