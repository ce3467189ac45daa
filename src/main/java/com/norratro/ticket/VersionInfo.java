/*
 * Holds the four fields of the version-check reply, read from the "app" object of the JSON text.
 * The constructor only parses the text, throwing JSONException on empty or malformed input. parse
 * must run before the getters, which otherwise return null or 0. parse throws if "app" or any of
 * its four fields is missing or cannot be read as the required type.
 */
package com.norratro.ticket;

import org.json.JSONException;
import org.json.JSONObject;

class VersionInfo {
  final AppVersionChecker checker;
  private final JSONObject json;

  private String appVersion;
  private int sdkVersion;
  private int serviceMode;
  private String message;

  public VersionInfo(AppVersionChecker checker, String json) throws JSONException {
    this.checker = checker;
    this.json = new JSONObject(json);
  }

  public void parse() throws JSONException {
    appVersion = json.getJSONObject("app").getString("appVersion");
    sdkVersion = json.getJSONObject("app").getInt("sdkVersion");
    serviceMode = json.getJSONObject("app").getInt("serviceMode");
    message = json.getJSONObject("app").getString("message");
  }

  public String getAppVersion() {
    return appVersion;
  }

  public int getSdkVersion() {
    return sdkVersion;
  }

  public int getServiceMode() {
    return serviceMode;
  }

  public String getMessage() {
    return message;
  }
}
