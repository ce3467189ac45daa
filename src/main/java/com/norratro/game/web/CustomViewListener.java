/*
 * Callbacks for a chrome client entering and leaving full-screen custom-view display.
 */
package com.norratro.game.web;

import android.view.View;

public interface CustomViewListener {
    
    /**
     * 全画面表示要求時
     */
    public View onCustomViewShow(View customView);
    
    /**
     * 全画面表示終了時
     */
    public void onCustomViewHide(View contentView);
}
