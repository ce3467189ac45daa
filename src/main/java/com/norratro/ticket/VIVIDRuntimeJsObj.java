/*
 * Methods that page script in the ticket WebView can call. Each @JavascriptInterface method turns
 * a page call into an action on the owning TicketLoaderWebView, its game controller or launcher,
 * or the device. Page loads go through loadLocalizedUrl and dialogs through the view's uiHandler,
 * so both reach the UI thread. Calls that start activities or parse their input catch exceptions
 * and log or drop them. Values returned to script fall back to "" when nothing applies.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.FileUtils;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;
import com.norratro.utils.service.CookieWriter;
import com.norratro.utils.service.TextProvider;
import com.norratro.utils.service.TrackerMars;

import java.io.File;

class VIVIDRuntimeJsObj implements noProguardInterface {

  /**
   * The view this object acts on. It reaches the view's package-private gameController,
   * gameLauncher, uiHandler and webClient fields directly.
   */
  final TicketLoaderWebView webView;

  public VIVIDRuntimeJsObj(TicketLoaderWebView webView) {
    this.webView = webView;
  }

  @JavascriptInterface
  public void  ticket_accountSetting() {
    Logger.logDebug("ticket_accountSetting");
    String accountUrl = ServiceRegistry.getInstance().getAccountUrl();
    // The account URL from the registry is localized and posted to the UI thread like any other
    // page load.
    webView.loadLocalizedUrl(accountUrl);
  }

  @JavascriptInterface
  public void  ticket_deleteGame() {
    Logger.logDebug("ticket_deleteGame");
    DialogInterface.OnClickListener  listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        webView.gameController.resetAccount();
      }};

    // Posted through uiHandler because bridge calls arrive off the UI thread. The listener given
    // here calls resetAccount, and no second listener is passed.
    DialogUtil.postConfirmDialog(webView.uiHandler, webView.getContext(), ApplicationContextHolder.getInstance().getResourceId("string", "ggee_ticket_rpk_delete_confirm"), listener, null);
  }

  @JavascriptInterface
  public void  ticket_downloadRpk() {
    Logger.logDebug("ticket_downloadRpk");
    webView.gameController.prepareGame();
  }

  @JavascriptInterface
  public void  ticket_finish() {
    Logger.logDebug("ticket_finish");
    // As in the view's back handling, a context that is not an Activity is ignored.
    try {
      ((Activity)webView.getContext()).finish();
    }catch(Exception e) {}
  }

  @JavascriptInterface
  public String  ticket_getAppInfo(String tp) {
    Logger.logDebug("ticket_getAppInfo:" + tp);
    String ret = "";
    try {
      // tp is a decimal string, and only 1 is handled, returning app info. Other numbers log a
      // warning and return "". A non-numeric value throws, which is logged, and "" is returned.
      int type = Integer.parseInt(tp);
      switch(type) {
      case 1:
        ret = TrackerMars.getAppInfo(webView.getContext());
      break;
      default:
        Logger.logWarning("unknown type:" + tp);
      break;
      }
    } catch (Exception e) {
      Logger.logDebug("ticket_getAppInfo error e:" + e.toString());
    }
    return ret;
  }

  @JavascriptInterface
  public String ticket_getDeviceTokenForPayPal() {
    Logger.logDebug("ticket_getDeviceTokenForPayPal");
    try {
      if(ServiceRegistry.getInstance().isPaypal()) {
        // Only when the registry's isPaypal flag is set does this return the text from
        // TextProvider, which is given the UI handler and a wait-message string. Otherwise, or on
        // error, it returns "".
        return new TextProvider().getText(webView.uiHandler, webView.getContext(), webView.getContext().getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_main_wait_message")));
      }
    } catch (Exception e) {
      Logger.logErrorMessage("getDeviceTokenForPayPal error:" + e.toString());
    }
    return "";
  }

  @JavascriptInterface
  public int ticket_getDownloadApplicationGetLastErrorCode() {
    Logger.logDebug("ticket_getDownloadApplicationGetLastErrorCode");
    return webView.lastErrorCode;
  }

  @JavascriptInterface
  public void  ticket_launchBrowser(String url) {
    Logger.logDebug("ticket_launchBrowser");
    try {
      // Hands the URL to whatever activity handles ACTION_VIEW, in a new task because the context
      // may not be an activity. Failures, such as no matching app, are ignored.
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      webView.getContext().startActivity(intent);
    }catch(Exception e) {}
  }

  @JavascriptInterface
  public void  ticket_launchGame() {
    try {
      Logger.logDebug("ticket_launchGame");
      webView.gameLauncher.launchMenu();
    }catch(Exception e) {
      Logger.logErrorMessage("playGame error");
    }
  }

  @JavascriptInterface
  public void  ticket_playTrialApp(int limitTime, int limitGame) {
    // limitTime and limitGame are only logged. Both trial entry points call startTrial in the same
    // way.
    Logger.logVerbose("ticket_playTrialApp limitTime:" + limitTime + " limitCount:" + limitGame);
    webView.gameController.startTrial();
  }

  @JavascriptInterface
  public void  ticket_reTrialApp() {
    Logger.logVerbose("ticket_reTrialApp");
    webView.gameController.startTrial();
  }

  @JavascriptInterface
  public void  ticket_showGameMenu() {
    Logger.logDebug("ticket_showGameMenu");
    webView.loadLocalizedUrl("file:///android_asset/ggee/webview/%locale%/view/menu.html");
  }

  @JavascriptInterface
  public void  ticket_showGamecenterWeb() {
    Logger.logDebug("ticket_showGamecenterWeb");
    try {
      Logger.logDebug("ticket_showGamecenterWeb");
      boolean launched = false;
      try {
        // The registry value is split on a space into a package name and a class name, for example
        // "a.b a.b.Main". Fewer than two tokens, or an activity that cannot start, throws here and
        // falls through to the URL below.
        String tokens[] = ServiceRegistry.getInstance().getFindMoreGamePackage().split(" ");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(tokens[0], tokens[1]);
        webView.getContext().startActivity(intent);
        launched = true;
      } catch (Exception e) {
      }
      if(!launched) {
        // The fallback opens the registry's more-games URL, built from this package name and the
        // view's applicationId.
        String  url = ServiceRegistry.getInstance().getFindMoreGameUrl(webView.getContext().getPackageName(), webView.applicationId);
        webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      }
    }catch(Exception e) {}
  }

  @JavascriptInterface
  public void  ticket_updateUserInfo(final String ts, final  String value) {
    Logger.logDebug("ticket_updateUserInfo type:" + ts);
    // A non-numeric type leaves t at 0, which matches no case, so nothing is written.
    int t = 0;
    try   {
      t = Integer.parseInt(ts);
    } catch (Exception e)  {
    }
    final CookieWriter cookie = new CookieWriter("/");
    switch(t) {
    case 1:
      cookie.setCookie("email", value, "COOKIE_KEY_00000");
    break;
    case 2:
      // Writes this cookie with the writer's own secret, while the other two cases pass a fixed
      // key string. Unless the client reports auto-login, the avatar directory is then deleted,
      // and any failure there is ignored.
      cookie.setCookie("lsik", value, cookie.getSecret());
      try {
        if(!webView.webClient.isAutoLogin()) {
          // remove avatar lite
          Logger.logDebug("delete Avatar lite data");
          String dir = ServiceRegistry.getInstance().getCommonAppDir("avatar");
          Logger.logDebug("dir:" + dir);
          FileUtils.deleteDirectory(new File(dir));
        }
      } catch ( Exception e) {
      }
    break;
    case 3:
      cookie.setCookie("member_code", value, "COOKIE_KEY_00000");
    break;
    }
  }
  @JavascriptInterface
  public void  ticket_versionCheck() {
    Logger.logDebug("ticket_versionCheck");
    webView.gameController.versionCheck();
  }
}
