/*
 * Runs one command sent from page script as a JSON array and turns its outcome into a follow-up
 * action. runCommand expects params in a fixed order: the command array text, the app id, a View,
 * a Handler and an Activity. It checks the system flag, dispatches on the cmd field and returns a
 * result JSON, a URL, the marker gametop, or null. handleResult then loads the URL, requests the
 * game top page, or wraps the result in a postMessage script for the frame and callback named in
 * the array's first element. The listener must be set before the task runs.
 */
package com.norratro.sns;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.norratro.alarm.AlarmScheduler;
import com.norratro.config.ServiceRegistry;
import com.norratro.facebook.FacebookManager;
import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.ProgressIndicator;
import com.norratro.utils.service.DeviceIds;
import com.norratro.utils.service.SchemeHandler;
import com.norratro.utils.service.TwitterManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JacketCommandTask extends BaseAsyncTask {

    /**
     * First array element, read as a frame name and a callback name separated by a comma; kept so
     * handleResult can address the reply later.
     */
    private String callbackTarget;
    /**
     * Second array element: the command object as raw JSON text, also exposed to subclasses
     * through getCommandJson.
     */
    private String commandJson;
    private JacketCallback listener;
    
    /**
     * A time of zero or more sets the alarm at 1000 times that value, so 30 becomes 30000. A
     * negative time removes the alarm with this id for the app in params[1]. Either way the reply
     * is {"result":0}.
     */
    private String scheduleAlarm(Object[] params, 
            int alarmId, long time, String text, String title, String banner) throws JSONException{
        
        Logger.logDebug("alarmNotification notificationID:" + alarmId + " time:" + time
                + " message:" + text
                + " title:" + title 
                +  " banner:" + banner);
        String appId = (String) params[1];
        Activity context  = (Activity) params[4];

        if (0 <= time) {
            AlarmScheduler.setAlarmBanner(context, 1000 * time, 
                    alarmId, appId, text, title, banner);
        } else {
            AlarmScheduler.removeAlarmBanner(context, appId, alarmId);
        }
        
        return resultJson(0);
    }
    
    /**
     * Reports the View in params[2]: its current width and height, which are 0 before layout, and
     * a device signature computed from the app id in params[1], with result 0.
     */
    private String getDeviceInfo(Object[] params) throws JSONException {
        String appId = (String) params[1];
        View view = (View) params[2];
        
        JSONObject o = new JSONObject();
        o.put("result", 0);
        o.put("width", view.getWidth());
        o.put("height", view.getHeight());
        o.put("deviceID", DeviceIds.computeSignature(view.getContext(), appId));
        return o.toString();
    }
    
    protected String getCommandJson() {
        return commandJson;
    }
    /**
     * Wraps a code in a one-field object, so -9 becomes {"result":-9}.
     */
    protected String resultJson(int result) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("result", result);
        return o.toString();
    }

    /**
     * params[0] must be a JSON array whose elements 0, 1 and 2 are the callback target, the
     * command text and a flag. Only the flag s runs a command; any other flag yields null, so
     * nothing follows. A parse error, missing key or failed call is caught and also yields null.
     */
    protected String runCommand(Object... params) {
        String result = null;
        try {
            String json = (String) params[0];

            // Default reply. A cmd that matches no branch, and closePurchaseWebView, which sets no
            // result of its own, both return {"result":-2}.
            result = resultJson(-2);

            JSONArray array = new JSONArray(json);

            int length = array.length();

            for(int i=0; i < length; i++){
                Logger.logDebug("value:" + array.getString(i));
            }

            // Both fields are stored before the flag check, so they are set even when the command
            // is skipped.
            callbackTarget = array.getString(0);
            commandJson =  array.getString(1);

            String flag = array.getString(2);
            if (!flag.equals("s")) {
                Logger.logDebug("not system tag return");
                result = null;
            } else {
                JSONObject object = new JSONObject(commandJson);

                String api = object.getString("cmd");

                Logger.logDebug("api:" + api);

                if (api.equals("getInfo")) {
                    result = getDeviceInfo(params);
                } else if (api.equals("alarmNotification")) {
                    int id =  object.getInt("id");
                    long time = object.getLong("time");
                    String text = object.getString("message");
                    String from = object.getString("title");
                    String meta = object.getString("banner");                   
                    result = scheduleAlarm(params, id, time, text, from, meta);
                    
                } else if (api.equals("twitterPost")) {
                    String text = object.getString("text");
                    String url = object.getString("url");
                    
                    result = postTwitter(params, text, url);

                } else if (api.equals("facebookFeedMe")) {
                    result = postFacebookFeed(params, object.getString("json"));
                } else if (api.equals("linePost")) {
                    result = postLine(params, object.getString("text"));
                } else if (api.equals("kakaoPost")) {
                    result = postKakao(params, object.getString("text"));

                } else if (api.equals("loadUrl")) {
                    boolean clearHistory =  object.getBoolean("clearHistory");
                    if (clearHistory) {
                        listener.clearHistory();
                    }
                    // The bare URL becomes the result. handleResult loads it only if it starts
                    // with http; otherwise it is posted back to the page as if it were a reply.
                    result = object.getString("url");
                
                } else if (api.equals("loadSocialGameTop")) {
                    boolean clearHistory =  object.getBoolean("clearHistory");
                    if (clearHistory) {
                        listener.clearHistory();
                    }
                    // Marker string that handleResult recognises in order to call
                    // loadSocialGameTop.
                    result = "gametop";
                    
                } else if (api.equals("closePurchaseWebView")) {
                    String handlerName = object.getString("result");
                    listener.onClosePurchase(handlerName);
                }
            }
        } catch (Exception e) {
            Logger.logErrorException("doInBackground error", e);
            result = null;
        }

        return result;
    }

    /**
     * Only the registered app id may post. Any other id is reported through onTrialDenied and
     * returns null, so handleResult sends no reply.
     */
    public String postFacebookFeed(Object[] params, String json) throws JSONException {
        String appId = (String) params[1];
        Activity context  = (Activity) params[4];

        Logger.logDebug("facebookFeedMe:" + json);
        if (!appId.equals(ServiceRegistry.getInstance().getAppId())) {
            Logger.logDebug("trial not support facebookFeedMe");
            listener.onTrialDenied();
            return null;
        }

        int result  = FacebookManager.getInstance().getApi().facebookFeedMe(
                context, json, 0);

        // The page sees the feed call's -6 code as -9, the same code postTwitter uses for failure.
        if (result == -6) {
            result = -9;
        }
        
        return resultJson(result);

    }
    
    /**
     * Uses the same app id gate as postFacebookFeed. The progress indicator is shown before each
     * blocking call and hidden after it.
     */
    public String postTwitter(Object[] params, String text, String urlImage)
            throws JSONException {
        
        String result;
        
        String appId = (String) params[1];
        Handler handler = (Handler) params[3];
        Activity context  = (Activity) params[4];
        
        Logger.logDebug("twitterPost:" + text + " url:" + urlImage);
        
        if (!appId.equals(ServiceRegistry.getInstance().getAppId())) {
            Logger.logDebug("trial not support twitterPost");
            listener.onTrialDenied();
            return null;
        }
        try {

            ProgressIndicator task = new ProgressIndicator(handler, context);
            
            task.show();
            boolean status = TwitterManager.getInstance().checkAccessToken(context);
            task.hide();
            // Without a stored token, authorization is requested first. A nonzero return is sent
            // back as the result. Zero notifies onTwitterAuthStart, and then the token is checked
            // again; if it is still absent the reply is -9.
            if (!status) {
                task.show();
                int ret = TwitterManager.getInstance().requestOAuthToken(context,
                        ServiceRegistry.getInstance().getAppId());

                task.hide();
                if (ret != 0) {
                    return resultJson(ret);
                } else {
                    listener.onTwitterAuthStart();
                }

                Logger.logDebug("Twitter check access token");

                if (!TwitterManager.getInstance().isAccessToken(context)) {
                    Logger.logDebug("Twitter check access error");
                    return resultJson(-9);
                }
            }
            task.show();
            status = TwitterManager.getInstance().tweet(context, text, urlImage);
            task.hide();
            Thread.sleep(100);

            // A successful tweet maps to 0 and a failed one to -9. Any exception in the block
            // instead calls onTwitterError and replies -1.
            if (status) {
                result = resultJson(0);
            } else {
                result = resultJson(-9);
            }
        } catch (Exception e) {
            Logger.logErrorException("twitterPost error", e);
            listener.onTwitterError();
            result = resultJson(-1);
        }

        return result;
    }

    /**
     * Must be called before the task runs, because the command branches and handleResult call the
     * listener without a null check.
     */
    void setListener(JacketCallback callback) {
        listener = callback;
    }
    
    /**
     * The checks run in order, so a reply starting with http is loaded before gametop is
     * considered. A JSON reply starts with a brace and always falls to the script branch. A null
     * reply or an empty callback target produces no action.
     */
    protected void handleResult(String responseJson) {
        if (responseJson != null) {
            Logger.logDebug("onPostExecute result:" + responseJson);
            if ( responseJson.startsWith("http")) {                    
                listener.loadUrl(responseJson);
            } else if ( responseJson.startsWith("gametop")) {                    
                listener.loadSocialGameTop();
            } else if (callbackTarget.length() != 0) {
                String  js = buildCallbackScript(responseJson);
                listener.loadUrl(js);
            }
        }
    }
    
    // Builds a javascript: URL that posts the response to the target window
    protected String buildCallbackScript(String responseJson) {
        // For target frameA,done, postMessage is called on window.frames["frameA"] with the quoted
        // text res: followed by a JSON array of done and the reply. A target of ,done addresses
        // window itself. A target without a comma has no names[1]; the exception is caught and
        // null is returned.
        String js = null;
        
        try {

            JSONArray array = new JSONArray();
            
            String target = "";
            String[] names = callbackTarget.split(",");
            if(names[0].length() == 0){
                target = "window";
            }else{
                target = "window.frames[" + JSONObject.quote(names[0]) + "]";
            }
            
            array.put(names[1]);
            array.put(responseJson);        
            String callBack = "res:"+array.toString();
            js = "javascript:"+target+".postMessage("+JSONObject.quote(callBack)+", \"*\");";
        } catch (Exception e) {
            Logger.logErrorException("getCallbacMsg error", e);
        }
        
        return js;
    }

    /**
     * Builds a ggee:line? URL with the text appended unchanged and posts its handling to the
     * Handler in params[3]. {"result":0} is returned at once, before the handler has run.
     */
    public String postLine(Object[] params, String text) throws JSONException {
        String appId = (String) params[1];
        Handler handler = (Handler) params[3];
        Activity context  = (Activity) params[4];
        
        final SchemeHandler wrapper = new SchemeHandler(context, appId, 0);
        final String url = "ggee:line?" + text;
        handler.post(new Runnable() {
            @Override
            public void run() {
                wrapper.handle(url);
            }
        });
        return resultJson(0);

    }
    /**
     * Works like postLine but with a ggee:kakao? URL.
     */
    public String postKakao(Object[] params, String text) throws JSONException {
        String appId = (String) params[1];
        Handler handler = (Handler) params[3];
        Activity context  = (Activity) params[4];
        
        final SchemeHandler wrapper = new SchemeHandler(context, appId, 0);
        final String url = "ggee:kakao?" + text;
        handler.post(new Runnable() {
            @Override
            public void run() {
                wrapper.handle(url);
            }
        });
        return resultJson(0);
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // The whole params array is passed through unchanged, so its element order is the one
        // runCommand and the post methods index into.
        return runCommand(params);
    }
    
    @Override
    protected void onPostExecute(Object result) {
        handleResult((String) result);
    }

}
