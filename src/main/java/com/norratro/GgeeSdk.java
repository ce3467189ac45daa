package com.norratro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norratro.c2dm.C2dmManager;
import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.JacketUrls;
import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.facebook.FacebookApiError;
import com.norratro.facebook.FacebookManager;
import com.norratro.kakao.auth.KakaoConfig;
import com.norratro.session.SplashActivity;
import com.norratro.sns.JacketActivity;
import com.norratro.ticket.c2dm.C2dmRegisterChecker;
import com.norratro.ticket.c2dm.C2dmTicketBase;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.utils.service.CookieStore;
import com.norratro.utils.service.ServiceParams;

/**
 * GGEE_SDK runtime
 * <p>Main class for the sdk runtime</p>
 * <p>This class contains the methods to control the sdk runtime</p>
 * <p>Do not create this class directly. Use init() and getInstance() instead</p>
 */
public final class GgeeSdk {
	
	// fail safe if ggee_ID not returned
	private String appId = Integer.toString(-1);
	
	private int sdkType = -1;
	private int launchState = -1;
	private String title;
	private int launchFlags;
	private String gameClassName;
	
	private String sdkVersion = "14.02.01";
	private int sdkVersionCode = 140201;

	private String legacyVersion = "14.02.00";
	private int legacyVersionCode = 402;
	
	private static GgeeSdk instance = null;
	private Thread mainThread;

	/**
	 * The order matters here. GamePlatform must be initialized before the appId and staging state
	 * are read, and the region must be set before anything asks RegionUrlResolver for URLs.
	 */
	private GgeeSdk(Context context, int appIdIndex, String title, int launchFlags, String gameClassName, int sdkType){
		// set sdk Vars
		this.title = title;
		this.launchFlags = launchFlags;
		this.gameClassName = gameClassName;

		this.sdkType = sdkType;

		ApplicationContextHolder.getInstance().setApplicationContext(context.getApplicationContext());
		int region = 4;
		
		GamePlatform.getInstance().init(context, appIdIndex);

		KakaoConfig.setAppIndex(appIdIndex);

		// define keys and urls
		this.appId = GamePlatform.getInstance().getAppId(this.sdkType);
		this.launchState = GamePlatform.getInstance().isStaging();

		// Types 1, 6, 11 and 12 map to region 0; 4 and 10 map to 1; 14 maps to 3. Types 16 and 18
		// keep the default 4, and every other type maps to 2.
		if ( this.sdkType == 1 || this.sdkType == 6 ||
				this.sdkType == 11 || this.sdkType == 12){
			region = 0;
		}else if (this.sdkType == 4 || this.sdkType == 10){
			region = 1;
		}else if (this.sdkType == 14 ) {
			region = 3;
		}else if ( this.sdkType != 16 && this.sdkType != 18){
			region = 2;
		}
		
		RegionUrlResolver.getInstance().setRegion(this.launchState, region);
		
		ServiceRegistry.getInstance().setServiceType(this.sdkType);

		CookieStore.init(context);
		
		ServiceRegistry.getInstance().setAppId(appId);

		GamePlatform.getInstance().loadAppKey();
		
		// Types 6 and 12 use the default query setup. All others seed the query with the legacy
		// version code 402. Both append the same dalvikVersion.
		if ( this.sdkType != 6 && this.sdkType != 12){
			ServiceParams.initQuery(context, legacyVersionCode);
			ServiceParams.appendQuery("dalvikVersion=" + legacyVersion);
		}else{
			ServiceParams.initDefaults(context);
			ServiceParams.appendQuery("dalvikVersion=" + legacyVersion);
		}

		// register C2DM handlers
		C2dmManager.getInstance().setServiceInterface(new GgeeC2dmService());
		C2dmManager.getInstance().setNotificationInterface(new C2dmTicketBase());
		C2dmManager.getInstance().setExternalInterface(new C2dmRegisterChecker());
	
		FacebookManager.getInstance().setApi(new FacebookApiError());
		
		ServiceRegistry.getInstance().storeServiceInfo(context);
		
		// lock2 and unlock2 wrap the three setters so the analytics context and root tag are set
		// as one step.
		AnalyticsHub.lock2(this.getClass().getSimpleName());
		AnalyticsHub.setContext2(context);
		AnalyticsHub.setRootTag2(appId);
		AnalyticsHub.unlock2(this.getClass().getSimpleName());
		
		mainThread = Thread.currentThread();
		
		// Only types 16 and 18 install a splash hook.
		if(this.sdkType == 16 || this.sdkType == 18){
			HookRegistry.getInstance().setListener(new SplashActivity());
		}
	}
	
	/**
	 * Get the GgeeSdk singleton instance
	 * 
	 * @return GgeeSdk singleton
	 * 	You have to call init first.
	 */
	public static GgeeSdk getInstance(){
		return instance;
	}

