/*
 * Routes messages posted to this handler, which GameWebController.init registers with the web
 * view, to the owning controller. Depending on the code in what, it launches an app, opens the
 * purchase view, forwards the message to the callback, finishes, or starts a runtime or market
 * launch through the ticket. Any exception during dispatch is caught and dropped.
 */
package com.norratro;

import android.os.Handler;
import android.os.Message;

import com.norratro.utils.android.Logger;

class GameHandler extends Handler {
	final GameWebController owner;

	GameHandler(GameWebController controller) {
		this.owner = controller;
	}

	@Override
	public void handleMessage(Message paramMessage) {
		Logger.logDebug("mGameHandler: msg.what:" + paramMessage.what);
		try {
			switch (paramMessage.what) {
			case 327685:
				// obj must be a String[] holding the "package/class" name at index 0 and the
				// fallback URL at index 1, as launchApp expects.
				String[] arrayOfString = (String[]) paramMessage.obj;
				this.owner.launchApp(arrayOfString[0], arrayOfString[1]);
				break;
			case 327684:
			case 327686:
				Logger.logErrorMessage("HANDLER_TYPE not support what:"
						+ paramMessage.what);
				break;
			case 458753:
				Logger.logDebug("HANDLER_TYPE_OPEN_PURCHASE_VIEW");
				// Three entries are read in order: paymentId, appId, price.
				String[] info = (String[]) paramMessage.obj;
				this.owner.openPurchaseView(info[0], info[1], info[2]);
				break;
			case 393217:
			case 458754:
			case 393218:
			case 458755:
			case 393219:
				Logger.logErrorMessage("HANDLER_TYPE not support what:"
						+ paramMessage.what);
				break;
			case 524290:
				Logger.logDebug("HANDLER_TYPE_CLOSE");
				this.owner.callback.onMessage(paramMessage);
				break;
			case 6:
				this.owner.callback.onFinish();
				break;
			case 2:
				// With a null obj nothing is launched.
				if (paramMessage.obj != null)
					this.owner.ticket.launchRuntime((String) paramMessage.obj,
							null);
				break;
			case 3:
				if (paramMessage.obj != null)
					this.owner.ticket.launchMarket((String) paramMessage.obj,
							null);
				break;
			}
		} catch (Exception localException) {
		}
	}
}
