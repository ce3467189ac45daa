/*
 * Receives billing listener events and routes them to InAppBillingV3Activity. onNotify, onComplete
 * and onDialogRequested post their work to the activity's handler. onResultError and onCancel call
 * straight into the activity on whichever thread invokes them. An OK check dispatches the purchase
 * from the activity's intent, closes any open dialog and runs the purchase; completion returns the
 * coin balance and payment ID, while the other events finish the activity or show a dialog chosen
 * from a DialogId.
 */
package com.norratro.purchase;

import android.content.Intent;

import com.norratro.purchase.billing.DialogId;
import com.norratro.purchase.billing.PurchaseListener;
import com.norratro.purchase.billing.ResultCode;
import com.norratro.utils.android.Logger;

/**
 * InAppBillingからの結果通知に対するコールバッククラス
 *
 */
class InAppBillingCallback implements PurchaseListener {
	/**
	 * InAppBillingV3アクティビティインスタンス
	 */
	final InAppBillingV3Activity activity;
	
	/**
	 * コンストラクタ
	 * @param activity InAppBillingV3アクティビティインスタンス
	 */
    InAppBillingCallback(InAppBillingV3Activity activity) {
        this.activity = activity;
    }

    /**
     * Billingチェック結果の通知を受け取る
     */
    @Override
    public void onResultError(ResultCode resultCode) {
        Logger.logVerbose("OnFinishCheckBillingSupport:" + resultCode.toString());
        // 結果がOKであれば購入シーケンス続行
        if(resultCode == ResultCode.RESULT_OK) {
        	try {
	        	// Three cases lead to the same EXTRA_INVALD error code and dialog 1006:
	        	// dispatchPurchase returning false, a NullPointerException, or an
	        	// IllegalArgumentException. A non-OK check shows dialog 1006 without setting any
	        	// error code.
	        	if(!activity.dispatchPurchase(activity.getIntent(), activity.isSocial)) {
	                // エラーコードを設定
	                ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
	                // 不正データエラーを表示
	                activity.showDialogById(1006);
	                return;
	            }
	
	            // 表示中のダイアログを閉じる
	            if(null != activity.dialog) {
                    // The open dialog is cancelled and dismissed, and currentDialogId is reset to
                    // -1, before runPurchase starts.
                    activity.dialog.cancel();
                    activity.dialog.dismiss();
	                activity.currentDialogId = -1;
	            }
	
	            // 購入処理を開始する
	            activity.runPurchase();
        	} catch (NullPointerException npe) {
            	ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
                activity.showDialogById(1006);
            } catch (IllegalArgumentException iae) {
            	ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.EXTRA_INVALD));
                activity.showDialogById(1006);
            }
        }
        else {
        	activity.showDialogById(1006);
        }
    }

    /**
     * 購入完了の通知を受け取る
     */
    @Override
    public void onNotify(String coinBalance, String paymentId) {
        Logger.logVerbose("onFinishPurchase");
        // Copies the arguments to final locals so the posted Runnable can capture them.
        final String mCoinBalance = coinBalance;
        final String mPaymentId = paymentId;
        activity.handler.post(new Runnable() {
            public void run() {
                // 結果データをセットする
                Intent data = new Intent();
                data.putExtra("coinBalance", mCoinBalance);

                // Only the coin balance goes into the result intent; the payment ID is passed to
                // finishWithPaymentId separately, after the response timer is stopped.
                activity.stopResponseTimer();
                activity.finishWithPaymentId(data, mPaymentId);
            }
        });
    }

    /**
     * 購入キャンセルの通知を受け取る
     */
    @Override
    public void onComplete() {
        Logger.logVerbose("OnCancelPurchase");
        activity.handler.post(new Runnable() {
            public void run() {
                // Finishes with result code 0 on the handler's thread.
                activity.finishWithResult(0);
            }
        });
    }

    /**
     * 進捗表示終了の要求を受け取る
     */
    @Override
    public void onCancel() {
    	// Runs directly on the calling thread, not through the handler.
    	activity.hideProgress();
    }

    /**
     * エラーダイアログ表示の要求を受け取る
     */
    @Override
    public void onDialogRequested(DialogId dialogId) {
    	activity.handler.post(new Runnable() {
            public void run() {
                // 要求されたエラーに応じてダイアログ表示
                switch(dialogId) {
            	case DIALOG_ID_CONNECTION_ERROR:
                    activity.showDialogById(1001);
                    break;
                case DIALOG_ID_COMMNICATION_ERROR:
                	activity.showDialogById(1000);
                    break;
                case DIALOG_ID_OTHER_ERROR:
                    activity.showDialogById(1006);
                    break;
                case DIALOG_ID_OTHER_ERROR_ALL_FINISH:
                    activity.showDialogById(1206);
                    break;
                default:
                	break;
                }
            }});
    }

}
