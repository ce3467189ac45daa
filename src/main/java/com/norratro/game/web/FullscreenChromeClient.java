/*
 * Bridges web-view full-screen video and console events to app listeners. onShowCustomView stores
 * the view and callback and asks the CustomViewListener for a container view; onHideCustomView
 * hands that container back, reports through the stored callback that the view is hidden, and
 * clears the stored views. handleKeyEvent lets a back-key release leave full screen, and console
 * messages go to the ConsoleListener before the superclass handles them.
 */
package com.norratro.game.web;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import com.norratro.SnsController;

public class FullscreenChromeClient extends SnsController {
    private View customView;
    private View customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    
    
    private CustomViewListener customViewListener = null;
    private ConsoleListener consoleListener = null;
    private View loadingProgressView = null;
    
    
    public void handleKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            if (event.getAction() == KeyEvent.ACTION_UP) {
            	// customViewCallback is set by onShowCustomView and is not cleared in
            	// onHideCustomView.
            	if (customViewCallback != null) {
            		onHideCustomView();
            	}
            }
            break;
            
        default:
            break;
        }
    }
    
    public void setVideoLoadingProgressView(ProgressBar progress) {
    	loadingProgressView = progress;
    }

    public void setCustomViewListener(CustomViewListener listener) {
    	customViewListener = listener;
    }

    public void setConsoleListener(ConsoleListener listener) {
    	consoleListener = listener;
    }
    
    @Override
    public View getVideoLoadingProgressView() {        
    	return loadingProgressView;
    }
    
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    	if (consoleListener != null) {
    		consoleListener.onMessage(consoleMessage.message());
    	}
    	
    	// The listener gets only the message text; the return value still comes from the
    	// superclass.
    	return super.onConsoleMessage(consoleMessage);
    }
    
    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // Listener and callback failures are printed and swallowed, so the view references are
        // cleared only when every earlier step succeeds.
        try {
        	if (customViewListener != null) {
        		customViewListener.onCustomViewHide(customViewContainer);
        	}
        	customViewCallback.onCustomViewHidden();
            customView = null;
            customViewContainer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        
        try {
            customView = view;
            customViewCallback = callback;
            if (customViewListener != null) {
            	// Without a listener, customViewContainer keeps its previous value.
            	customViewContainer = customViewListener.onCustomViewShow(customView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
