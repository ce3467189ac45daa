/*
 * Keeps all AmazonTicketStore behaviour and only replaces the service id with 12.
 */
package com.norratro.appstore;

/*
 * Amazon用Extend
 */
public class ExtendedAmazonStore extends AmazonTicketStore {

    public int getServiceId() {
        return 12;
    }
}
