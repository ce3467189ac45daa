/*
 * Runs on the UI thread to show the flow's view with the flow's callback.
 */
package com.norratro.ticket.facebook;

class ShowRunnable implements Runnable{
    final ConfirmFlow owner;
    ShowRunnable(ConfirmFlow owner) {
        super();
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.view.show(owner.callback);
    }
}
