/*
 * Activity that hosts the jacket menu pages. onCreate reads the app id, cookie URL, extra post
 * data, title and optional start URL from the launching Intent, picks a layout by service id and
 * loader type, and gives all of it to a JacketMenuActions helper that drives the page. Lifecycle,
 * key and menu callbacks are forwarded to that helper. launchGame, launchMarket and
 * startRuntimeActivity decide how to leave the screen: either return a result code to the caller
 * and finish, or start another activity. Parameters held by the helper are attached to at most one
 * outgoing intent and then cleared.
 */
package com.norratro.sns;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.norratro.GgeeSdk;
import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.AvatarConstants;
import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.ActivityBase;
import com.norratro.utils.android.AssetPathResolver;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

public class JacketActivity extends ActivityBase {
	/**
	 * Created in onCreate. The menu and key callbacks that skip the null check rely on onCreate
	 * having run first.
	 */
	private JacketMenuActions helper = null;
	int layoutId;
	/**
	 * Read from the "appid" extra in onCreate, and compared in launchGame to tell the current app
	 * from another one.
	 */
	String appId = "";
	String titleText = "";

	/**
	 * With loader type 2 and a non-empty appid, this opens the market search URI (search base +
	 * package prefix + appid) in a new task, clearing the task on SDK levels above
	 * GINGERBREAD_MR1, and returns. In every other case, including a failed start, it returns
	 * result 131075 with any appid extra and finishes.
	 */
	final void launchMarket(String appid) {
		try {
			if (AssetPathResolver.getLoaderType(this, null) == 2) {
				try {
					Logger.logDebug("launchDirectRuntime appid:" + appid);
					if ((appid != null) && (appid.length() != 0)) {
						String prefix = AssetPathResolver.getTicketLoaderPackageBase(JacketActivity.this);
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceRegistry.getInstance().getMarketSearchBase() + prefix + appid));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						}
						startActivity(intent);
						return;
					}
				} catch (Exception e) {
					Logger.logErrorException("launch Market error:" + e.toString(), e);
				}
			}

			Intent intent = new Intent(Intent.ACTION_MAIN);
			if (appid != null) {
				intent.putExtra("appid", appid);
			}
			setResult(131075, intent);
			finish();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Starts the install activity for request 65545 and passes the helper's parameters once.
	 * onActivityResult relays an OK result to this activity's caller.
	 */
	final void startRuntimeActivity() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(getPackageName(), AvatarConstants.getInstallActivityName() ));
			if (helper != null) {
				if (helper.getParameters() != null) {
					intent.putExtra("arguments", helper.getParameters());
					helper.clearParameters();
				}
			}
			startActivityForResult(intent, 65545);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	final void launchGame(String appid) {
		try {
			if ((AssetPathResolver.getLoaderType(JacketActivity.this, null) == 2) || ServiceRegistry.isNotVividLauncher(this)) {
				if (appId.equals(appid)) {
					Logger.logDebug("launchDirectRuntime appid:" + appid);

					if ((helper != null) && (helper.getParameters() != null)) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.putExtra("arguments", helper.getParameters());
						helper.clearParameters();
						setResult(131078, intent);
						finish();
					}
					else {
						finish();
					}
				}
				else {
					boolean inapp = false;
					String prefix = AssetPathResolver.getTicketLoaderPackageBase(JacketActivity.this);
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(ServiceRegistry.getInstance().getScheme() + "://launch/" + appid + "/"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("playtype", "direct");
						if (helper != null) {

							String[] args = helper.getParameters();
							if (args != null) {
								for (String arg : args) {
									// An argument of exactly "playtype=inapp" marks an in-app
									// launch and drops every argument from the intent. For
									// example, {"a=1", "playtype=inapp"} sends no arguments extra
									// and sets inapp.
									if (arg.equals("playtype=inapp")) {
										inapp = true;
										args = null;
									}
								}
							}

							if (args != null) {
								intent.putExtra("arguments", args);
								helper.clearParameters();
							}
							// Parameters are cleared whether or not they were forwarded.
							helper.clearParameters();
						}
						startActivity(intent);
					} catch (Exception e) {
						Logger.logDebug("not install start game :" + prefix + appid);
						// The trial game is tried only for in-app launches. If it returns false,
						// the market is opened instead.
						if (inapp && launchTrialWebGame(appid)) {
						}
						else {
							launchMarket(appid);
						}
					}
				}
			}
			else {
				try {
					if (appId.equals(appid) && ((helper == null) || (helper.getParameters() == null))) {
						finish();
						return;
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				Intent intent = new Intent(Intent.ACTION_MAIN);
				if (appid != null) {
					intent.putExtra("appid", appid);
				}
				intent.putExtra("playtype", "direct");
				if ((helper != null) && (helper.getParameters() != null)) {
					intent.putExtra("arguments", helper.getParameters());
					helper.clearParameters();
				}

				setResult(131078, intent);
				finish();
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Only services 1, 6, 11 and 12 load the trial activity by class name. It returns true once
	 * that activity has been started, and false for other services or on any failure, such as the
	 * class being absent.
	 */
	private boolean launchTrialWebGame(String appid) {
		boolean ret = true;
		try {
			int id = ServiceRegistry.getInstance().getServiceId();
			if ((id == 1) || (id == 6) || (id == 11) || (id == 12)) {
				Class<?> c = Class.forName("com.norratro.webgame.TrialActivity");
				Intent intent = new Intent(this, c);
				intent.putExtra("appid", appid);
				AnalyticsHub.trackPageView2(appid + "/start_inapp_webgame");
				startActivity(intent);
				return ret;
			}
		} catch (Exception e) {
			Logger.logErrorException("launchDirectWebGame error", e);
		}
		return false;
	}

	@Override
	public String getPageName() {
		return "to_sns";
	}

	/**
	 * Only an OK result for request 65545 is passed on, as 131079 with the same data, and ends
	 * this activity. Other results leave it open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logDebug("onActivityResult requestCode:"+ requestCode + " resultCode:" + resultCode + " data:" + data);

		switch (requestCode) {

		case 65545:
			if (resultCode == RESULT_OK) {
				setResult(131079, data);
				finish();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.logDebug("JacketActivity onCreate");

		// Service 0 drops the title bar. This must happen before setContentView.
		if (ServiceRegistry.getInstance().getServiceId() == 0) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		Intent intent = getIntent();
		appId = intent.getStringExtra("appid");
		String jacketCookieUrl = intent.getStringExtra("cookie_url");
		String jacketAddPost = intent.getStringExtra("jacket_add_post");
		titleText = intent.getStringExtra("title");


		// Layout choice, for example: services 0, 1, 6, 11 and 12 use ggee_outer. Service 2 or 3
		// with loader type 2 uses ggee_layout_game_menu_gg, service 10 with loader type 2 uses the
		// _kg variant, and anything else uses ggee_layout_game_menu.
		if ((ServiceRegistry.getInstance().getServiceId() == 0) || (ServiceRegistry.getInstance().getServiceId() == 1)
				|| (ServiceRegistry.getInstance().getServiceId() == 6) || (ServiceRegistry.getInstance().getServiceId() == 11)
				|| (ServiceRegistry.getInstance().getServiceId() == 12)) {
			layoutId = GgeeSdk.getInstance().lookupInt("R.layout.ggee_outer");
		} else {

			int checkVal = AssetPathResolver.getLoaderType(getApplication(), null);
			int serviceId = ServiceRegistry.getInstance().getServiceId();
			if (checkVal == 2) {
				switch(serviceId) {
				case 2:
				case 3:
					layoutId = ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_layout_game_menu_gg");
					break;
				case 10:
					layoutId = ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_layout_game_menu_kg");
					break;
				default:
					layoutId = GgeeSdk.getInstance().lookupInt("R.layout.ggee_layout_game_menu");
					break;
				}

			} else {
				layoutId = GgeeSdk.getInstance().lookupInt("R.layout.ggee_layout_game_menu");
			}
		}

		String jacketTopUrl = JacketUrls.getJacketRedirectUrl();
		// The "start_url" extra, when present, takes the place of the jacket redirect URL.
		String redirectUrl = intent.hasExtra("start_url") ? intent.getStringExtra("start_url") : jacketTopUrl;

		// Without the extra, the helper gets "targetPageCode=MYPAGE" as its post data.
		if (jacketAddPost == null) {
			jacketAddPost = "targetPageCode=MYPAGE";
		}

		setContentView(layoutId);

		// The helper is built only after the layout is set, together with the cookie URL, post
		// data and start URL.
		helper = new JacketMenuActions(this);
		helper.initMenu(this, jacketCookieUrl, jacketAddPost, redirectUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		helper.createOptionsMenu(this, menu, false, true);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logVerbose("onDestroy()");
		if (helper != null) {
			helper.onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.logDebug("onKeyDown:" + keyCode + " " + event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The helper sees the back DOWN, but the default handling still decides the return
			// value.
			helper.onKeyDown(event);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Logger.logDebug("onKeyUp:" + keyCode + " " + event);
		switch (keyCode) {
		// With a helper, back UP is consumed. With no helper, the case falls through to the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			if (helper != null) {
				helper.onKeyUp(event);
				return true;
			}
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		helper.handleMenuItem(JacketActivity.this, item, titleText);
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.logVerbose("onPause");
		if (helper != null) {
			helper.onPause();
		}
	}

	@Override
	public void onResume() {
		// The root tag is set before super.onResume, so it is in place before any resume-time
		// tracking in the base class.
		AnalyticsHub.setRootTag2(ServiceRegistry.getInstance().getAppId());
		super.onResume();
		Logger.logVerbose("onResume");
		if (helper != null) {
			helper.onResume();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.logVerbose("onStart()");
		if (helper != null) {
			helper.onStart();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.logVerbose("onStop()");
		if (helper != null) {
			helper.onStop();
		}
	}
}
