package com.norratro.purchase;

/**
 * Receives payment ids from background purchase recovery, but only while it is set on
 * BalanceManager.
 */
public interface BalanceListener {
    /**
     * Receives the payment id forwarded from the purchase recovery.
     *
     * @param paymentId the payment id
     */
    public void onPurchaseCompleted(String paymentId);
}
