/*
 * Validates a feed JSON string and copies its allowed fields into a Bundle for the feed dialog,
 * returning 0 on success or -5 on any rejection.
 */
package com.norratro.ticket.facebook;

import android.os.Bundle;

import com.norratro.utils.android.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class FeedBundleParser {

    /**
     * Keys outside this list are ignored; version is checked but not copied, and message is
     * accepted but never copied.
     */
    private static final String[] allowedKeys = new String[] { "version", "privacy", "message", "link",
            "name", "caption", "picture", "description" };

    public static int parseFeedJson(Bundle bundle, String json){

        // versionの値
        String version = null;

        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String val = obj.getString(key);
                boolean isAllowed = false;
                for (String allowedKey : allowedKeys) {
                    if (allowedKey.equals(key)) {
                        isAllowed = true;
                        break;
                    }
                }
                if (isAllowed) {
                    if (key.equals("version")) {
                        version = val;
                    }
                    else if (key.equals("privacy")) {
                        // privacy is stored as a JSON object string, so "p1" becomes
                        // {"value":"p1"}.
                        JSONObject privacyObj = new JSONObject();
                        privacyObj.put("value",val);
                        bundle.putString("privacy", privacyObj.toString());
                        continue;
                    }
                    else if (key.equals("picture") &&!val.startsWith("http://") &&!val.startsWith("https://")) {
                        return -5;
                    }
                    else if (!key.equals("message")) {
                        bundle.putString(key, val);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logErrorMessage("setActivityBundleV3 error:" + e);
            return -5;
        }
        // version must be the string "1"; an absent version key also fails here.
        if (version == null || !version.equals("1")) {
            Logger.logErrorMessage("setActivityBundle not version key error");
            return -5;
        } // どんな場合でもversionは必須です
        // An empty link fails. With no link, name, caption and description are removed, so
        // {"version":"1","name":"n"} yields an empty bundle and 0.
        if(bundle.containsKey("link")&&bundle.getString("link").length()<=0){
            return -5;
        }else if (!bundle.containsKey("link")) {
            // linkが無い場合はlinkに付随する項目を削除する
            bundle.remove("name");
            bundle.remove("caption");
            bundle.remove("description");
        }
        return 0;

    }

}
