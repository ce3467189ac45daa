/*
 * Adds analytics sessions and install reporting on top of GgeeActivity's lifecycle. onPause ends
 * the ADBrix session after the parent pause. onResume reports the install through the Facebook
 * Settings class when an ID resource exists, then 500 ms later starts a session and logs a
 * first-time experience. Each tracking call is wrapped, so its errors are only logged or ignored.
 */
package com.norratro;

import android.os.Handler;

import com.facebook.Settings;
import com.norratro.game.utils.GameLog;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;

public class LoginActivity extends GgeeActivity {
    /**
     * Created along with the activity, so delayed tasks run on the thread that created it.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Reads the ggee_facebook_id string and drops its first three characters, so abc123 gives 123.
     * A missing resource gives null. A value shorter than three characters comes back whole,
     * because the failing substring never replaces it.
     */
    private String readStringResource(String id) {
        String returnV = null;
        try {
            int resourceId = getResources().getIdentifier("ggee_facebook_id", "string", getPackageName());
            if( 0 != resourceId ) {
                returnV = this.getString(resourceId);
            }
            if(returnV != null ){
                returnV  = returnV.substring(3);
            }
        } catch (Exception e) {
        }
        return returnV;
    }

    @Override
    public void onPause(){
    super.onPause();
        try{
            ADBrixManager.endSession();
        }catch(Exception ex){
            GameLog.logError("ADBrixManager.endSession error", ex);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        try{
            String service_fb = readStringResource("ggee_facebook_appid");
            if(service_fb != null ){
                Settings.publishInstallAsync(this, service_fb);
            }
        } catch (Exception e) {
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    ADBrixManager.startSession(getApplicationContext());
                }catch(Exception ex){
                    GameLog.logError("ADBrixManager.startSession error", ex);
                }

                try{
                     ADBrixManager.firstTimeExperience("AppLaunched");
                }catch(Exception ex){
                    GameLog.logError("ADBrixManager.firstTimeExperience init error", ex);
                }
            }
        }, 500);
    }
}
