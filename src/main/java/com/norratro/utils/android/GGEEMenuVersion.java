package com.norratro.utils.android;

import android.content.Context;

import com.norratro.ticket.support.TicketHelper;

import java.io.File;

/**
 * Verifies the game data of the menu ("verify game data"): the data directory under the app's
 * root directory must exist. The result goes to the OnVersionListener.
 */
public class GGEEMenuVersion {
	private final Context context;
	private final OnVersionListener versionListener;
	private final OnMenuTypeListener menuTypeListener;

	public GGEEMenuVersion(Context context, OnVersionListener versionListener, OnMenuTypeListener menuTypeListener) {
		this.context = context;
		this.versionListener = versionListener;
		this.menuTypeListener = menuTypeListener;
	}

	public void verify() {
		// The menu type is only logged and does not change the result.
		Logger.logDebug("verify menuType:" + menuTypeListener.getMenuType());
		File data = new File(TicketHelper.getAppRootDir(context) + "/data");
		// The result is 0 when <root>/data is a directory and 1 otherwise, even when it is a file.
		// The listener runs synchronously on the caller's thread.
		versionListener.onVersionResult(this, data.isDirectory() ? 0 : 1);
	}
}
