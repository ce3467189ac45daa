/*
 * Offers the link that ServiceRegistry gives for appId to the share chooser; version appears only
 * in the error log.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.content.Intent;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;

/**
 * Shares the game's store page as plain text through the share chooser.
 */
public class ShareTask {
	private final Context context;
	private final String appId;
	private final String version;

	public ShareTask(Context context, String appId, String version) {
		this.context = context;
		this.appId = appId;
		this.version = version;
	}

	public void share() {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, ServiceRegistry.getInstance().getShareUrl(context, appId));
			// A null title leaves the chooser's default heading; NEW_TASK is set on the chooser,
			// the intent actually started.
			Intent chooser = Intent.createChooser(intent, null);
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chooser);
		} catch (Exception e) {
			Logger.logErrorMessage("share error appId:" + appId + " version:" + version + " " + e.toString());
		}
	}
}
