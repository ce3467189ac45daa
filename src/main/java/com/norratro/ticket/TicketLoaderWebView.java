/*
 * A WebView that hosts the ticket menu, login and error pages and connects them to game control.
 * The constructor installs a TicketWebViewClient. init is expected to run before any page loads,
 * because openUrl posts the postParams it builds and the listeners use the controller and launcher
 * it stores. init also enables JavaScript and exposes a VIVIDRuntimeJsObj to page script as
 * vividruntime. Load results come back from the controller through loadListener, which chooses
 * between launching, showing the menu or showing an error page.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.ServiceRegistry;
import com.norratro.ticket.support.TicketHelper;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.utils.service.DeviceIds;
import com.norratro.utils.service.ServiceParams;

import org.apache.http.util.EncodingUtils;

public class TicketLoaderWebView extends WebView {

  /**
   * These static finals read the registry once, when the class is loaded. Later registry changes
   * do not reach them.
   */
  private static final String serverHost = ServiceRegistry.getInstance().getServerAddress();
  private static final String loginUrl = ServiceRegistry.getInstance().getLoginUrl();
  private static final String trialOvertimeUrl = serverHost + "view/ticket/trialOvertime.html";

  String applicationId;
  GameLauncher gameLauncher;
  TicketCallbacks gameController;
  private String postParams;
  private String extraParams = "";

  /**
   * Returned to page script by ticket_getDownloadApplicationGetLastErrorCode.
   */
  int lastErrorCode = 0;  // used in JS
  TicketWebViewClient  webClient = null;

  public TicketLoaderWebView(Context context) {
    super(context);
    setupWebView();
  }

  private  void openUrl(final String url) {
    Logger.logVerbose("loadUrl url:" + url);
    // Any exception while building or sending the request is logged as a wrong URL, and the page
    // is not loaded.
    try {
      // Parameters are joined as postParams&extraParams. The inner catch keeps a null extraParams
      // from stopping the load.
      String data = postParams;
      try {
        if(extraParams.length() > 0) data += "&" + extraParams;
      } catch (Exception e) {}

      Logger.logVerbose("post data:" + data);
      // local pages have no host and are loaded directly; remote pages get the parameters posted
      if(Uri.parse(url).getHost().length() == 0){
        super.loadUrl(url);
      } else {
        super.postUrl(url, EncodingUtils.getBytes(data, "BASE64"));
      }
    } catch(Exception e) {
      Logger.logDebug("wrong url: " + e.getMessage());
    }
  }

  final void loadLocalizedUrl(final String rawurl) {
    // The %locale% placeholder is resolved on the calling thread, and the load is posted to
    // uiHandler. This lets JavaScript bridge calls, which arrive off the UI thread, trigger page
    // loads.
    final String  url = TicketHelper.localizeUrl(getContext(), rawurl);
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
      openUrl(url);
      }
    });
  }

  /**
   * Created while the view is being constructed, so it binds to that thread's Looper. Runnables
   * posted from other threads run there.
   */
  Handler  uiHandler = new Handler();

  /**
   * GameDataListener
   */
  private LoadUrlListener loadListener = new LoadUrlListener() {
    @Override
    public void onLoadResult(int result) {
      try{
      Logger.logDebug("GameDataListener.OnloadUrlListener" + " type:" + result);
      switch(result) {
      case 0:
        gameLauncher.launchMenu();
      break;
      case 1:
        uiHandler.post(new Runnable() {
          @Override
          public void run() {
            showMenu();
          }
        });
        break;
      case 2:
      case 3:
        // When the controller is available, the failure is shown in a dialog over the current
        // page. Otherwise the view switches to the bundled error page for 2 or the download-cancel
        // page for 3.
        if(gameController.isAvailable()) {
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              DialogUtil.showMessageDialog(null, getContext(), getContext().getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_ticket_rpk_update_error")), false, null);
            }
          });
        } else {
          if(result == 2)
            loadLocalizedUrl("file:///android_asset/ggee/webview/%locale%/view/error.html");
          else if(result == 3) {
            loadLocalizedUrl("file:///android_asset/ggee/webview/%locale%/view/download_cancel.html");
          }
        }
        break;
      }
      }catch(Exception e) {
        Logger.logErrorMessage("load error type:" + result + " e:" + e.toString());
      }
    }
  };

  /**
   * TicketDataListener
   */
  private TicketDataListener dataListener = new TicketDataListener() {
  };

  /**
   * TicketMenuListener
   */
  private TicketMenuListener menuListener = new TicketMenuListener() {
  };

  protected boolean  backKeyPressed = false;

  /**
   * Returns false when webClient is null or throws. In that case back navigation follows history
   * whenever canGoBack is true.
   */
  private boolean isErrorShown() {
    boolean ret = false;
    try {
      ret = webClient.isErrorShown();
    } catch (Exception e) {
      Logger.logErrorMessage(e.toString());
    }
    return ret;
  }

  public void setupWebView() {
    webClient = new TicketWebViewClient();
    setWebViewClient(webClient);

    this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    this.requestFocus();
    this.setFocusable(true);
    this.setClickable(true);
  }

  public void init(Intent intent, String applicationId, ProgressBar progressBar, TicketCallbacks gameController, GameLauncher gameLauncher) {
    this.applicationId = applicationId;
    this.gameController = gameController;
    this.gameLauncher = gameLauncher;

    String userAgent = ServiceParams.getUserAgent();
    Logger.logVerbose("userAgent :" + userAgent);

    WebSettings  settings =  this.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setUserAgentString(userAgent);

    setWebChromeClient(new TicketChromeClient(progressBar));
    this.addJavascriptInterface(new VIVIDRuntimeJsObj(this), "vividruntime");
    TelephonyManager telManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    // Default query plus the device and subscriber identifiers and applicationId, each appended as
    // key=value.
    postParams = ServiceParams.getDefaultQuery()
        + "&" + "imei=" + DeviceIds.getDeviceId2(getContext())
        + "&" + "applicationId=" + applicationId
        + "&" + "imsi=" + DeviceIds.getImsi(telManager);
    String dir = TicketHelper.getRuntimeAppsDir() + "/data";
    // Built from the registry's ticket POST data for the launching intent and the runtime data
    // directory, then encoded as a query string.
    extraParams = ServiceParams.encodeQuery(ServiceRegistry.getInstance().getTicketAddPostData(intent, dir));
    // Registers the listeners with the controller, so later load results arrive in
    // loadListener.onLoadResult.
    this.gameController.initGame(loadListener, dataListener);
    this.gameController.setMenuListener(menuListener);
  }

  public void loadMenu(boolean showBar) {
    Logger.logDebug("loadMenu");
    // In jacket mode the launcher shows its own view and no page is loaded here. Otherwise the
    // controller is enabled and the bundled menu page is opened.
    if(ServiceRegistry.getInstance().isJacket()) {
      AnalyticsHub.trackPageView2("sns");
      gameLauncher.setView(showBar);
    } else {
      // In the trial build, a logged-in user has the game prepared before the menu appears.
      if(ServiceRegistry.getInstance().getIsRoTrial() && gameController.isLoggedIn())
        gameController.prepareGame();
      TicketHelper.askMakeShortcut(getContext(), uiHandler);
      gameController.setEnabled(true);
      openUrl(TicketHelper.localizeUrl(getContext(), "file:///android_asset/ggee/webview/%locale%/view/menu.html"));
    }
  }

  public void loadLogin() {
    Logger.logDebug("loadLogin");
    openUrl(loginUrl);
  }

  public void showMenu() {
    loadMenu(true);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    Logger.logDebug("TicketLoaderWebView dispatchKeyEvent:" + event.getKeyCode() + " " + event);
    boolean ret = false;
    switch(event.getKeyCode()) {
    case KeyEvent.KEYCODE_BACK:
      if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        backKeyPressed = true;
      if(event.getAction() == KeyEvent.ACTION_UP && backKeyPressed){
        backKeyPressed = false;
        if(this.canGoBack() && !isErrorShown()) {
          Logger.logDebug("goBack");
          goBack();
        } else {
          // If the context is not an Activity, the cast fails, the exception is swallowed and
          // nothing happens.
          try {
            ((Activity)getContext()).finish();
          } catch (Exception e) {
          }
        }
      }
      ret = true;
    break;
    default:
      ret = super.dispatchKeyEvent(event);
    }
    return ret;
  }
}
