/*
 * Runs a MyCard purchase through a PurchaseSession on a background thread behind a wait screen.
 * onCreate checks the launch and the caller and enables back unless the caller is
 * ChargeCoinActivity. It picks a framed or frameless wait layout from the isSocial extra and makes
 * sure a screen name exists. It then creates the session, passes social data and a store cookie to
 * it, and resumes it. isFirst, which is saved as false, makes a recreated social instance finish
 * with result 0 instead of resuming the session again.
 */
package com.norratro.purchase;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.JacketUrls;
import com.norratro.purchase.flow.PurchaseSession;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.CookieStore;

/**
 * Purchase MyCard CoinCode
 */
public final class MyCardPurchaseActivity extends PurchaseActivityBase {

	/**
	 * Assigned in onCreate before startPurchase and runPurchase, both of which dereference it.
	 */
	PurchaseSession session;
	boolean isSocial;
	/**
	 * True on a first launch; a restored instance reads keyIsFirst, which onSaveInstanceState
	 * always writes as false.
	 */
	boolean isFirst = true;

	@Override
	public String getPageName() {
		return "purchase/mycard_billing";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Logger.logVerbose("onCreate()");

		if (!isValidateLaunch(savedInstanceState)) {
			Logger.logWarning("onCreate() FATAL ERROR OCCURRED! -> finish()");
			finish();
		} else {
			if(savedInstanceState!=null){
				isFirst = savedInstanceState.getBoolean("keyIsFirst", true);
			}

			// Check calling activity.
			ComponentName componentName = getCallingActivity();
			if (componentName == null) {
				Logger.logWarning("onCreate() FATAL ERROR OCCURRED! -> finish()");
				finish();
			} else {
				Logger.logVerbose("onCreate() getCallingActivity():"
						+ componentName);
				
				// When the caller is ChargeCoinActivity, back is disabled and the existing error
				// code is left untouched.
				setBackEnabled(!ChargeCoinActivity.class.getName().equals(
						componentName.getClassName()));
				
				Logger.logVerbose("onCreate() isDirectStarted():" + isBackEnabled());

				if(isBackEnabled()){
					/* Reset error code. */
					ErrorCodes.resetErrorCode();
				}
				
				isSocial = getIntent().getBooleanExtra("isSocial", false);
				
				if (isSocial) {
					Logger.logVerbose("setContentView : Social");
					setContentView(ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_purchase_wait_no_frame"));
				} else {
					Logger.logVerbose("setContentView : Console");
					setContentView(ApplicationContextHolder.getInstance().getResourceId("layout", "ggee_purchase_wait"));
				}
				
				// appId is read only if no screen name is set yet, and a missing appId finishes
				// and returns before any session is created.
				if (getScreenName() == null || getScreenName().length() == 0) {
					String screenName = getIntent().getStringExtra("appId");
					if (screenName == null) {
						finish();
						return;
					} else {
						setScreenName(screenName);
					}

				}
				/* PurchaseFlowインスタンスを作成する */
				session = PurchaseSession.create(
						getApplicationContext(), this, 
						getScreenName(), 
						new MyCardPurchaseListener(this));
				
				// The boolean result is ignored, so a failed extractData still goes on to
				// runPurchase.
				startPurchase(getIntent(), isSocial);
				/* PurchaseFlow処理を実行する */
				runPurchase();
			}
		}
	}

	/**
	 * Returns true without touching the session for non-social launches; social launches
	 * initialise CookieStore and pass the cookie for the store base URL plus "game/" to
	 * extractData.
	 */
	protected boolean startPurchase(Intent intent, boolean isSocial) {
		boolean result = true;

		if (isSocial) {
			CookieStore.init(getApplicationContext());
			String cookie = CookieStore.getCookie(getApplicationContext(), JacketUrls.getStoreBaseUrl() +
					"game/", true, true);

			result = session.extractData(intent, cookie);
		}

		return result;
	}

	protected void runPurchase() {
        Logger.logVerbose("runPurchase()");

        /* PurchaseFlowにおける処理を実行 */
        new Thread(new Runnable() {
            public void run() {
				// The finish is posted to the main thread, and no second purchase is started.
				if (isSocial && !isFirst) {
					Handler mainHandler = new Handler(Looper
							.getMainLooper());
					mainHandler.post(new Runnable() {
						public void run() {
							finishPurchase();

							/* 決済結果を外部へ返す */
							finishWithResult(0);
						}
					});
					return;
				}
                try {
                    // A RuntimeException from resume becomes an internal error code, and dialog
                    // 1006 is posted to the main looper because the dialog has to be shown on the
                    // UI thread.
                    session.resume(MyCardPurchaseActivity.this);
                } catch (RuntimeException e) {
                    ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
                    Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						public void run() {
							showDialog(1006);
						}
					});
                }
            }
        }).start();
    }
	
	protected void hideProgressViews(){
		
        ProgressBar progress = (ProgressBar)findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_progressbar"));
        progress.setVisibility(View.INVISIBLE);
        
        // The progress text is hidden only for non-social launches, which are the launches that
        // use the framed wait layout.
        if(!isSocial) {
	        TextView progressText = (TextView)findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_progressbar_txt"));
	        progressText.setVisibility(View.INVISIBLE);
        }
	}
	boolean hasPendingResult = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes every key event, including back, before normal dispatch.
        return true;
    }
    
	@Override
	public void onResume(){
		Logger.logVerbose("onResume()");
		super.onResume();
		// Checked on each resume, and when set it closes the screen with RESULT_OK.
		if(hasPendingResult) finishWithResult(RESULT_OK);
	}
	
	@Override
	public void onRestart(){
		Logger.logVerbose("onRestart()");
		
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		// 初回起動状態を保存する
		outBundle.putBoolean("keyIsFirst", false);
	}
	
	@Override
	public void onDestroy(){
		Logger.logVerbose("onDestroy()");
		
		super.onDestroy();
	}

	@Override
	public void finishWithResult(int result) {
		super.finishWithResult(result);
	}

	@Override
	public void finishWithResultIntent(int resultCode, Intent data) {
		super.finishWithResultIntent(resultCode, data);
	}
	
    private Dialog dialog = null;

	/**
     * On creating dialogs.
     */
    @Override
    public Dialog onCreateDialog(int id){
        // Only a non-null dialog is stored, so a null from super keeps the previously stored one.
        Dialog dialog = super.onCreateDialog(id);

        if (dialog != null) {
            this.dialog = dialog;
        }
        return dialog;
    }

}
