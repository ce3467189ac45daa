package com.norratro.game.media;

import android.content.Context;

import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.PreferenceUtil;

/**
 * Manage BGM start and loop.</br>
 * 
 */
public class BgmManager {
	/** SharedPreference key for mute. */
	private static String muteKey = "IS_MUTE";
	
	/** instance.*/
    private static BgmManager instance = new BgmManager();
    
    /** instance of BgmPlayer.*/
    private BgmPlayer player = null;
    
    /**
     * In-memory copy of the preference; false until loadMuteSetting finds "1".
     */
    private boolean muted = false;

    /**
     * Holds a deferred resource id; nothing shown here plays it later.
     */
    private int pendingBgmId = 0;
    
    /** Instance to manage deferral.*/
    private BgmDeferral deferral = null;

    /**
     * Constructor.</br>
     * 
     */
    private BgmManager(){
    	// Creates the player eagerly, so player is non-null until destroy is called.
    	init();
    }
    
    /**
     * @return Instance
     */
    public static BgmManager getInstance(){
        return instance;
    }
    
    /**
     * Load mute settings from preferences.
     * @param context {@link Context}
     */
    public void loadMuteSetting(Context context){
    	String m = PreferenceUtil.getPreference(context, muteKey);
    	// Only "1" turns mute on; a missing or other value leaves the current state, it never
    	// clears it.
    	if(m!=null && m.equals("1")){
    		muted = true;
    	}
    }
    
    /**
     * Sets is_muted settings to preference and change it to player.
     * @param context {@link Context}
     * @param isMuted {@link boolean}.
     */
    public void setMuted(Context context, boolean isMuted){
    	muted = isMuted;
    	// Stored as "1" or "0" to match the check in loadMuteSetting.
    	PreferenceUtil.putPreference(context, muteKey, (isMuted ? "1" : "0"));
    	if(player!=null){
    		player.setVolumeMuted(muted);
    	}
    }
    
    /**
     * Play BGM songs.</br>
     * 
     * @param resourceId
     *          {@link int}
     * @param context
     *            {@link Context}
     */
    public void playBgm(Context context, int resourceId){
        GameLog.logInfo("playBGM( " + resourceId + " )");
        try {
            if(player==null){
                init();
            }
            // Id 0 means no resource, and a request for the resource already loaded is ignored so
            // the track does not restart.
            if (player!=null && resourceId!=0 && !player.isResource(resourceId)) {
            	// While deferral is active, the latest request overwrites any earlier pending id.
            	if (deferral!=null && deferral.isDeferred()) {
                    this.pendingBgmId = resourceId;
                }else{
                    // BGM requested here always loops, so the player's completion listener is
                    // never installed.
                    player.play(context, resourceId, true, muted);
                }
            }
        } catch (Exception e) {
            GameLog.logError("playBGM error", e);
        }
    }
    
    /**
     * Init BgmPlayer instance.</br>
     * 
     */
    public void init() {
		GameLog.logInfo("init()");
		// Releases the old MediaPlayer before replacing it, so init can be called repeatedly.
		if(player != null){
		    destroy();
		}
		player = new BgmPlayer();
	}
    
    public void destroy() {
		GameLog.logInfo("destroy()");
		if(player != null){
		    player.destroy();
		    player = null;
		}
	}
	
    /**
     * Pause BGM songs.
     * 
     */
	public void pause() {
		GameLog.logInfo("pause()");
		if(player != null){
		    player.pause();
		}
	}
	
	public boolean isMuted(){
		return muted;
	}
    
	/**
	 * Resume BGM songs.
	 * 
	 */
	public void resume() {
		GameLog.logInfo("resume()");
		if(player != null){
		    player.resume();
		}
	}
	
	/**
	 * Stop BGM songs.
	 * 
	 */
	public void stop() {
		GameLog.logInfo("stop()");
		if(player != null){
		    player.stop();
		}
	}
	
	/**
	 * @return true if a media player is loaded.
	 */
	public boolean isPlaying(){
	    // Reports a loaded player, not active playback; a paused player still counts.
	    return (player!=null) ? player.isLoaded() : false;
	}
	
}
