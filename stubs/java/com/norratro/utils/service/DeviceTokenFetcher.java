// Stand-in for the PayPal device-token fetcher (PayPal Mobile Payments Library), which is not served by
// any public repository. Without that library there is no device token: it answers as TextProvider, the
// default that the ticket bridge uses for the same PayPal token, does.
package com.norratro.utils.service;

import android.content.Context;
import android.os.Handler;

public class DeviceTokenFetcher extends TextProvider {
	public String fetchDeviceToken(Handler handler, Context context, String waitMessage) {
		return getText(handler, context, waitMessage);
	}
}
