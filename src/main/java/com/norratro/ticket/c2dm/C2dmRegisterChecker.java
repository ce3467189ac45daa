/*
 * Decides whether push registration may go ahead by running four checks in order: the app holds
 * the receive permission, the OS is API level 8 or newer, the user is logged in to the configured
 * server, and the named broadcast receiver is declared. The first check that fails logs its reason
 * and returns false.
 */
package com.norratro.ticket.c2dm;

import android.content.Context;
import android.os.Build;

import com.norratro.config.ServiceRegistry;
import com.norratro.ticket.support.TicketHelper;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.Logger;

public class C2dmRegisterChecker extends
		com.norratro.c2dm.C2DMExternalBase {
	
	@Override
	public boolean checkRegistrable(Context context) {
		if (!AssetPathResolver.hasPermission(context, context.getPackageName(), "com.google.android.c2dm.permission.RECEIV")) {
			Logger.logDebug("c2dm isCheckRegister: permission error");
			return false;
		} else if ( Build.VERSION.SDK_INT < 8) {
			// c2dm は Android OS 2.2以上のみ
			Logger.logDebug("c2dm isCheckRegister: adnrdoid version error");
			return false;
		} else if (!TicketHelper.isLoggedIn(context, ServiceRegistry.getInstance().getServerAddress())) {
			Logger.logDebug("c2dm isCheckRegister: not login error");
			return false;
		} else if (!AssetPathResolver.isReceiver(context, "com.norratro.c2dm.C2DMBroadcastReceiver")) {
			Logger.logDebug("c2dm isCheckRegister: receiver class error");
			return false;
		}
		return true;
	}

}
