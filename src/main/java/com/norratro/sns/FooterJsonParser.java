/*
 * Parses footer.json text into FooterElement objects and a list of URL pattern strings using
 * org.json. Construct the parser with the text, call parse, then read the two getters, which stay
 * null until parse fills them.
 */
package com.norratro.sns;

import java.util.ArrayList;

import com.norratro.utils.android.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FooterJsonParser {

    private String json = "";

    private ArrayList footerElements;
    private ArrayList visibleUrlPatterns;

    public FooterJsonParser(String json) {
        this.json = json;
    }

    public ArrayList getFooterElements() {
        return footerElements;
    }

    public ArrayList getVisibleUrlPatterns() {
        return visibleUrlPatterns;
    }

    /**
     * フッターのJSONをパースする
     * 
     * @return パースに成功した場合true
     */
    public boolean parse() {
        boolean result = false;
        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONArray array = jsonObj.getJSONArray("footer_elements");
            // An empty footer_elements array makes parse return false and leaves both lists null.
            // A missing array, or any item lacking position, index or url, throws; the exception
            // is caught and parse also returns false.
            if (array.length() > 0) {
                footerElements = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String layout = item.getString("position");
                    int index = item.getInt("index");
                    String url = item.getString("url");
                    FooterElement element = new FooterElement(layout, index, url);
                    footerElements.add(element);
                }
                // visible_url_patterns is read only when footer elements exist, and it must then
                // be present. An empty array leaves visibleUrlPatterns null but still counts as
                // success.
                array = jsonObj.getJSONArray("visible_url_patterns");
                if (array.length() > 0) {
                    visibleUrlPatterns = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        visibleUrlPatterns.add(array.getString(i));
                    }
                }
                result = true;
            }
        }
        catch (JSONException jsone) {
            Logger.logErrorMessage("JSONException");
        }
        catch (Exception e) {
            Logger.logErrorMessage("Exception");
        }
        return result;
    }

}
