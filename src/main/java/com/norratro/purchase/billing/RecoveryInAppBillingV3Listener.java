/*
 * Serves as the listener for the instance startRecovery builds. When setup succeeds, it runs both
 * recovery passes on a new thread, then requests a balance recovery if a coin charge succeeded and
 * the last purchase was not social. Afterwards it always cancels the recovery notification and
 * finishes the instance. A failed setup finishes the instance at once, and the other callbacks
 * only log.
 */
package com.norratro.purchase.billing;

import com.norratro.purchase.CoinChargeNotifier;

/**
 *
 * Listener class in case of charge recovery
 *
 */
class RecoveryInAppBillingV3Listener implements PurchaseListener {

	/**
	 * startRecovery passes the same instance as both owner and inAppBillingV3.
	 */
	final InAppBillingV3 owner;

	public RecoveryInAppBillingV3Listener(InAppBillingV3 owner, InAppBillingV3 inappbillingv3) {
		this.owner = owner;
		BillingLog.logVerboseWithArgs("RecoveryInAppBillingV3Listener:constructor", inappbillingv3);
		inAppBillingV3 = inappbillingv3;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete() {
		BillingLog.logVerboseIfVerbose("OnCancelPurchase");
	}


	@Override
	public void onDialogRequested(DialogId id) {
		BillingLog.logVerboseWithArgs("showDialogWithError", id);
	}

	@Override
	public void onResultError(ResultCode error) {
		BillingLog.logVerboseWithArgs("OnFinishCheckBillingSupport", error);

		// check result
		if (error.isOk()) {
			BillingLog.logVerboseIfVerbose("success");
		} else {
			// 結果がokでない場合は終了処理を行う
			BillingLog.logVerboseIfVerbose("OnFinishCheckBillingSupport: "
					+ error.toString());
			// If setup failed, the instance is shut down at once and no recovery runs.
			try {
				inAppBillingV3.finish();
			} catch (IllegalStateException e) {
				BillingLog.logVerboseIfVerbose("IllegalStateException");
			}
			return;
		}

		owner.mGgeePurchase.setSessionKey(CoinChargeNotifier
				.getGameDirectory(owner.mContext));
		BillingLog.logVerboseIfVerbose("OnFinishCheckBillingSupport: OK");

		new Thread(new Runnable() {
			@Override
			public void run() {
				BillingLog.logVerboseIfVerbose("thread run");
				try {
					// Stored entries are replayed first, then purchases still held by the billing
					// service.
					inAppBillingV3.recoveryGGEEWebApi();
					inAppBillingV3.recoveryGetPurchase();

					// The social flag checked here is the one left in mGgeePurchase by the last
					// purchase processed.
					if (!inAppBillingV3.mGgeePurchase.isSocialGame()) {
						if (inAppBillingV3.isUpdateRecovery) {
							PurchaseFlow.recoverBalance(inAppBillingV3,
									inAppBillingV3.mRecoveryListener);
						}
					}
				} catch (RuntimeException e) {

					// A RuntimeException stops the remaining steps, but the finally block still
					// cancels the notification and finishes the instance.
					BillingLog.logVerboseIfVerbose("RuntimeException");
					return;
				} finally {
					BillingLog.logVerboseIfVerbose("cancel Notification");
					CoinChargeNotifier.cancelNotification(inAppBillingV3.mContext, InAppBillingV3.startTime);
					inAppBillingV3.finish();
				}
			}
		}).start();
	}

	@Override
	public void onNotify(String balance, String paymentId) {
		BillingLog.logVerboseWithArgs("onFinishPurchase", balance, paymentId );
	}

	/**
	 * Object related to recovery
	 */
	InAppBillingV3 inAppBillingV3;
}
