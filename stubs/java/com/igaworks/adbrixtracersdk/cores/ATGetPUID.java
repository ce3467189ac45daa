// Stand-in for the adbrix tracer SDK (outside ad service): the device's user id (the OpenUDID).
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;

import com.igaworks.adbrixtracersdk.standalone.OpenUDID_manager;

public class ATGetPUID {
	public String getAESPuid(Context context) {
		return OpenUDID_manager.sync(context);
	}
}
