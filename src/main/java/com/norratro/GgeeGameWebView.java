/*
 * Wraps SocialGameWebView so that a GameWebController picks the page to load from intents. init
 * registers the listener and sets the first URL. onNewIntent and onActivityResult load URLs
 * derived from later intents, but for SDK types 6 and 12 onNewIntent does push handling instead.
 * The view never consumes the back key itself.
 */
package com.norratro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.norratro.c2dm.C2dmManager;
import com.norratro.sns.SocialGameWebView;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;

public class GgeeGameWebView extends SocialGameWebView implements noProguardInterface {
    /**
     * Built around this view and shared by init, onNewIntent, onActivityResult and loadGadgetUrl.
     */
    private GameWebController mGameWebController = new GameWebController(this);

    public GgeeGameWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GgeeGameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GgeeGameWebView(Context context) {
        super(context);
    }

    public void init(final GgeeListener lcs, Intent intent) {
        mGameWebController.init(lcs, intent);
        // A null URL leaves the first load unset. Errors from the URL lookup are logged, and init
        // still returns normally.
        try{
            String gameUrl = mGameWebController.getSocialGameUrl(intent);
            if ( gameUrl != null ){
                setFirstLoadUrl(gameUrl);
            }
        } catch (Exception e) {
            Logger.logErrorException("init error", e);
        }
    }

    public void onNewIntent(Intent it) {
        Logger.logDebug("onNewIntent it:" + it);

        // For SDK types 6 and 12 the method returns after this block unless something inside it
        // throws. Non-push intents and playtype pushes do nothing; other pushes open their
        // notification query through openJacketWithPost. The game URL path below is reached only
        // after an exception.
        if(GgeeSdk.getInstance().getSdkType() == 6 ||
                GgeeSdk.getInstance().getSdkType() == 12) {
            boolean isC2dm = false;
            try {
                isC2dm = C2dmManager.getInstance().getExternalInterface().isC2dmIntent(it);
            } catch (Exception e) {
            }

            try {
                if (isC2dm) {
                    // handle news notifications only
                    if (!it.hasExtra("playtype")) {
                        String C2dm = "";
                        try {
                            C2dm = C2dmManager.getInstance().getExternalInterface().buildNotificationQuery(it);
                        } catch (Exception e) {
                        }

                        String url = null;
                        // Only a non-empty query is used; an empty query and a null one both leave
                        // url null.
                        if (C2dm == null || C2dm.length() > 0) {
                            url = C2dm;
                        }

                        Logger.logDebug("gcm news start");
                        GgeeSdk.getInstance().openJacketWithPost(url);
                    }
                }
                return;
            } catch (Exception e) {
                Logger.logErrorException("onNewIntent error", e);
            }
        }
        try{
            String gameUrl = mGameWebController.getSocialGameUrl(it);
            if ( gameUrl != null ){
                loadUrl(gameUrl);
            }
        } catch (Exception e) {
            Logger.logErrorException("onNewIntent error", e);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isConsume = true;
        // Back is reported as not consumed so it falls through to the hosting activity; other keys
        // get the default handling.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            isConsume = false;
            break;
        default:
            isConsume = super.dispatchKeyEvent(event);
        }
        return isConsume;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        Logger.logDebug("onActivityResult requestCode:"+requestCode + " resultCode:"+resultCode + " intent:" + intent);

        // Only result code 131078 triggers a reload, using the URL the controller derives from the
        // returned intent.
        if(resultCode == 131078){
            String url = mGameWebController.getSocialGameUrl(intent);
            if (url != null) {
                loadUrl(url);
            }
        }
    }

    @Override
    public void setActivity(Activity val) {
        super.setActivity(val);
    }

    @Override
    public void setFirstPostData(String val) {
        super.setFirstPostData(val);
    }

    @Override
    public void setGameTopUrl(String url){
        super.setGameTopUrl(url);
    }

    public void loadGadgetUrl(String url){
        mGameWebController.loadGameUrl(url);
    }

}
