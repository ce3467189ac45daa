/*
 * Background task that logs in with a migration token and reports the result in blocking dialogs.
 * setContext must be called before executeTask, since the spinner, the login call and every dialog
 * use that context. onPreExecute shows a non-cancelable spinner. doInBackground passes the token
 * to LoginClient.loginWithSessionId. onPostExecute sends the response string to showResult, which
 * closes the spinner and picks one of three outcomes: retry, success and restart, or error.
 */
package com.norratro.dialog.platform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.session.LoginClient;
import com.norratro.utils.android.BaseAsyncTask;
import com.norratro.utils.android.Logger;

import java.util.List;

import org.json.JSONObject;

public class AcceptMigrationTokenTask extends BaseAsyncTask {

    Context context;
    private Dialog progressDialog;
    String token;

    /**
     * Relaunches the app: it looks up this package's launcher activity, starts it, and then kills
     * the current process so the app starts from scratch.
     */
    private void restartApp() {

        String packageName = context.getPackageName();
        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolvedActivityList = context.getPackageManager().queryIntentActivities(launchIntent, 0);
        String className = "";
        for (ResolveInfo info: resolvedActivityList) {
            if (info.activityInfo.packageName.equals(packageName)) {
                className = info.activityInfo.name;
                break;
            }
        }
        launchIntent.setClassName(context, className);
        context.startActivity(launchIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    private void showMessage(String message, final DialogInterface.OnClickListener ackListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        // The dialog cannot be cancelled, and the search key is also swallowed here; every other
        // key gets the default handling.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                return false;
            }
        });
        builder.setMessage(message);
        // With a null listener, OK only closes the dialog.
        builder.setPositiveButton(context.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_button_ok")), ackListener);
        builder.show();

    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected void showResult(String result) {
        super.onPostExecute(result);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Logger.logDebug("result:" + result);

        // An empty or null response counts as a connection error. Pressing OK starts a fresh task
        // with the same token and context.
        if (result == null || result.length() == 0) {
            showMessage(context.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_error_dialog_msg_conn_error")), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog,
                        int which) {
                        Object[] params = new Object[] {token};
                        AcceptMigrationTokenTask mAcceptMigrationTokenTask = new AcceptMigrationTokenTask();
                        mAcceptMigrationTokenTask.setContext(context);
                        mAcceptMigrationTokenTask.executeTask(params);
                }
            });
        } else {
            try {
                JSONObject resultJson = new JSONObject(result);

                // A missing "stat" or a body that is not JSON throws and is logged, then falls
                // through to the error message below, the same as any stat other than "ok".
                if(resultJson.getString("stat").equals("ok")) {
                    showMessage(context.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_accept_migration_token_success")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            restartApp();
                        }
                    });
                    // Returning here keeps the error message below from also showing after a
                    // success.
                    return;
                }
            } catch(Exception e) {
                Logger.logException(e);
            }

            showMessage(context.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_accept_migration_token_error")), null); 

        }
    }



    protected String acceptToken(Object ...params) {

        // params[0] must be the token String. It is kept in the field so the retry in showResult
        // can reuse it.
        token = (String) params[0];

        return LoginClient.loginWithSessionId(context, token);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return acceptToken(params);
    }

    @Override
    protected void onPostExecute(Object object) {
        showResult((String)object);
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        progressDialog = new Dialog(context, ApplicationContextHolder.getInstance().getResourceId("style", "ggee_DialogStyleTranslucentProgressDialog"));
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressDialog.setContentView(progressBar);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

}
