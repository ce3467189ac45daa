/*
 * Reuses every TicketLoaderStore behaviour and changes only the service id, to 6.
 */
package com.norratro.appstore;

public class PlainTicketStore extends TicketLoaderStore {

    @Override
    public int getServiceId() {
        return 6;
    }
}
