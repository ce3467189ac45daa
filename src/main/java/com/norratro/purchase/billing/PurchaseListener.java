package com.norratro.purchase.billing;

/**
 * 購入処理の各種リスナー。
 */
public interface PurchaseListener {

  /**
   * 購入完了時呼び出しメソッド.
   */
  void onComplete();
  /**
   * キャンセル発生時呼び出しメソッド.
   */
  void onCancel();


  /**
   * エラー通知呼び出しメソッド.
   * @param resultCode 購入処理エラーステータス
   */
  void onResultError(ResultCode resultCode);
  /**
   * 通知呼び出しメソッド.
   * @param title 例 エラーコード
   * @param message 例:3xxx
   */
  void onNotify(String title, String message);

  /**
   * ダイアログ表示呼び出しメソッド.
   * @param dialogId ダイアログID
   */
  void onDialogRequested (DialogId dialogId);

}
