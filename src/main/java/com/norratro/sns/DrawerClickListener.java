/*
 * Toggles an ExtSlidingDrawer when a click arrives, reading the drawer's own fields: nothing
 * happens while mLocked is set, and mAnimateOnClick chooses the animated toggle over the immediate
 * one.
 */
package com.norratro.sns;

import android.view.View;

/**
 * スライディングドロワーの開閉を制御するリスナークラスです。
 */
class DrawerClickListener implements View.OnClickListener {

    final ExtSlidingDrawer drawer;

    /**
     * @param slidingDrawer 操作対象のスライディングドロワーです。
     */
    DrawerClickListener(ExtSlidingDrawer slidingDrawer) {
        drawer = slidingDrawer;
    }

    @Override
    public void onClick(View v) {
        if (drawer.mLocked) {
            return;
        }
        if (drawer.mAnimateOnClick) {
            drawer.animateToggle();
        } else {
            drawer.toggle();
        }
    }
}
