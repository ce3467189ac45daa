/*
 * Callback run on a background thread once footer resources load.
 */
package com.norratro.sns;

public interface FooterListener {
    /**
     * フッターの準備ができたかを通知するインターフェース
     */
    public abstract void onFooterReady();
};
