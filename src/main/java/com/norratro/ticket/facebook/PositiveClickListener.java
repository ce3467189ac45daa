/*
 * Marks the confirm dialog as confirmed, then reports true to its callback; the flag is set first
 * so the released waiter reads it.
 */
package com.norratro.ticket.facebook;

import android.content.DialogInterface;

class PositiveClickListener implements
        DialogInterface.OnClickListener {
    final ConfirmDialog owner;

    PositiveClickListener(ConfirmDialog owner) {
        super();
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        owner.confirmed = true;
        owner.listener.onResult(true);
    }
}
