/*
 * Supplies one shared BalanceListener that only logs each balance it receives, for use where no
 * real balance listener is present. The instance is created at class load and returned by
 * getInstance.
 */
package com.norratro.purchase.billing;

class NullRecoveryListener implements BalanceListener
{
	private static final NullRecoveryListener instance = new NullRecoveryListener();
	
	public static BalanceListener getInstance() {
		BillingLog.logVerboseIfVerbose("InAppBillingV3NullRecoveryListener IInAppBillingV3RecoveryListener");
		return instance;
	}

	private NullRecoveryListener() {
		BillingLog.logVerboseIfVerbose("InAppBillingV3NullRecoveryListener");
	}

	@Override
	public void onBalanceUpdated(String balance) {
		BillingLog.logVerboseWithArgs("InAppBillingV3NullRecoveryListener onUpdateCoinBalance", balance);
	}

	@Override
	public String toString() {
		return "InAppBillingV3NullRecoveryListener";
	}

}
