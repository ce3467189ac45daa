package com.norratro.game.web;

/**
 * Receives the text of web console messages.
 */
public interface ConsoleListener {
    
    /**
     * コンソールメッセージ受信時
     * @param msg メッセージ
     */
    public void onMessage(String msg);
}
