package com.norratro.purchase.iab;

/**
 * In-app billing error codes.
 */
public class BillingError {

    /**
     * Tells whether a purchase error code belongs to the in-app billing category (0x7FC00000), the
     * one that flow.PurchaseErrors builds through ErrorCodes.getAmazonErrorBase.
     *
     * @param errorCode the error code
     * @return true for an in-app billing error
     */
    public static boolean isBillingError(int errorCode) {
        // The mask keeps the top 12 bits. For example, 0x7FC00012 matches, and 0x7FD00000 does
        // not.
        return (errorCode & 0xFFF00000) == 0x7FC00000;
    }
}
