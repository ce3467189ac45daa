/*
 * Decides whether GgeeActivity shows the SNS game menu or goes straight to the game, and starts
 * the game activity. setView runs checkDirectPlay when no menu exists yet. If that did not show
 * the splash, setView inflates a layout chosen by sdk type and builds the TicketGameMenu, then
 * sets push status and checks invites. The play paths start the class named by
 * GgeeSdk.getGameClassName, optionally with string arguments, and then finish the activity.
 * GgeeSdk.init must have run, since most methods call GgeeSdk.getInstance.
 */
package com.norratro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norratro.c2dm.C2dmManager;
import com.norratro.config.ServiceRegistry;
import com.norratro.ticket.BaseGameLauncher;
import com.norratro.ticket.TicketGameMenu;
import com.norratro.ticket.support.InviteHandler;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;
import com.norratro.utils.service.AnalyticsHub;

public class TicketController extends BaseGameLauncher{

	final GgeeActivity activity;
	
	public TicketController(final GgeeActivity activity,
			Context context){
		super(context);
		this.activity = activity;
		Logger.logDebug("TicketController create");
		
	}

	/**
	 * Returns true only after showing the splash screen, meaning the menu must not be built.
	 * Otherwise it may tag the intent with playtype=direct, set from the splash argument, the
	 * direct-count rule, or the ggee_skip_of_sns meta flag; that flag is not checked for service
	 * ids 6 and 12.
	 */
	private boolean checkDirectPlay(boolean splash) {
	    boolean skipSNS = splash;
	    if(AssetPathResolver.getMetaBoolean(activity.getApplicationContext(), "ggee_moratorium_of_sns")){
		    try {
		        String resName = "ggeesdk_direct_game_count";
		        int resId = activity.getResources().getIdentifier(resName, "string", activity.getPackageName() );
		        String directCnt = activity.getString(resId);
		        
		        String cntStart = PrefReader.read(activity.getApplicationContext(), "ggee_start_view_cnt", "uowi3ujlsadf43fj");       
		        Logger.logDebug("directCnt:" + directCnt);
		        Logger.logDebug("cntStart:" + cntStart);

		        // When the direct count resource exceeds the stored start count, e.g. 3 > 1,
		        // services other than 6 and 12 show the splash and return true, while 6 and 12
		        // only set skipSNS. A non-numeric or missing value throws and is caught by the
		        // outer catch, leaving skipSNS unchanged.
		        if ( directCnt != null && 0 != directCnt.length() && cntStart.length() != 0){
		            long dCnt = Long.parseLong(directCnt);
		            long sCnt = Long.parseLong(cntStart);
		            if ( dCnt > sCnt){
		                try {
		                    if ( ServiceRegistry.getInstance().getServiceId() != 6 && ServiceRegistry.getInstance().getServiceId() != 12){
		                        activity.showSplashScreen();
		                        return true;
		                    }
		                    skipSNS = true;
		                } catch (Exception e) {
		                    skipSNS = true;
		                    Logger.logErrorException("error e:", e);
		                }
		            }
		        }
		    } catch (Exception e) {
		        Logger.logErrorException("error e:", e);
		    }
	    }
	    
	    if (ServiceRegistry.getInstance().getServiceId() == 6 || ServiceRegistry.getInstance().getServiceId() == 12 ) {
	    	if (skipSNS) {
	    		activity.getIntent().putExtra("playtype", "direct");
	    	}
	    	return false;
	    }

	    if(AssetPathResolver.getMetaBoolean(activity.getApplicationContext(), "ggee_skip_of_sns")){
	    	skipSNS = true;
	    }
	    
		if (skipSNS) {
			activity.getIntent().putExtra("playtype", "direct");
		}
	    return false;
	}
	
	@Override
	public void launchMenu(){
		Logger.logDebug("playGame");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		
		intent.setComponent(new ComponentName(activity.getPackageName(), GgeeSdk.getInstance().getGameClassName()));
		if ( activity.getIntent().hasExtra("arguments") ){
			try{
				intent.putExtra("arguments", activity.getIntent().getStringArrayExtra("arguments") );
			}catch(Exception e){
			}
		}

		// On the first launch after a ticket login the game receives this process id and
		// first=true; clearing the flag keeps later launches from sending them.
		if(activity.showingTicketLogin){
			intent.putExtra("pid", android.os.Process.myPid());
			intent.putExtra("first", true);
			activity.showingTicketLogin = false;
		}
		
		try{
			activity.startActivity(intent);
			// Service ids 6 and 12 skip the playgame page view.
			if ( ServiceRegistry.getInstance().getServiceId() == 6 || ServiceRegistry.getInstance().getServiceId() == 12 ) {
        	}else{
        		AnalyticsHub.trackPageView2("playgame");
        	}
		}catch(Exception e){
		}
		activity.finish();
	}
	
