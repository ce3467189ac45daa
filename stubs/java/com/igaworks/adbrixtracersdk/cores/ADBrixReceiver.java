// Stand-in for the adbrix tracer SDK (outside ad service): its install-referrer receiver.
package com.igaworks.adbrixtracersdk.cores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;

public class ADBrixReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ADBrixManager.onReceiveReferral(context);
	}
}
