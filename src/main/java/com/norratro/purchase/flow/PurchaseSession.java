/*
 * Drives one payment in a fixed order. create builds the PurchaseData and MyCardActivity, and
 * extractData fills the social-game inputs and marks the session initialized. resume, called off
 * the main thread, registers the purchase and then posts the payment start to the main thread,
 * where startPayment reads the registration results from PurchaseData.
 */
package com.norratro.purchase.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norratro.purchase.billing.BillingLog;
import com.norratro.utils.android.Logger;

import tw.com.mycard.mycardsdk.MyCardActivity;

/**
 * 課金のデータを保持
 */
public final class PurchaseSession
{
	/**
	 * Set only when extractData accepts the data; resume requires it.
	 */
	private boolean initialized = false;
	private boolean started = false;
	private Context context;
	DialogListener listener;
	private Activity activity;
	private PurchaseData purchaseData;
	private MyCardActivity myCardActivity;
	

	private PurchaseSession() {}

	public static PurchaseSession create(Context context, Activity activity, String appId, DialogListener listener) {
		PurchaseSession ins = new PurchaseSession();
		ins.init(context, activity, appId, listener);
		return ins;
	}

	private void init(Context context, Activity activity, String appId, DialogListener dialogListener) {
		purchaseData = new PurchaseData();
		this.activity = activity;
		myCardActivity =new MyCardActivity(this.activity);
		listener = dialogListener;
		this.context = context;
		// setAppId throws on an empty app id, so create fails instead of returning a session
		// without one.
		purchaseData.setAppId(appId);
	}

	/**
	 * 課金を開始する
	 */
	final void startPayment() {
		try
		{
			// Missing data is raised as an exception so it shares the catch path below, which
			// stores the invalid error and shows the all-finish dialog. A coin price that does not
			// parse ends up there too.
			if (!(activity != null && purchaseData.getGgeeTxId()!= null && purchaseData.getCoinName() != null)){
				throw new NullPointerException();
			}
			started = true;
			this.myCardActivity.changeCP_TxID(this.purchaseData.getGgeeTxId());
			this.myCardActivity.callUniqueTransaction(this.purchaseData.getCoinPrice(),this.purchaseData.getCoinName());

		}
		catch (Exception e)
		{
			Logger.logErrorException("MyCardActivity Initialize fail:", e);
			PurchaseErrors.setPurchaseErrorInvalid();
			listener.onDialogError(DialogId.DIALOG_ID_OTHER_ERROR_ALL_FINISH);
		}

	}

	/**
	 * Contextを取得
	 * @return　Context
	 */
	public Context getContext() {
		return context;
	}
	/**
	 * Activityをセットして課金を開始する（メインスレッド以外から呼ぶ）
	 * @param activity Activity
	 */
	public void resume(Activity activity) {
		// Refuses the main thread because runMyCardRegister waits for its result on the calling
		// thread.
		if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
			throw new IllegalStateException();
		}
		if (!initialized) {
			BillingLog.logVerboseIfVerbose("is not init");
			throw new IllegalStateException();
		}
		if (activity == null) {
			BillingLog.logVerboseIfVerbose("Activity is null");
			throw new NullPointerException();
		}
		this.activity = activity;
		// Payment is posted only after registration succeeds; on failure the listener has already
		// been notified.
		if(MyCardRegister.runMyCardRegister(this)){
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				if(listener != null){
					listener.onCancel();
					}
				startPayment();
			}
		});
		}
	}
	/**
	 * Intentのパラメータとセッションキーからソーシャルゲーム用の課金データを設定する
	 * @param paramsFromJs Intent　パラメータ
	 * @param sessionKey String　セッションキー
	 */
	 public boolean extractData(Intent paramsFromJs, String sessionKey) {
			boolean rv = false;

			// A null or empty session key returns false without touching the purchase data.
			if (sessionKey == null) {
			} else if (sessionKey.length() == 0) {
			} else {
				// A missing coinId extra becomes -1, which fails the positive check below.
				purchaseData.setCoinId(paramsFromJs.getIntExtra("coinId", -1));
				if (purchaseData.getAppId() == "") {
					BillingLog.logVerboseIfVerbose("getAppId is null");
					purchaseData.setAppId(paramsFromJs.getStringExtra("appId"));
				}
				// The literal text "null" passes the non-empty check; the social flow sends the
				// session key instead.
				purchaseData.setAccessToken("null");

				purchaseData.setSessionKey(sessionKey);
				purchaseData.setSocialGame(true);

				// Coin id, session key and the social flag stay updated even when this returns
				// false.
				if (purchaseData.getCoinId() <= 0) {
					BillingLog.logVerboseIfVerbose("invalid coinId");
				} else {
					BillingLog.logVerboseIfDebug("extractData() social " + purchaseData.toString());
					rv = true;
					initialized = true;
				}
			}
			return rv;
		}

	 /**
	  * Listenerの取得
	  * @return DialogListener
	  */
	public DialogListener getListener() {
		return listener;
	}
	/**
	 * purchaseData の取得
	 * @return PurchaseData
	 */
	public PurchaseData getPurchaseData() {
		return purchaseData;
	}
}
