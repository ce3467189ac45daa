package com.norratro.purchase;

/**
 * The definition of paying result from purchase begin.
 */
public enum PurchaseResult {

    /**
     * Payment result value, success.
     */
    RESULT_OK,

    /**
     * Payment result value, cancel.
     */
    RESULT_CANCELED,

    /**
     * Payment result value, unknown.
     */
    UNKNOWN

}
