/*
 * Collects query parameters for one tracking URL and renders them either after a base URL or as a
 * bare query string. addParam drops null and empty values. Values are appended exactly as given,
 * so callers must encode them beforehand.
 */
package jp.privavio.tracking.sp.android;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.privavio.tracking.sp.android.config.Config;
import jp.privavio.tracking.sp.android.util.DeviceIds;

public class TrackRequest implements Serializable {

    public static final String browserBaseUrl = "https://" + Config.browserDomain.getValue() + "/app/";
    public static final String socketBaseUrl = "https://" + Config.socketDomain.getValue() + "/app/";
    private String url = null;
    private Map params = new HashMap();

    public TrackRequest() {

    }

    public TrackRequest(String baseUrl) {
        this.url = baseUrl;
    }

    public final static String getUdid(Context context) {
        return DeviceIds.getDeviceId(context);
    }

    /**
     * Appends ? or & depending on whether the base already holds a query, then key=value& for each
     * entry, then trims the trailing &. For example, base .../track with {a=1} gives
     * .../track?a=1, and an empty base gives a=1 with no separator. Parameter order follows
     * HashMap iteration, which is unspecified.
     */
    private String buildUrl(String baseUrl) {
        StringBuffer URL = new StringBuffer(baseUrl);

        if (this.params.size() > 0) {
            if (baseUrl != null && baseUrl.length() > 0) {
                if (baseUrl.indexOf("?") > 0) {
                    URL.append("&");
                } else {
                    URL.append("?");
                }
            }

            for (Iterator it = this.params.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                URL.append(key).append("=").append((String) this.params.get(key)).append("&");
            }

            URL.delete(URL.length() - 1, URL.length());
        }

        return URL.toString();
    }

    /**
     * Throws when the no-argument constructor was used, since only the String constructor sets
     * url.
     */
    public final String getUrl() {
        if (this.url == null) {
            throw new RuntimeException("URLの入力がありません");
        }

        return buildUrl(this.url);
    }

    public final void addParam(String key, String value) {
        if (value != null && value.length() > 0) {
            this.params.put(key, value);
        }
    }

    public final String toQueryString() {
        return buildUrl("");
    }
}