	@Override
	public void launchRuntime( String appId, String[] args ) {
		try {
			Logger.logDebug("launchDirectGame call appid:" + appId + " sdk appid:" + GgeeSdk.getInstance().getAppId()  );
		
			if ( GgeeSdk.getInstance().getAppId().equals(appId) ){
				playGameWithArgs(args);
				return;
			}
		} catch (Exception e) {
			Logger.logErrorException("launchDirectGame", e);
		}
		super.launchRuntime(appId, args);
	}
	
	@Override
	public void setView(boolean isFirst){
		try{
			if ( this.activity.ticketGameMenu == null ){
	        	boolean skip = checkDirectPlay(isFirst);
	            if (!skip) {
	                this.activity.loginType = "sns";

	                int viewId = 0;
	                // Sdk types 2 and 3 use ggee_layout_game_menu_gg, 10 uses
	                // ggee_layout_game_menu_kg, and all others use ggee_outer; the id is looked up
	                // by name, so a missing layout yields 0.
	                switch ( GgeeSdk.getInstance().getSdkType() ) {
	                case 3:
	                case 2:
	                    viewId = this.activity.getResources().getIdentifier("ggee_layout_game_menu_gg", "layout", this.activity.getPackageName());
	                    break;
	                case 10:
	                	viewId = this.activity.getResources().getIdentifier("ggee_layout_game_menu_kg", "layout", this.activity.getPackageName());
	                    break;
	                default:
	                    viewId = this.activity.getResources().getIdentifier("ggee_outer", "layout", this.activity.getPackageName());
	                    break;
	                }
	                this.activity.setContentView(viewId);
	                
	                try{
	                	this.activity.ticketGameMenu = new TicketGameMenu();
	                	this.activity.ticketGameMenu.initialize(this.activity, GgeeSdk.getInstance().getAppId(), this.activity.serverAddress, this.activity.ticketDialogController, this.activity.ticketController, isFirst,GgeeSdk.getInstance().getLaunchFlags(),viewId);
	                }catch(Exception e){
	                }
	            }
	            try{
                	// Push status 1 and the invite check run even when checkDirectPlay showed the
                	// splash or chose direct play.
                	C2dmManager.getInstance().getExternalInterface().setStatus(this.activity, 1);
                }catch(Exception e){
                }
	            
	            InviteHandler.checkInvite(this.activity.activityRef);
			}else{
				this.activity.ticketGameMenu.attachActivity(this.activity);
			}
		}catch(Exception e){
			// Any other failure finishes the activity, relaunches it with the same intent, then
			// kills this process whatever the relaunch did.
			Logger.logErrorMessage("********************* setView error:" + e.toString());
			
			try{
				Intent intent = this.activity.getIntent();
				this.activity.finish();
				this.activity.startActivity(intent);
			}catch(Exception ee){
			}
			
	    	android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	@Override
	public void playGameWithArgs(Object... objs){
		Logger.logDebug("playGame objs:" + objs);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		
		intent.setComponent(new ComponentName(activity.getPackageName(), GgeeSdk.getInstance().getGameClassName()));
		if ( objs != null ){
			intent.putExtra("arguments",  (String[]) objs );
		}
		
		if(activity.showingTicketLogin){
			intent.putExtra("pid", android.os.Process.myPid());
			intent.putExtra("first", true);
			activity.showingTicketLogin = false;
		}
		
		try{
			activity.startActivity(intent);
			if ( ServiceRegistry.getInstance().getServiceId() == 6 || ServiceRegistry.getInstance().getServiceId() == 12 ) {
        	}else{
        		AnalyticsHub.trackPageView2("playgame");
        	}
		}catch(Exception e){
			Logger.logErrorException("playGame", e);
		}
		activity.finish();
	}
	
	@Override
    public String getAppVersion(Context ctx) {
        String gameId = "";
        try {
        	gameId = GgeeSdk.getInstance().getSdkVersion();
        } catch (Exception e) {
        }
        return gameId;
	}
}
