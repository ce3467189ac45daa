/*
 * Turns the feed dialog's completion into FacebookTicket's result, setting -9 on an error or on an
 * empty result bundle, then signals the waiting postFeed call.
 */
package com.norratro.ticket.facebook;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.widget.WebDialog;

class FeedCompleteListener implements WebDialog.OnCompleteListener {
    final FeedRunnable owner;
    FeedCompleteListener(FeedRunnable owner) {
        super();
        this.owner = owner;
    }
    @Override
    public void onComplete(Bundle values, FacebookException error) {
        // コールバックまで待ち合わせをかましたうえで各形式ごとにエラーを振り分け
        try {
            // A null values bundle with no error throws here and is swallowed, leaving result
            // unchanged.
            if (error != null) {
                owner.owner.result = -9;
            } else if (values.keySet().size() == 0) {
                owner.owner.result = -9;
            }
        } catch (Exception ee) {
        }

        // フローステイト用
        owner.owner.waiter.setOpen(false);
    }
}
