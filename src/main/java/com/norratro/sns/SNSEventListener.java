package com.norratro.sns;

/**
 * Taps on SNSView's ticket bar and footer, handed to the screen that hosts it.
 */
public interface SNSEventListener {
    /**
     * Taps on the ticket bar; the host decides what starting or updating a ticket shows.
     */
    public void onTicketStart();
    public void onTicketUpdate();
    /** A footer or footer-menu page to show, or the page kept for the end of a slide. */
    public void onLoadUrl(String url);
}
