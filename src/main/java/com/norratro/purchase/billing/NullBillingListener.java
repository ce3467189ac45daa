/*
 * Provides one shared PurchaseListener whose callbacks do nothing but write verbose log lines, so
 * callers always hold a non-null listener when no real one is attached. The instance is built when
 * the class loads, and getInstance hands it out. The private constructor keeps it the only one.
 */
package com.norratro.purchase.billing;

class NullBillingListener implements PurchaseListener
{
	private static NullBillingListener instance = new NullBillingListener();

	public static PurchaseListener getInstance() {
		BillingLog.logVerboseIfVerbose("InAppBillingV3NullListener getInstance");
		return instance;
	}

	private NullBillingListener() {
		BillingLog.logVerboseIfVerbose("InAppBillingV3NullListener");
	}

	@Override
	public void onComplete() {
		BillingLog.logVerboseIfVerbose("InAppBillingV3NullListener OnCancelPurchase");
	}

	@Override
	public void onDialogRequested(DialogId dialogId) {
		BillingLog.logVerboseWithArgs("InAppBillingV3NullListener InAppBillingV3DialogCode", dialogId);
	}

	@Override
	public void onResultError(ResultCode resultCode) {
		BillingLog.logVerboseWithArgs("InAppBillingV3NullListener OnFinishCheckBillingSupport", resultCode);
	}

	@Override
	public void onNotify(String first, String second) {
		BillingLog.logVerboseWithArgs("InAppBillingV3NullListener onFinishPurchase", first, second);
	}

	@Override
	public void onCancel() {
		BillingLog.logVerboseIfVerbose("InAppBillingV3NullListener stopProgress");
	}

	@Override
	public String toString() {
		return "InAppBillingV3NullListener";
	}

}
