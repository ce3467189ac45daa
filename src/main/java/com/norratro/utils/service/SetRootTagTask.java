/*
 * Runnable that hands one tracker its new root tag, so AnalyticsHub can update all trackers in
 * parallel threads.
 */
package com.norratro.utils.service;

class SetRootTagTask implements Runnable {
    private TrackerApi tracker = null;
    private String rootTag = null;

    public SetRootTagTask(TrackerApi t, String token)
    {
        this.tracker = t;
        this.rootTag = token;
    }

    public void run()
    {
        this.tracker.setRootTag(rootTag);
    }
}
