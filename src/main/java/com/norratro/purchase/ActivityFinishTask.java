/*
 * Acts as a timeout on its own thread for the billing activity. It clears the activity's
 * timerStarted flag, then posts to the activity's handler, which finishes the billing helper if
 * one exists and shows dialog 1203.
 */
package com.norratro.purchase;

import com.norratro.utils.android.Logger;

/**
 * InAppBillingV3アクティビティの自律的終了処理。
 *
 */
class ActivityFinishTask extends Thread {

	/**
	 * InAppBillingV3アクティビティインスタンス
	 */
	final InAppBillingV3Activity activity;

	/**
	 * コンストラクタ
	 * @param activity InAppBillingV3アクティビティインスタンス
	 */
    ActivityFinishTask(InAppBillingV3Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.logVerbose("ActivityFinishTask: Time out.");
        // タイマー停止
        activity.timerStarted = false;
        // 本アクティビティ終了
        activity.handler.post(new Runnable() {
            public void run() {
                // Billingヘルパーの終了処理
            	if (activity.billingHelper != null) {
            		activity.billingHelper.finish();
            	}
                activity.showDialogById(1203);
            }});
    }
}
