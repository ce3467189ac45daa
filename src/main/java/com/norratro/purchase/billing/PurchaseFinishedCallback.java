package com.norratro.purchase.billing;

/**
 * 購入フロー完了通知. purchase is null unless the purchase succeeded.
 */
interface PurchaseFinishedCallback {
	/**
	 * Called either from launchPurchaseFlow on an early failure or from handleActivityResult.
	 */
	void onPurchaseFinished(OperationResult result, PurchaseInfo purchase);
}
