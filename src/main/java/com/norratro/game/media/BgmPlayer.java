package com.norratro.game.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.norratro.game.utils.GameLog;

/**
 * Manages BGM player.</br>
 * 
 * 
 */
public class BgmPlayer {
    /** MediaPlayer. */
    MediaPlayer mediaPlayer = null;

    /** Current BGM source.*/
    private String currentSource = null;
    
    /** Is paused or not.*/
    private boolean paused = false;
    
    /** Current BGM resource id.*/
    private int currentResId = -1;
    
    /** OnCompletionListener for media player.*/
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){
            // Installed only for non-looping tracks; it releases the player once its own track
            // ends.
            @Override
            public void onCompletion(MediaPlayer mp){
                if(mediaPlayer!=null){
                    // Ignores completion from a player that was already replaced.
                    if(mediaPlayer == mp){
                        destroy();
                    }
                }
            }
    };
    
    /**
     * Pause BGM songs.
     * 
     */
    public void pause() {
        GameLog.logInfo("pause()");
        try{
            // Set before the null check so a later play() loads without starting until resume.
            paused = true;
            if (mediaPlayer!=null && mediaPlayer.isPlaying()){
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            GameLog.logError("pause error", e);
        }
    }
    
    /**
     * Play BGM songs.</br>
     * 
     * @param context
     *          {@link Context}
     * @param resourceId
     *          {@link int}
     * @param loop
     *          {@link boolean}
     * @param muted
     *          {@link boolean}
     */
    public void play(Context context, int resourceId, boolean loop, boolean muted) {
        if (mediaPlayer != null) {
            destroy();
        }
        
        // create() prepares synchronously; if it returns null the next line throws, and BgmManager
        // catches it.
        mediaPlayer = MediaPlayer.create(context, resourceId);
        mediaPlayer.setLooping(loop);
        if(!loop){
            mediaPlayer.setOnCompletionListener(completionListener);
        }

        if (muted) {
            mediaPlayer.setVolume(0f, 0f);
        }else{
            mediaPlayer.setVolume(1f, 1f);
        }
        // Keeps the pause state across track changes: e.g. pause, then play a new id, leaves it
        // silent until resume.
        if(!paused){
            mediaPlayer.start();
        }

        // Recorded even while paused so isResource blocks a reload of the same id.
        currentResId = resourceId;
    }
    
    
    public void setVolumeMuted(boolean muted){
        if (mediaPlayer != null) {
            if (muted) {
                mediaPlayer.setVolume(0f, 0f);
            } else {
                mediaPlayer.setVolume(1f, 1f);
            }
        }
    }

    
    /**
     * @param resourceId resource id to be checked.
     * @return if it is equal to Bgm which is set, return true. else, return false.
     */
    public boolean isResource(int resourceId){
        return (currentResId == resourceId);
    }
    
    /**
     * Resume BGM songs.
     * 
     */
    public void resume() {
        GameLog.logInfo("resume()");
        try{
            paused = false;
            // Also restarts a player stopped by stop(), since stop() only pauses.
            if (mediaPlayer!=null && !mediaPlayer.isPlaying()){
                mediaPlayer.start();
            }
        } catch (Exception e) {
            GameLog.logError("resume error", e);
        }
    }
    
    /**
     * Stop BGM songs.
     * 
     */
    public void stop() {
        GameLog.logInfo("stop()");
        try{
            if (mediaPlayer != null) {
                // Pauses rather than stopping so the player can resume without a new prepare;
                // paused stays false.
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            GameLog.logError("stop error", e);
        }
    }

    /**
     * Destroy BGM songs.
     * 
     */
    public void destroy() {
        GameLog.logInfo("destroy()");
        try{
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            currentSource = null;
            // -1 never matches a requested id, because BgmManager skips id 0 but any loaded id is
            // compared against it.
            currentResId = -1;
        } catch (Exception e) {
            GameLog.logError("destroy error", e);
        }
    }
    
    
    public boolean isLoaded(){
        return (mediaPlayer!=null);
    }
}
