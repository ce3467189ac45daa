/*
 * Reports a cancel on the confirm dialog by passing false to its callback, leaving confirmed
 * unchanged.
 */
package com.norratro.ticket.facebook;

import android.content.DialogInterface;

class NegativeClickListener implements
        DialogInterface.OnClickListener {
    final ConfirmDialog owner;
    NegativeClickListener(ConfirmDialog owner) {
        super();
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        owner.listener.onResult(false);
    }
}
