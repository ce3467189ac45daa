package com.norratro.ticket;

/**
 * Receives the result code of a URL load.
 */
public interface LoadUrlListener
{
    /**
     * URLのロード結果を伝える。
     *
     * @param result ロード結果
     */
    void onLoadResult(int result);
}