	/**
	 * Creates the GgeeSdk singleton
	 * 
	 * @param	context
	 *			Context used for initialization
	 * @param	appIdIndex
	 *			Index used to select the application id
	 * @param	title
	 *			Game's name to display while launch 
	 * @param	launchFlags
	 *			Special flags for game launching
	 * @param	gameClassName
	 *			Name of the game's class
	 * @param	sdkType
	 *			Type of the sdk platform
	 * @return	GgeeSdk singleton object
	 */
	public static GgeeSdk init(Context context, int appIdIndex, String title, int launchFlags,
			String gameClassName, int sdkType ){    	
		// Each call replaces the singleton and runs the whole setup again. Before the first call,
		// getInstance returns null.
		instance = new GgeeSdk(context, appIdIndex, title, launchFlags, gameClassName, sdkType );
		
		// Loading AsyncTask here ties its class setup to the main thread. Calls from other threads
		// skip this step.
		if (Looper.getMainLooper().getThread().equals(Thread.currentThread())){
			try {
				// load AsyncTask on the main thread
				Class.forName("android.os.AsyncTask");
			} catch (java.lang.ClassNotFoundException e) {
				
			}
		}
		
		return instance;
	}

	/**
	 * Call this function to get resource id of certain resource
	 * 	You have to call init first.
	 * @param	name
	 * 	Name of the resource to lookup
	 * @return	resource id found by the name
	 */
	public int lookupInt( String name ){
	    return GamePlatform.getInstance().getResourceId(name);
	}

	public void attachActivity(Activity activityRef){
		GamePlatform.getInstance().setActivity(activityRef);
	}
	
	/**
	 * Launch Jackets
	 * 
	 * @param loginStat
	 *        additional post values, or null
	 * @param startUrl
	 *        url to start the jacket with, or null
	 */
	void openJacket(String loginStat, String startUrl) {
		// Needs an Activity that was set earlier through attachActivity. Any failure, including a
		// null activity, is silently ignored and no jacket opens.
		try{
			Activity activityRef = GamePlatform.getInstance().getActivity();
			Intent jacketIntent = new Intent(
				activityRef,
				JacketActivity.class);
		
			jacketIntent.putExtra("appid", appId);
			String cookieUrl = ServiceRegistry.getInstance().getServerAddress();
			
	        if(cookieUrl != null){
	        	jacketIntent.putExtra("cookie_url", cookieUrl);
	        }
	        
			if ( loginStat != null ){
				jacketIntent.putExtra("jacket_add_post", loginStat );
			}
			if ( startUrl != null ){
				jacketIntent.putExtra("start_url", startUrl );
			}
			jacketIntent.putExtra("orientation", activityRef.getResources().getConfiguration().orientation);
			
			if (title != null)
			{
				jacketIntent.putExtra("title",title);
			}
				
			// This request code comes back to the host's onActivityResult, which should forward it
			// through onActivityResult here.
			activityRef.startActivityForResult(jacketIntent,
				65539);
		}catch(Exception e){			 
		}	
	}

	/**
	 * Forwards onActivityResult(int, int ,Intent)
	 * 
	 * @param reqCode
	 * 	The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
	 * @param	resultCode
	 * 	Return by the setResult
	 * @param	data
	 * 	Intent, which can return result data to the caller (various data can be attached to Intent "extras").
	 * @return	true if handled, false - otherwise
	 */
	public boolean onActivityResult(int reqCode, int resultCode, Intent data){
    	return GamePlatform.getInstance().handleActivityResult(reqCode, resultCode, data);
	}
	
	/**
	 * Get current application id
	 * 
	 * @return Application Id generated from platform
	 */
	public String getAppId(){
		return appId;
	}

	/**
	 * Launch SNS Jacket to default view
	 */
	public void openJacketDefault() {
		openJacket( null , null );
	}
	
	/**
	 * Launch SNS Jacket to the redirect view with post values
	 * 
	 * @param postValues
	 *        additional post values
	 */
	public void openJacketWithPost(String postValues){
		openJacket( postValues , JacketUrls.getJacketRedirectUrl());
	}

	/**
	 * Launch the game's own web purchase page
	 * 
	 * @param url
	 *        purchase page url
	 * @param postValues
	 *        additional post values
	 * @param callback
	 *        receives the result the page closes with
	 */
	public void openGameWebPurchase(String url, String postValues, ValueCallback callback){
		GamePlatform.getInstance().openGameWebPurchase(callback, url, postValues);
	}

	/**
	 * Launch SNS Jacket to the circle view
	 */
	public void openJacketWithGuide() {
		openJacket( null , JacketUrls.getJacketCircleUrl());
	}

	/**
	 * Launch SNS Jacket to the mail setting view
	 */
	public void openJacketWithHelp() {
		openJacket( null , JacketUrls.getJacketMailSettingUrl());
	}

	/**
	 * Forwards activity results to the social handlers
	 * @param	reqCode
	 * 			Request code
	 * @param	resultCode
	 * 			Return by the setResult
	 * @param	data
	 * 			Intent for onActivityResult
	 * @return	true if handled, false - otherwise
	 */
	public boolean onLegacyActivityResult(int reqCode, int resultCode, Intent data){
    	return GamePlatform.getInstance().handleSocialActivityResult(reqCode, resultCode, data);
	}

	/**
	 * Get sdk version string
	 * 
	 * @return sdk version string
	 */
	public String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * Get sdk version number
	 * 
	 * @return sdk version code
	 */
	public int getSdkVersionCode() {
		return sdkVersionCode;
	}

	/**
	 * Get sdk type number
	 * 
	 * @return sdk type code
	 */
	public int getSdkType(){
		return sdkType;
	}

	public String getSessionId() {
		return GamePlatform.getInstance().getUserId();
	}

	int getLaunchState() {
		return launchState;
	}

	String getTitle() {
		return title;
	}
	
	public String getGameClassName(){
		return gameClassName;
	}

	int getLaunchFlags() {
		return launchFlags;
	}
}
