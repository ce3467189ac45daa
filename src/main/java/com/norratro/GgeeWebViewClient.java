/*
 * Routes navigation for SNS jacket pages. When a UrlInterceptor is set it may claim a URL, and for
 * service ids 6 and 12 jacket-prefixed URLs reopen through GgeeSdk.openJacket. Non-http, non-file
 * schemes go to an ACTION_VIEW intent, and everything else falls to the parent class. A failed
 * load is first offered to the parent's retryOnError; if that declines, a localized error page is
 * read from the app's assets and shown.
 */
package com.norratro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.webkit.WebView;

import com.norratro.config.JacketUrls;
import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.ClearHistoryWebViewClient;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ServiceParams;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class GgeeWebViewClient extends
		ClearHistoryWebViewClient {
	private Context context;

	/**
	 * Both prefixes are resolved once, when this class is first loaded, so they reflect whatever
	 * region RegionUrlResolver holds at that moment.
	 */
	private static final String jacketHttpUrlPrefix = RegionUrlResolver.getInstance().getJacketUrl(1);
	private static final String jacketHttpsUrlPrefix = RegionUrlResolver.getInstance().getJacketUrl(2);
	
	public GgeeWebViewClient(Context context) {
		super();
		this.context = context;
	}

	private Context getContext() {
		return context;
	}
	
	/**
	 * Only for service ids 6 and 12: a URL starting with either jacket prefix is handed to
	 * GgeeSdk.openJacket instead of loading here, and true marks it consumed.
	 */
	private boolean handleDirectUrl( String url ){
		boolean consumed = false;
		if ( ServiceRegistry.getInstance().getServiceId() == 6 ||
				ServiceRegistry.getInstance().getServiceId() == 12){
			if (url.startsWith(jacketHttpUrlPrefix) || url.startsWith(jacketHttpsUrlPrefix) ){
				GgeeSdk.getInstance().openJacket(null, url);
				consumed = true;
			}
		}
		
		return consumed;
	}

	public void loadAssetPage(WebView wv, String url, String originUrl) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					getContext().getResources().getAssets()
					.open(url.substring("file:///android_asset/".length())), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String ln;
			while (null != (ln = in.readLine())) {
				sb.append(ln).append("\n");
			}
			wv.loadDataWithBaseURL(url, sb.toString(), "text/html", "UTF-8", originUrl);
		} catch (Exception e) {
			Logger.logDebug("onReceivedError() e:" + e.toString());
		}
	}

	private UrlInterceptor urlInterceptor = null;

	public void setUrlInterceptor(UrlInterceptor urlInterceptor) {
		this.urlInterceptor = urlInterceptor;
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		// Always resends the form data instead of asking the user.
		resend.sendToTarget();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.logDebug("onPageFinished() url:" + url);
		
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.logDebug("onPageStarted() url:" + url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// If retryOnError handled the error nothing more is done; otherwise
		// ServiceParams.localizeUrl fills the page path and the error page is shown with the
		// social game URL as its history entry.
		if ( retryOnError(view, errorCode, description, failingUrl)){
			
		}else{
			loadAssetPage(view, ServiceParams.localizeUrl(getContext(), "file:///android_asset/ggee/jacket/%locale%/view/error_nojacket.html"), JacketUrls.getSocialGameUrl());
		}
		return;
		
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean consumed = true;
		Logger.logPlaceholder("shouldOverrideUrlLoading() url:" + url);

		// && binds tighter than ||, so the interceptor is consulted only when set, and
		// handleDirectUrl runs whenever the interceptor did not claim the URL.
		if (null != urlInterceptor && urlInterceptor.shouldIntercept(url) || (handleDirectUrl(url))) {
			return true;
		}else if(!url.startsWith("http") && !url.startsWith("file")){
			try{
				Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// SDK_INT 11 and above also clear the target task; any exception, such as no
				// activity matching the scheme, is swallowed and the URL still counts as handled.
				if ( Build.VERSION.SDK_INT > 10 ) {
					action.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            	}
	            context.startActivity(action);
			}catch(Exception e){
			}
			return true;
		} else {
			consumed = super.shouldOverrideUrlLoading(view, url) ;
		}
		return consumed;
	}
}
