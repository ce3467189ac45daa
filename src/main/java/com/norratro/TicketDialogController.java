/*
 * Game-side ticket callbacks that show a wait spinner while the ticket flow prepares and then
 * report readiness to the session. prepareGame starts a thread that posts to the ProgressHandler.
 * Once no restart is pending, notifyReady passes result 1 to the LoadUrlListener given to
 * initGame. restartApp sets waiting and onHidden clears it, which holds the ready report back
 * until then.
 */
package com.norratro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.norratro.ticket.LoadUrlListener;
import com.norratro.ticket.TicketDataListener;
import com.norratro.ticket.TicketGameBase;

public final class TicketDialogController extends TicketGameBase{

	ProgressDialog progressDialog = null;
	boolean waiting = false;
	private LoadUrlListener ticketSession;
	Handler handler = new ProgressHandler(this);
	
	public TicketDialogController(final Context context){
		super(context);
	}
	
	private void startProgressThread() {
		new Thread(new InstallRunnable(this)).start();
	}
	
	/**
	 * initGame must have run first, or ticketSession is null here.
	 */
	final void notifyReady(){
		ticketSession.onLoadResult(1);
	}
	
	@Override
	public void restartApp(){
		super.restartApp();
		waiting = true;
	}
	
	@Override
	public void initGame(LoadUrlListener session,TicketDataListener listener) {
		this.ticketSession = session;
	}
	
	@Override
	public void onHidden(){
		super.onHidden();
		waiting=false;
	}
	
	@Override
	public void showSplash(){
		((GgeeActivity)getContext()).showSplashScreen();
	}
	
	@Override
	public void prepareGame(){
		this.startProgressThread();
	}
		
	@Override
	public String getGameId() {
		return GgeeSdk.getInstance().getTitle();
	}
	
	@Override
	public String getVersion() {
		String gameId = "";
        try {
            gameId = Integer.toString(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).versionCode);
        } catch (Exception e) {
        }
        return gameId;
	}
}
