/*
 * Acts as the SDK's entry screen. onCreate validates the setup, handles special launch intents,
 * and prepares storage and billing. It then shows either a login web view or the ticket
 * controller's view. When HookRegistry has a listener, onCreate, onPause, onResume and onDestroy
 * hand everything to that listener and skip the rest. Push-notification intents go through
 * handleGcmIntent both at launch and from onNewIntent. The controller fields are read later by the
 * key, menu and lifecycle callbacks, which null-check them because onCreate can return early.
 */
package com.norratro;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norratro.c2dm.C2dmManager;
import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.ServiceRegistry;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.purchase.billing.BalanceListener;
import com.norratro.purchase.billing.InAppBillingV3;
import com.norratro.TicketController;
import com.norratro.TicketDialogController;
import com.norratro.ticket.TicketLoaderWebView;
import com.norratro.ticket.TicketGameMenu;
import com.norratro.ticket.support.InviteHandler;
import com.norratro.ticket.support.TicketHelper;
import com.norratro.utils.ActivityTrackSimpleBase;
import com.norratro.utils.RewardLauncher;
import com.norratro.utils.SdkUpdateChecker;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.DialogUtil;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;
import com.norratro.utils.android.VersionDialog;
import com.norratro.utils.service.AnalyticsHub;
import com.norratro.utils.service.CookieStore;
import com.norratro.utils.service.ServiceParams;

import java.io.File;

public class GgeeActivity extends ActivityTrackSimpleBase {
	/**
	 * Assigned at the start of onCreate, before checkSetup reads it through
	 * hasRequiredPermissions.
	 */
	Context activityRef = null;
	TicketDialogController ticketDialogController = null;
	TicketController ticketController = null;
	TicketGameMenu ticketGameMenu = null;
	/**
	 * Sent with the page view and the start-count event. It stays "sns" when the user is already
	 * logged in and becomes "login" when the login web view is shown.
	 */
	String loginType = "sns";
	boolean showingTicketLogin = false;
	/**
	 * Filled in onCreate before prepareStorage runs, because prepareStorage uses it as the target
	 * of the restored cookies.
	 */
	String serverAddress;

