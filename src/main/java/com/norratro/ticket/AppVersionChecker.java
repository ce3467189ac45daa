/*
 * Decides at startup whether the app may continue, by asking a remote version service about the
 * installed build. checkAppVersion builds a versionInfo URL from the registry's service id, the
 * app id and the installed versionCode. It fetches the JSON through fetchResponse and reads it
 * with VersionInfo. If the server requires a newer app version or a higher version-name number, it
 * posts the update dialog to the UI thread. Otherwise a nonzero service mode posts the maintenance
 * dialog. Both dialogs are non-cancelable and end by finishing the activity.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.HttpConnection;

import java.io.ByteArrayOutputStream;

public class AppVersionChecker {

  /**
   * Shows the maintenance message; OK finishes the activity.
   */
  private void showMaintenanceDialog(final Activity activity, String message) {
    // Any failure while inflating the layout or showing the dialog is logged and swallowed, so the
    // activity stays open with no dialog.
    try {
      View view = activity.getLayoutInflater().inflate(ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_maintenance_layout"), null);
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setCancelable(false);
      // Returning true for KEYCODE_SEARCH consumes that key so it cannot act on the dialog. Other
      // keys pass through, and setCancelable(false) keeps back from dismissing it.
      builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
          return keyCode == KeyEvent.KEYCODE_SEARCH;
        }
      });
      builder.setMessage(message);
      builder.setView(view);
      builder.setPositiveButton(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_MainFinish_OKButton"),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
             // The positive button is the only way out of the dialog, and it closes the calling
             // activity.
             activity.finish();
           }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  /**
   * Fetches the body of the given url as UTF-8 text, or "" on failure.
   */
  private String fetchResponse(Activity activity, String url) {
    // Starts as "" so that every failure path returns empty text: a setup error, a non-2xx status
    // or an exception.
    String response = "";
    try {
      HttpConnection httpUtil = new HttpConnection(0);
      httpUtil.setTag(-1);
      httpUtil.setContext(activity);
      httpUtil.setTimeouts(5 * 1000, 10 * 1000);
      // A return value of 0 means the connection was set up. Any other value is treated as an init
      // failure and returns "" without executing the request.
      int ret = httpUtil.openConnection2(url, 0, 0, 0);
      if (ret != 0) {
        Logger.logDebug("httpUtil init error");
        return response;
      }
      httpUtil.execute();
      int responseCode = httpUtil.getResponseCode();
      // Integer division keeps only the hundreds digit, so any status from 200 to 299 counts as
      // success. For example, 204 / 100 == 2, while 304 / 100 == 3 leaves the response empty.
      if (responseCode / 100 == 2) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int n = httpUtil.getReadSize();
        // Reads the body in chunks. Each pass appends the current chunk and asks for the next, and
        // the loop stops once getReadSize reports zero or less.
        while (n > 0) {
          buffer.write(httpUtil.getBody());
          httpUtil.readNextBody();
          n = httpUtil.getReadSize();
        }
        // The chunks are joined as bytes before decoding, so a multi-byte UTF-8 character split
        // across two chunks still decodes whole.
        response = new String(buffer.toByteArray(), "UTF-8");
      }
    }catch(Exception e) {
      Logger.logErrorException("getResponse error", e);
    }
    return response;
  }

  /**
   * Asks the user to update the app from the market.
   */
  final void showInitErrorDialog(final Activity activity) {
    try {
      AlertDialog.Builder  builder = new AlertDialog.Builder(activity);
      builder.setCancelable(false);
      builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
          return keyCode == KeyEvent.KEYCODE_SEARCH;
        }
      });
      String message = activity.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_ticket_loader_init_error"));
      // Fills the %%market_name%% placeholder in the resource string with the registry's market
      // name. The same name also labels the button.
      message = message.replaceAll("%%market_name%%", ServiceRegistry.getInstance().getMarketName());
      builder.setMessage(message);
      builder.setPositiveButton(ServiceRegistry.getInstance().getMarketName(),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The target is the registry's market search base with this package name appended.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(ServiceRegistry.getInstance().getMarketSearchBase() + activity.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so it is added only above
            // GINGERBREAD_MR1 (API 10).
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            activity.startActivity(intent);
            // The activity is finished right after the market is launched, so the app does not
            // continue past this dialog.
            activity.finish();
          }
      });

      builder.show();
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  /**
   * Returns true only when the server's required version code is above the installed versionCode.
   * For example, installed 12 with server "15" gives true. A null or empty value becomes 0 and
   * never demands an update. A non-numeric value throws NumberFormatException, which is logged,
   * and the method returns false.
   */
  private boolean isUpdateAppVersion(Activity activity, String appVersion) {
    try {
      Logger.logDebug("isUpdateAppVersion: " + appVersion);
      int appVersionCode = 0;
      if (appVersion == null || appVersion.length() == 0)
      {
        appVersionCode = 0;
      } else {
        appVersionCode = Integer.parseInt(appVersion);
      }
      PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      Logger.logDebug("packageInfo.versionCode: " + packageInfo.versionCode);
      if (packageInfo.versionCode < appVersionCode) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      Logger.logErrorException("isUpdateAppVersion error", e);
    }
    return false;
  }

  /**
   * Compares the digits of the installed version name with the required version.
   */
  protected boolean needsSdkUpdate(Activity activity, int sdkVersion) {
    try {
      Logger.logDebug("isUpdateSdkVersion: " + sdkVersion);
      PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      // Strips every non-digit from versionName and reads what remains as one integer. For
      // example, "1.2.3" becomes 123, which is then compared with the server's sdkVersion. A null
      // or digit-free versionName throws, which is logged, and the method returns false.
      int appSdkVersion = Integer.parseInt(packageInfo.versionName.replaceAll("[^0-9]", ""));
      Logger.logDebug("sdkVersion: " + appSdkVersion);
      if (appSdkVersion < sdkVersion) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      Logger.logErrorException("isUpdateSdkVersion error", e);
    }
    return false;
  }

  /**
   * Returns false when an update is required or the service is in maintenance.
   */
  public boolean checkAppVersion(final Activity activity) {
    try {
      int serviceId = ServiceRegistry.getInstance().getServiceId();
      String appId = ServiceRegistry.getInstance().getAppId();
      PackageManager packageManager = activity.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      String jacketUrl = RegionUrlResolver.getInstance().getJacketUrl(1);
      // The path is versionInfo/<serviceId>/<appId>/<installed versionCode>, appended to the
      // jacket base URL from RegionUrlResolver.
      String versionInfoUrl =
        jacketUrl + "jacket/1.0.0/rest/versionInfo/"
          + serviceId + "/" + appId + "/" + packageInfo.versionCode;
      Logger.logDebug("check url:" + versionInfoUrl);

      String json = fetchResponse(activity, versionInfoUrl);
      Logger.logDebug("json:" + json);

      // If the fetch failed, json is "" and the JSONObject constructor throws. A missing field
      // makes parse throw as well. Either way the catch below lets the method return true, so a
      // failed check does not block startup.
      final VersionInfo checkResult = new VersionInfo(this, json);
      checkResult.parse();

      boolean error = false;
      // The non-short-circuit |= runs both checks, and both log, even when the first already
      // requires an update.
      error |= isUpdateAppVersion(activity, checkResult.getAppVersion());
      error |= needsSdkUpdate(activity, checkResult.getSdkVersion());
      if (error)
      {
        // Dialogs are posted with runOnUiThread, so this method can run off the UI thread. It
        // returns false at once without waiting for the dialog.
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showInitErrorDialog(activity);
          }
        });
        return false;
      }
      // Maintenance is checked only after both version checks pass. An outdated app therefore sees
      // the update dialog, not the maintenance message.
      if (checkResult.getServiceMode() != 0) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showMaintenanceDialog(activity, checkResult.getMessage());
          }
        });
        return false;
      }
    } catch(Exception e) {
      Logger.logErrorException("check AppVersion error", e);
    }
    // Reached when nothing blocks startup, and also after any exception above.
    return true;
  }
}
