/*
 * Turns vertical flings on a view into drawer messages for a GameMenuPanel. onTouch passes every
 * event to a GestureDetector, and its onFling posts code 327682 for a downward fling or 327683
 * otherwise to the panel's handler. GameMenuPanel.handleMessage maps those codes to opening and
 * closing the drawer. The panel's handler is assigned in createWebView, so the listener must be
 * attached after that.
 */
package com.norratro.sns;

import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * メニューのスワイプ処理のリスナークラス
 */
class DrawerGestureListener implements View.OnTouchListener {

  final GestureDetector gestureDetector;

  final GameMenuPanel menu;

  DrawerGestureListener(final GameMenuPanel menu) {
	this.menu= menu;

    // The detector uses the panel's context, and only onFling does any work; the other callbacks
    // are no-ops.
    gestureDetector = new GestureDetector(menu.getContext(), new GestureDetector.OnGestureListener() {

      @Override
      public boolean onDown(MotionEvent e) {
        return false;
      }

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Zero velocity also takes the close branch: velocityY = 1200 opens, while -800 or 0
        // closes.
        if(velocityY > 0) {
        	// 下方向のフリックでドロワーを開く
        	Message msg = menu.handler.obtainMessage(327682);
            menu.handler.sendMessage(msg);
        } else {
        	// 上方向のフリックでドロワーを閉じる
        	Message msg = menu.handler.obtainMessage(327683);
            menu.handler.sendMessage(msg);
        }
        return false;
      }

      @Override
      public void onLongPress(MotionEvent e) {
      }

      @Override
      public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
          float distanceY) {
        return false;
      }

      @Override
      public void onShowPress(MotionEvent e) {
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        return false;
      }

    });
  }

  @Override
  public boolean onTouch(final View view, final MotionEvent event) {
    // Returning true consumes every event, including ACTION_DOWN, so the detector keeps getting
    // the rest of the gesture even though onDown returns false.
    gestureDetector.onTouchEvent(event);
    return true;
  }

}
