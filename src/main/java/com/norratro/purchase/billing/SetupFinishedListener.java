/*
 * Receives the setup outcome: isBillingSupported's answer or a bind failure.
 */
package com.norratro.purchase.billing;

/**
 * 課金サービスのセットアップ完了通知.
 */
interface SetupFinishedListener {
	void onSetupFinished(OperationResult result);
}
