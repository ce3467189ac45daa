/*
 * Shows a ConfirmView on the UI thread and makes the calling thread wait on a ConditionFlag, which
 * the view's callback, a ConfirmCallbackImpl bound to this flow, signals through setOpen.
 */
package com.norratro.ticket.facebook;

import android.app.Activity;

import com.norratro.utils.android.ConditionFlag;

/**
 * UIポップアップの表示と待ち合わせ用内部ヘルパクラス</br>
 *
 */
public class ConfirmFlow {

    /** コールバック */
    ConfirmCallback callback;
    ConfirmView view;
    ConditionFlag waiter = null;
    private Activity activity;

    /**
     * コンストラクタ
     *
     * @param activity the activity
     * @param view 表示するポップアップ
     */
    ConfirmFlow(Activity activity, ConfirmView view) {
        super();
        this.callback = new ConfirmCallbackImpl(this);
        this.activity = activity;
        this.view = view;
    }

    /**
     * The waiter is created only after the show is posted, so the callback may find it null and
     * relies on its 500 ms retry.
     */
    void showAndWait() {
        activity.runOnUiThread(new ShowRunnable(this));
        // フローステイト用
        waiter = new ConditionFlag();
        waiter.waitForOpen();
    }
}
