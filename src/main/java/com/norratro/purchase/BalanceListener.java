package com.norratro.purchase;

/**
 * Receives the coin balance from background purchase recovery, but only while it is set on
 * BalanceManager.
 */
public interface BalanceListener {
    /**
     * Receives the coin balance forwarded from the purchase recovery.
     *
     * @param balance the coin balance
     */
    public void onBalanceChanged(String balance);
}
