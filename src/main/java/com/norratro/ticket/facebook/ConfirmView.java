package com.norratro.ticket.facebook;

/**
 * A popup that reports its outcome through a callback.
 */
public interface ConfirmView {

    /**
     * ポップアップ表示する.<br>
     * 表示結果は[callback]に伝達される.<br>
     *
     * @param callback コールバック（表示結果）
     */
    void show(ConfirmCallback callback);
}
