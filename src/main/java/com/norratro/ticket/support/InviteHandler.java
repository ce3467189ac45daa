/*
 * Stores an invite code taken from an intent's data URI and reports it to the server.
 * handleInviteIntent saves the iv query parameter under the iv_code preference and then calls
 * checkInvite. checkInvite sends the stored code from a background thread, but only when
 * TicketHelper.isLoggedIn finds a cookie for the server address. The preference acts as a pending
 * flag: it is cleared only after a 2xx reply, so a failed or skipped report is sent again on the
 * next checkInvite call.
 */
package com.norratro.ticket.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;
import com.norratro.utils.service.CookieStore;
import com.norratro.utils.service.HttpConnection;

public class InviteHandler {

    public static void checkInvite(final Context context) {
        try {
            final String iv = PrefReader.read(context, "iv_code", "uowi3ujlsadf43fj");
            if (iv != null && iv.length() > 0) {
                if (TicketHelper.isLoggedIn(context, ServiceRegistry.getInstance().getServerAddress())) {
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The code is URI-encoded before it goes into the path, so
                                // characters such as '/' or '&' in an invite code cannot change
                                // the request path.
                                String url = RegionUrlResolver.getInstance().getJacketUrl(2) + String.format("jacket/1.0.0/rest/extinvitenotice/%s", Uri.encode(iv));

                                CookieStore.getCookie(context, url, true, true);

                                HttpConnection urlConn = new HttpConnection(0);
                                urlConn.setTag(-1);
                                urlConn.setContext(context);
                                urlConn.openConnection2(url, 0, 2, 0);

                                urlConn.execute();

                                int ret = urlConn.getResponseCode();
                                // Integer division keeps only the status class. For example, 204 /
                                // 100 is 2 and counts as success, while 302 / 100 is 3 and is
                                // logged as an error.
                                if (ret / 100 != 2) {
                                    Logger.logErrorMessage("checkInvite HTTP request error");
                                } else {
                                    Logger.logErrorMessage("checkInvite HTTP request success");
                                    // Emptying the stored code ends the retries, because
                                    // checkInvite does nothing while iv_code is empty.
                                    PrefReader.write(context, "iv_code", "", "uowi3ujlsadf43fj");
                                }
                            } catch (Exception e) {
                                Logger.logErrorException("checkInvite HTTP Exception", e);
                            }
                        }
                    });
                    thread.start();
                }
            }
        } catch (Exception e) {
            Logger.logErrorException("checkInvite error", e);
        }
    }

    /**
     * If the data URI is missing, or the iv parameter is absent or empty, the stored code is left
     * as it is, so an earlier pending code is not overwritten.
     */
    public static void handleInviteIntent(Context context, Intent intent) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String ivCode = uri.getQueryParameter("iv");
                if (ivCode != null && ivCode.length() > 0) {
                    PrefReader.write(context, "iv_code", ivCode, "uowi3ujlsadf43fj");
                    checkInvite(context);
                }
            }
        } catch (Exception e) {
            Logger.logErrorException("checkInvite error", e);
        }
    }
}
