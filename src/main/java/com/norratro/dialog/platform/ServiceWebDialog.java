/*
 * Base class for the full-screen web dialogs: a translucent, untitled dialog with a close button.
 * setUrl builds a DialogWebView, attaches a chrome client that drives the progress overlay and a
 * DialogWebViewClient, and adds the view to fill the layout. A token listener only reaches the
 * client if setAccountLister runs before setUrl. Each setUrl call adds a new web view.
 */
package com.norratro.dialog.platform;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.sns.MenuWebChromeClient;

public abstract class ServiceWebDialog extends Dialog {

    private GgeeAcceptMigrationTokenListener mListener = null;
    
    public ServiceWebDialog(Context context) {
        // init runs inside this constructor, so the layout and close button exist before a
        // subclass constructor calls setUrl.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        init();
	}
	
	protected void init() {
		// Layout, view and style ids are looked up by name at runtime through
		// ApplicationContextHolder.
		setContentView(ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_service_web_dialog"));
        
		Button closeButton = (Button) findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_id_service_web_dialog_close_button"));
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                ServiceWebDialog.this.dismiss();
            }
        });
	}

    protected void setAccountLister(GgeeAcceptMigrationTokenListener listener){
    	mListener = listener;
    }
	
	protected void setUrl(String url) {
	    RelativeLayout layout = (RelativeLayout) findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_id_service_web_dialog_layout"));
	    ProgressBar progress = (ProgressBar) findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_id_service_web_dialog_progress"));

	    DialogWebView view = new DialogWebView(getContext());

	    // The URL goes to loadUrlAddData, which is defined on JacketView.
	    view.loadUrlAddData(url);

	    MenuWebChromeClient chromeClient = new MenuWebChromeClient();
	    chromeClient.setOverlayView(progress);
	    // Uses the same threshold of 100 that DialogWebView gives its own progress bar.
	    chromeClient.setProgressThreshold(100);
	    view.setWebChromeClient(chromeClient);

	    DialogWebViewClient client = new DialogWebViewClient(getContext());
	    // Left unset, the client keeps its null listener and does no token interception.
	    if(mListener != null) {
	    	client.setListener(mListener);
	    }
	    view.setWebViewClient(client);

	    layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

	}
}
