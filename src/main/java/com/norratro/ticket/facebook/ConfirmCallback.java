package com.norratro.ticket.facebook;

/**
 * Receives the popup's yes/no outcome.
 */
public abstract class ConfirmCallback {

    /**
     * 処理結果を通知する.<br>
     * 個別の処理結果は[flag]に含まれ,その意味はメソッドの呼び出し側で規定する.<br>
     * 結果は[true/false]で通知する.<br>
     *
     * @param flag 処理結果（成功時true）
     */
    abstract void onResult(boolean flag);
}
