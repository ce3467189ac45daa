/*
 * Shows a game web page for purchases in a GgeeGameWebView and hands the outcome back to the
 * starting activity as a result. onCreate records the platform's current activity, attaches this
 * one to GgeeSdk, then inflates the layout and builds the web view. onDestroy reattaches the
 * recorded activity, so the two calls must stay paired. The web view reports through a
 * GgeeListener: message 524290 sets RESULT_OK with its JSON string and finishes, while the close
 * and finish callbacks just finish.
 */
package com.norratro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.os.Message;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.utils.ActivityBase;
import com.norratro.utils.android.Logger;

public class GgeeGameWebPurchaseActivity extends ActivityBase {

    GgeeGameWebView webView;
    private Activity parentActivity;

    final void close() {
        finish();
    }

    /**
     * The layout set in onCreate must already be in place, since all three containers are looked
     * up by resource name. The hidden progress bar goes into its container and is also handed to
     * the chrome client as its overlay view.
     */
    private void setupWebView() {

        RelativeLayout viewLayout = (RelativeLayout) findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_id_game_web_purchase_view_layout"));

        RelativeLayout bgLayout = (RelativeLayout) findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_id_game_web_purchase_bg_view_layout"));

        RelativeLayout progressBarLayout  = (RelativeLayout) findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_id_game_web_purchase_progress_bar_layout"));

        View progressBar = createProgressView();
        progressBarLayout.addView(progressBar);

        webView = new GgeeGameWebView(this);
        webView.init(new GgeeListener(){
            @Override
            public void onMessage(Message msg) {
                Logger.logDebug("onMessage: msg.what:" + msg.what);
                try {
                    switch(msg.what){
                    case 524290:
                    {
                        // A null payload is returned as an empty string, so the caller always
                        // finds the extra.
                        String jsonStr = (String)msg.obj;
                        if(jsonStr == null){
                            jsonStr = "";
                        }
                        Intent intent = new Intent();
                        intent.putExtra("game_web_purchase_result", jsonStr);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                        break;
                    default:
                        break;
                    }
                } catch (Exception e) {
                    Logger.logErrorException("onMessage error", e);
                }
            }
            @Override
            public void onClose() {
                close();
            }
            @Override
            public void onError(String url) {
                Logger.logDebug("onPurchaseSuccess:" + url);
                webView.loadUrl(url);
            }
            @Override
            public void onFinish() {
                close();
            }},
            this.getIntent());

        webView.setActivity(this);

        // The jacket_add_post extra, when present, becomes the POST body for the first page load.
        if(this.getIntent().hasExtra("jacket_add_post") ){
            webView.setFirstPostData(this.getIntent().getStringExtra("jacket_add_post")) ;
        }

        SnsController wc = new SnsController();
        wc.setOverlayView(progressBar);
        wc.setBgView(bgLayout);
        wc.setProgressThreshold(100);
        webView.setWebChromeClient(wc);

        GgeeWebViewClient viewClient = new GgeeWebViewClient(getApplicationContext());
        webView.setWebViewClient(viewClient);
        viewLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

        webView.requestFocus();
    }

    protected View createProgressView() {
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        progressBar.setVisibility(View.GONE);
        return progressBar;
    }

    /**
     * Set on the first back press and cleared once its release is handled. A release with no
     * matching press here is ignored, and key repeats are not counted twice.
     */
    private boolean backKeyPressed;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back and menu keys are always reported as consumed. The menu key does nothing, and back
        // acts only on release, going back in web history or closing when there is none.
        boolean isConsume = true;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_MENU:
            break;
        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                backKeyPressed = true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (backKeyPressed) {
                    backKeyPressed = false;
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        close();
                    }

                }
            }
            break;

        default:
            isConsume = super.dispatchKeyEvent(event);
        }
        return isConsume;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.logDebug("onActivityResult requestCode:"+requestCode + " resultCode:"+resultCode);
        // Results go to the SDK's current and legacy handlers, then to the web view. If the web
        // view was never built, the NullPointerException is caught and that step is skipped.
        GgeeSdk.getInstance().onActivityResult(requestCode, resultCode, intent);
        GgeeSdk.getInstance().onLegacyActivityResult(requestCode, resultCode, intent);

        try {
            this.webView.onActivityResult(requestCode, resultCode, intent);
        }catch( NullPointerException nulle )
        {
            // nothing...
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before attachActivity replaces it, so onDestroy can restore it.
        parentActivity = GamePlatform.getInstance().getActivity();

        GgeeSdk.getInstance().attachActivity(this);

        setContentView(ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_game_web_purchase"));
        setupWebView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        GgeeSdk.getInstance().attachActivity(parentActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {}

}
