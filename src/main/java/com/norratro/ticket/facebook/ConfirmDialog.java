/*
 * Shows a yes/cancel alert built from string resources and reports the choice to the given
 * callback through the two click listeners. Only the positive listener sets confirmed, so
 * isConfirmed stays false after a cancel.
 */
package com.norratro.ticket.facebook;

import android.app.Activity;
import android.app.AlertDialog;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.utils.android.DialogUtil;

public class ConfirmDialog implements
        ConfirmView {

    private Activity activity;
    private AlertDialog dialog;

    ConfirmCallback listener;
    /**
     * Set true only by PositiveClickListener, before it calls onResult, so a caller released by
     * that callback reads the final value.
     */
    boolean confirmed = false;

    /**
     * コンストラクタ
     *
     * @param activity the activity
     */
    ConfirmDialog(Activity activity) {

        this.activity = activity;
    }

    @Override
    public void show(ConfirmCallback listener) {

        this.listener = listener;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_check_activity_dialog_title")));
        builder.setMessage(activity.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_check_activity_dialog_msg")));
        DialogUtil.disableSearchKey(builder);
        // With cancel disabled, the dialog closes only through one of the two buttons, and each
        // button reports to the callback.
        builder.setCancelable(false);
        builder.setPositiveButton(
                activity.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_Main_Yes")),
                new PositiveClickListener(this));

        builder.setNegativeButton(
                activity.getString(ApplicationContextHolder.getInstance().getResourceId("string", "ggee_cancel")),
                new NegativeClickListener(this));

        dialog = builder.create();
        dialog.show();
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
