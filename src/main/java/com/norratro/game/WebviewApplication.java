/*
 * Starts the SDK for the app and adjusts its environment. Every getResources call applies scaled
 * density before returning. onCreate picks the game activity class, initialises GgeeSdk, then may
 * send a currency event. startActivity marks matching outbound URLs before launching them.
 */
package com.norratro.game;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.norratro.GgeeSdk;
import com.norratro.SdkEvents;
import com.norratro.ticket.support.TicketHelper;
import com.norratro.utils.android.DisplayUtil;
import com.norratro.utils.service.AnalyticsHub;

import jp.privavio.tracking.sp.android.config.Config;

/**
 * ゲームの基底Applicationクラスです。 SDK初期化処理を実行します。
 */
public class WebviewApplication extends Application {

	@Override
	public Resources getResources() {
		Resources ret = super.getResources();
		try {
			// Scaling failures are ignored, and the resources come back unscaled.
			DisplayUtil.applyScaledDensity(this, ret, 0);
		}
		catch ( Exception ex ) {
		}
		return ( ret );
	}

	@Override
	public void onCreate() {
		super.onCreate();

		int xmlResourceId = getResources().getIdentifier("ggee_config", "xml", getPackageName());
		int stringResourceId = getResources().getIdentifier("app_name", "string", getPackageName());
		int iconId = getResources().getIdentifier("icon", "drawable", getPackageName());
		String callclass = "com.norratro.game.MediaGameActivity";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
			// The first activity whose meta-data sets game_activity to true wins; if none does,
			// MediaGameActivity is used.
			for ( ActivityInfo ai : pi.activities ) {
				if ( ai.metaData != null && ai.metaData.getBoolean("game_activity", false) ) {
					callclass = ai.name;
					break;
				}
			}
		}
		catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}

		GgeeSdk.init(this, xmlResourceId, getString(stringResourceId), iconId, callclass, 16);

		// Read after GgeeSdk.init, because the first GameSettings read loads the settings and
		// their defaults ask GgeeSdk for the SDK type.
		String currencyName = GameSettings.getInstance().getPurchaseCurrencyName();
		if ( currencyName != null && currencyName.length() != 0 ) {
			SdkEvents.sendEvent( currencyName );
		}
	}

	@Override
	public void startActivity(Intent intent) {

		try {
			String url = intent.getDataString();
			// Only URLs containing both the configured browser domain and the literal virgin are
			// tracked and marked; the activity starts in every case.
			if (url != null && (url.indexOf(Config.browserDomain.getValue()) != -1 && url.indexOf("virgin") != -1)) {
				AnalyticsHub.trackEventNamed("track");
				TicketHelper.markBusy();
			}
		}
		catch (Exception ex) {
		}
		super.startActivity(intent);
	}
}
