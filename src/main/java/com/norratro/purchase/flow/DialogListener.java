package com.norratro.purchase.flow;

/**
 * 課金のエラー用のダイアログを通知するリスナー
 */
public interface DialogListener
{
	/**
	 * 決済を開始する直前に呼ばれる
	 */
	void onCancel();

	/**
	 * 	エラーダイアログを通知
	 * @param dialogId エラーダイアログのID
	 */
	void onDialogError(DialogId dialogId);
}