	/**
	 * Returns false at the first of the five permissions that is denied to this process or its
	 * caller, and true only when none is denied.
	 */
	private boolean hasRequiredPermissions() {
		// check permission
		String[] permissions = {
				"android.permission.ACCESS_WIFI_STATE",
				"android.permission.ACCESS_NETWORK_STATE",
				"android.permission.READ_PHONE_STATE",
				"android.permission.INTERNET",
				"android.permission.WRITE_EXTERNAL_STORAGE"
		};
		for (int i = 0; i < permissions.length; i++) {
			if (activityRef.checkCallingOrSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Fails only when all three hold: the SDK type is not 3, 11 or 12; the billing permission is
	 * not denied; and AssetPathResolver.isActivity reports false for the billing activity. For
	 * example, type 3 passes whatever the manifest declares.
	 */
	private boolean isBillingAvailable() {
		GgeeSdk sdk = GgeeSdk.getInstance();
		int sdkType = sdk.getSdkType();

		if (sdkType != 3 && sdkType != 11 &&
				sdkType != 12 &&
				checkCallingOrSelfPermission("com.android.vending.BILLING") != PackageManager.PERMISSION_DENIED) {
			if (!AssetPathResolver.isActivity(getApplicationContext(), "com.norratro.purchase.InAppBillingV3Activity")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.logDebug("onKeyDown:" + keyCode + " " + event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (ticketGameMenu != null) {
				ticketGameMenu.onKeyDown(event);
			}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.logDebug("onKeyUp:" + keyCode + " " + event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (ticketGameMenu != null) {
				ticketGameMenu.onKeyUp(event);
			} else {
				super.onKeyUp(keyCode, event);
			}
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.logDebug("onNewIntent : " + intent.toString());
		InviteHandler.handleInviteIntent(this, intent);
		if (this.handleGcmIntent(intent, false, true)) {
		}
	}

	/**
	 * Stops at the first failing check, in this order: package prefix, permissions, billing, SDK
	 * type 4, then the ID values. Each failure shows a message dialog and makes onCreate return
	 * before any controller exists. Of app ID, SDK type and launch state, only the first that
	 * equals -1 is reported.
	 */
	private boolean checkSetup(){
		boolean valid = true;
		GgeeSdk sdk = GgeeSdk.getInstance();
		int sdkType = sdk.getSdkType();
		int launchState = sdk.getLaunchState();
		String appId = sdk.getAppId();
		//Check that the package name of SDK is "com.norratro.*" prefix
		String errorMsg = getString(getResources().getIdentifier("ggeesdk_packagename_error", "string", getPackageName()));
		if (!GamePlatform.getInstance().getContext().getPackageName().startsWith("com.norratro.")){
			DialogUtil.showMessageDialog(this, this, errorMsg, true, null);
			valid = false;
		} else if (!hasRequiredPermissions()){
				DialogUtil.showMessageDialog(this, this, getString(getResources().getIdentifier("permission_error", "string", getPackageName())), true, null);
				valid = false;
        } else if (!isBillingAvailable()) {
				DialogUtil.showMessageDialog(this, this, getString(getResources().getIdentifier("billing_setting_error", "string", getPackageName())), true, null);
				valid = false;
		} else if (sdkType == 4){
			DialogUtil.showMessageDialog(this, this, getString(getResources().getIdentifier("not_supported", "string", getPackageName())), true, null);
			valid = false;
		} else{
			// check that application ID, service ID, server ID are valid or not
			if (appId.equals(Integer.toString(-1)) ||
					sdkType == -1 ||
					launchState == -1) {
				String message = "";
				valid = false;
				if (appId.equals(Integer.toString(-1))) {
					message = "Application ID is Invalid!!";
				} else if (sdkType == -1) {
					message = "Service ID is Invalid!!";
				} else if (launchState == -1) {
					message = "Server ID is Invalid!!";
				}
				DialogUtil.showMessageDialog(this, this, message, true, null);
			}
		}
		return valid;
	}

	/**
	 * Returns false when this instance has already finished itself and onCreate must stop; true
	 * means a normal launch.
	 */
	private boolean handleLaunchIntent() {
		// A NEW_TASK intent with no timeout extra that lands on top of an existing task is not
		// shown here. It is handled as a push, forwarded to the game class, or dropped by
		// finishing.
		if (!getIntent().hasExtra("timeout") && !isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			if (this.handleGcmIntent(getIntent(), false, false)) {
				Logger.logDebug("intent finish resume gcm");
				finish();
			} else {
				try {
					// Only intents with an arguments extra restart the game activity; CLEAR_TOP
					// brings an existing instance forward instead of stacking another.
					if (getIntent().hasExtra("arguments")) {
						Logger.logDebug("initIntent game resume");
						Intent baseReturnIntent = new Intent(Intent.ACTION_MAIN);
						baseReturnIntent.setComponent(new ComponentName(getPackageName(), GgeeSdk.getInstance().getGameClassName()));
						if (getIntent().hasExtra("arguments")) {
							try {
								baseReturnIntent.putExtra("arguments", getIntent().getStringArrayExtra("arguments"));
							}
							catch( Exception e )
							{
								// nothing...
							}
						}
						baseReturnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						baseReturnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(baseReturnIntent);
					}
				} catch (Exception e) {
					Logger.logErrorException("initIntent check game resume error", e);
				}

				Logger.logDebug("intent finish");
				finish();
			}
			return false;
		}

		// returned from the browser
		if (!isTaskRoot() && getIntent().getFlags() == 0 && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Logger.logDebug("get back from browser");
			if (TicketHelper.isBusy()) {
				TicketHelper.markIdle();
				AnalyticsHub.trackEventNamed("track_back");
			}
			Intent baseReturnIntent = getIntent();
			baseReturnIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			baseReturnIntent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			PrefReader.write(activityRef, "first_dl", "", "uowi3ujlsadf43fj");
			finish();
			startActivity(baseReturnIntent);
			return false;
		}
		return true;
	}

	/**
	 * Returns false only when TicketHelper.checkSdCardStatus fails. Once that check passes, errors
	 * creating the data directory or the .nomedia file are ignored and the result is still true.
	 */
	private boolean prepareStorage() {
		boolean valid = false;
		if (TicketHelper.checkSdCardStatus(this, this)) {
			ServiceParams.clearWebCache(this, "nvme0oda4tyu3gjs");

			// restore saved cookies
			if (ServiceRegistry.getInstance().getOldCookieUrls() != null) {
				// Each saved cookie URL is replayed against serverAddress, so this has to run
				// after onCreate assigns that field.
				for (String url : ServiceRegistry.getInstance().getOldCookieUrls()) {
					CookieStore.setCookie(serverAddress, url);
				}
			}

			String dirpath=TicketHelper.getAppRootDir(activityRef)+"/data";
			File datadir = new File(dirpath);
			if (!datadir.isDirectory()) {
				datadir.mkdirs();
			}

			// ensure no media
			File filepath = new File(TicketHelper.getAppRootDir(activityRef)+"/.nomedia");
			// The .nomedia file keeps the app directory out of media scanning; an error while
			// creating it is swallowed.
			if(!filepath.isFile()) {
				try {
					Logger.logDebug("make nomedia file");
					filepath.createNewFile();
				} catch (Exception e) {
				}
			}

			valid = true;
		}
		return valid;
	}

	/**
	 * After 3000 ms the menu launches only if the window still has focus; otherwise the activity
	 * finishes. ticketController must already be set, which onCreate does after checkSetup.
	 */
	final void showSplashScreen(){
		this.setContentView(ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_noanimation_splash"));
		final Handler h = new Handler();
		h.postDelayed(new Runnable(){
			@Override
			public void run(){
				if (hasWindowFocus()){
					ticketController.launchMenu();
				} else {
					finish();
				}
			}
		}, 3000L);
	}

	/**
	 * Returns true for any push-notification intent, even one that shows nothing. It returns false
	 * for non-push intents, for a failed detection, and for the early return on launch-time
	 * playtype pushes. Because handled is set last, an exception after detection also yields
	 * false.
	 */
	public boolean handleGcmIntent(Intent intent, boolean fromLaunch,
			boolean inForeground) {
		boolean handled = false;

		try {
			boolean isC2dm = false;
			try {
				isC2dm = C2dmManager.getInstance().getExternalInterface().isC2dmIntent(intent);
			} catch (Exception e) {
			}

			// In the foreground the game menu shows the notification. In the background, SDK type
			// 6 relaunches the game class with the push extras; other types do nothing but still
			// report the intent as handled.
			if (isC2dm) {
				if (inForeground) {
					if (this.ticketGameMenu != null) {
						String url = null;
						if (intent.hasExtra("playtype")) {
							// At launch a playtype push is left unhandled, so onCreate falls back
							// to the menu's default page. Later, the same push first launches the
							// menu and then loads the notification URL.
							if (!fromLaunch) {
								Logger.logDebug("gcm game start");
								this.ticketController.launchMenu();
							} else {
								return handled;
							}
						}

						String C2dm = "";
						try {
							C2dm = C2dmManager.getInstance().getExternalInterface().buildNotificationQuery(intent);
						} catch (Exception e) {
						}

						// url stays null, and the menu loads its default page, unless the query is
						// non-empty; a null query also ends up as null.
						if ( C2dm == null || C2dm.length() > 0 )
						{
							url = C2dm;
						}

						Logger.logDebug("gcm news start");
						this.ticketGameMenu.loadUrlWithReferer(url);
					}
				} else if (GgeeSdk.getInstance().getSdkType() == 6) {
					Intent baseReturnIntent = new Intent(Intent.ACTION_MAIN);
					baseReturnIntent.setComponent(new ComponentName(getPackageName(), GgeeSdk.getInstance().getGameClassName()));
					baseReturnIntent.putExtras(intent.getExtras());

					baseReturnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					baseReturnIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					this.startActivity(baseReturnIntent);
				}
				handled = true;
			}
		} catch (Exception e) {
			Logger.logErrorException("startGCMUpdate Exception", e);
		}

		return handled;

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AnalyticsHub.onActivityCreate(this);
		Logger.logDebug("onCreate");
		this.activityRef = this; // for inner class
		// A registered hook replaces this activity's whole startup, and none of the setup below
		// runs.
		if (HookRegistry.getInstance().getListener() != null) {
			HookRegistry.getInstance().getListener().onCreateWithBundle(savedInstanceState, this);
		} else {

			try {
				// Each early return in this block also skips the start-view counter after it. A
				// failed checkSetup leaves every controller field null.
				if (!checkSetup()) {
					return;
				}
				ticketDialogController = new TicketDialogController(this);
				this.ticketController = new TicketController(this, this);
				// requestWindowFeature must come before any setContentView, so it runs here ahead
				// of the login or ticket layout.
				if(ServiceRegistry.getInstance().getServiceId() != 6 &&
						ServiceRegistry.getInstance().getServiceId() != 12) {
					this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				}
				this.getWindow().setSoftInputMode(
						android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				serverAddress = ServiceRegistry.getInstance().getServerAddress();

				if (!this.handleLaunchIntent()) {
					return;
				}


				// The reward and update checks start only once the launch intent has been
				// accepted. The version check runs on its own thread so creation is not blocked.
				RewardLauncher.startByType(this, GgeeSdk.getInstance().getSdkType(), GgeeSdk.getInstance().getAppId(), GamePlatform.getInstance().getEnv());

                new Thread(new Runnable() {
                    @Override public void run() {
                        new SdkUpdateChecker().checkAppVersion(GgeeActivity.this);
                    }
                }).start();

				if (!prepareStorage()) {
					return;
				}

                // Billing recovery runs asynchronously with an empty balance callback, so nothing
                // here reacts to the recovered balance.
                InAppBillingV3.startRecoveryAsync(getApplicationContext(), ServiceRegistry.getInstance().getAppId(),  new BalanceListener() {
                    @Override
                    public void onBalanceUpdated(String userID) {
                    }});

				AmazonPurchaseActivity.initBilling(getApplicationContext());

				// When not logged in, a TicketLoaderWebView fills the layout's web view container
				// and loads the login page, using the layout's progress bar. When logged in, the
				// ticket controller sets the view instead.
				if (!TicketHelper.isLoggedIn(this.activityRef, ServiceRegistry.getInstance().getServerAddress())) {
					showingTicketLogin = true;
					loginType = "login";
					setContentView(getResources().getIdentifier("ggee_ticket", "layout", getPackageName()));

					RelativeLayout schLayout = (RelativeLayout) findViewById(getResources().getIdentifier("ggee_ticket_webview", "id", getPackageName()));

					TicketLoaderWebView loader = new TicketLoaderWebView(this);
					schLayout.addView(loader, new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ) );

					ProgressBar progressbar = (ProgressBar) findViewById(getResources().getIdentifier("ggee_progressbar", "id", getPackageName()));
					loader.init(this.getIntent(), GgeeSdk.getInstance().getAppId(), progressbar, this.ticketDialogController, this.ticketController);
					loader.loadLogin();

				} else {

					this.ticketController.setView(false);

					// when started, no GCM event
					if (this.ticketGameMenu != null && !handleGcmIntent(getIntent(), true, true)) {
						this.ticketGameMenu.loadUrlWithReferer(null);
					}
				}
                AnalyticsHub.trackPageView2(loginType);
			} catch(Exception e) {
				// Any setup failure finishes this instance, tries to start it again with the same
				// intent, then kills the process. Errors from the restart attempt are ignored.
				Logger.logErrorException("onCreate error e:" + e.toString(), e);

				try
				{
					// Restart GGEE SDK activity
					{
						Intent baseReturnIntent = getIntent();
						finish();
						if( null != GgeeSdk.getInstance() )
						{
							startActivity(baseReturnIntent);
						}
					}
				}
				catch( Exception e2 )
				{
					// nothing...
				}

				android.os.Process.killProcess(android.os.Process.myPid());

				return;
			}

			// count how many times the start view was shown
			try {
				// The count is tracked before it is incremented, so the first start sends 0 and
				// stores 1. An empty value counts as 0, and a stored value that does not parse
				// stops the update silently.
				String ggee_start_view_cnt = PrefReader.read(this, "ggee_start_view_cnt", "uowi3ujlsadf43fj");
				ggee_start_view_cnt = ggee_start_view_cnt.length() == 0 ? "0" : ggee_start_view_cnt;
				AnalyticsHub.trackEvent2(loginType, ggee_start_view_cnt);

				long start_view_2 = Long.parseLong(ggee_start_view_cnt);
				start_view_2++;
				PrefReader.write(this, "ggee_start_view_cnt", Long.toString(start_view_2), "uowi3ujlsadf43fj");
			} catch (Exception ex) {
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false when there is no game menu keeps the options menu from showing.
		if (this.ticketGameMenu != null) {
			this.ticketGameMenu.createOptionsMenu(activityRef, menu, false, false);
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (HookRegistry.getInstance().getListener() != null) {
			HookRegistry.getInstance().getListener().onDestroy();
        } else {
			Logger.logDebug("Destroy");
			if (this.ticketGameMenu != null) {
				this.ticketGameMenu.onDestroy();
			}
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		if (HookRegistry.getInstance().getListener() != null) {
			HookRegistry.getInstance().getListener().onPause();

		} else {
			Logger.logDebug("onPause");
			// The game menu is enabled while paused and disabled again in onResume. The dialog
			// controller's restartApp runs on every pause.
			if (this.ticketGameMenu != null) {
				this.ticketGameMenu.setEnabled(true);
				this.ticketGameMenu.onPause();
			}
			if (this.ticketDialogController != null)
			{
				this.ticketDialogController.restartApp();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (HookRegistry.getInstance().getListener() != null) {
			HookRegistry.getInstance().getListener().onResume();
        } else {
			Logger.logDebug("Resume");
            AnalyticsHub.setRootTag2(ServiceRegistry.getInstance().getAppId());
			if (this.ticketGameMenu != null) {
				this.ticketGameMenu.setEnabled(false);
				this.ticketGameMenu.onResume();
			}
			if (this.ticketDialogController != null)
			{
				this.ticketDialogController.onHidden();
			}
		}
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (this.ticketGameMenu != null) {
			// Item id 10 shows the dialog controller's version next to the SDK version; every
			// other item goes to the game menu. The method always returns false.
			if( item.getItemId() == 10 )
			{
				VersionDialog versionDialog = new VersionDialog(this);
				versionDialog.showGameAndPlatformVersion(
						this.ticketDialogController.getVersion(),
						GgeeSdk.getInstance().getSdkVersion() );
			}
			else
			{
				this.ticketGameMenu.handleMenuItem(activityRef, item, GgeeSdk.getInstance().getTitle());
			}
		}
		return false;
	}

}
