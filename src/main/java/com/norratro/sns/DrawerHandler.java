/*
 * Passes message code 1000 to the drawer's doAnimation on the handler's thread and ignores every
 * other code.
 */
package com.norratro.sns;

import android.os.Handler;
import android.os.Message;

class DrawerHandler extends Handler {
	final ExtSlidingDrawer drawer;

	DrawerHandler(ExtSlidingDrawer drawer) {
		this.drawer = drawer;
	}

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1000:
        	drawer.doAnimation();
        	break;
        }
    }
}
