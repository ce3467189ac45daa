/*
 * Runnable that stops one tracker's session on its own thread for AnalyticsHub.
 */
package com.norratro.utils.service;

class StopSessionTask implements Runnable {
    private TrackerApi tracker = null;

    public StopSessionTask(TrackerApi t) {
        this.tracker = t;
    }

    public void run() {
        this.tracker.stopSession();
    }
}
