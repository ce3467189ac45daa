/*
 * Web view for the service dialogs, set up for the app id in portrait against the registry's
 * server address. A completed back-key press moves back in the page history instead of going to
 * the default key handling.
 */
package com.norratro.dialog.platform;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.norratro.config.ServiceRegistry;
import com.norratro.sns.JacketView;

public class DialogWebView extends JacketView {

    /**
     * Created when the view is constructed, so it is bound to the constructing thread's looper.
     */
    private final Handler uiHandler = new Handler();

    public DialogWebView(Context context) {
        super(context);

        set(uiHandler, 
            ServiceRegistry.getInstance().getAppId(),
            "portrait", 
            ServiceRegistry.getInstance().getServerAddress(), 
            null);
        
      //force put largest Threshold
        setProgressbarVisibleThreshold(100);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;

        switch ( event.getKeyCode() ) {

        // Key-down events always go on to the default handling. A key-down with no repeat starts
        // tracking, so only a clean press followed by a release is treated as back.
        case KeyEvent.KEYCODE_BACK:
            if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
                if ( event.getRepeatCount() == 0 ) {
                    mBackKeyTracking = true;
                }
            }
            if ( event.getAction() == KeyEvent.ACTION_UP ) {
                // The matching key-up is consumed and returns true even when there is no history
                // to go back to.
                if ( mBackKeyTracking ) {
                    mBackKeyTracking = false;

                    if ( this.canGoBack() ) {
                        this.goBack();
                    }
                    break;
                }
            }
            // other back key events fall through to the default handling

        default:
            result = super.dispatchKeyEvent(event);
            break;
        }

        return result;
    }

}
