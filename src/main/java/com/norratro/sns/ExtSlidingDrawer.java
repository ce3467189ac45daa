package com.norratro.sns;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The game menu's drawer (R.id.ggee_menu_main). Taps on the handle go through
 * DrawerClickListener, which reads mLocked and mAnimateOnClick.
 */
public class ExtSlidingDrawer extends SlidingDrawer {

	boolean mLocked;
	/**
	 * Taps animate by default.
	 */
	boolean mAnimateOnClick = true;

	public ExtSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must come after super.onFinishInflate, which sets the handle's own click listener; this
		// one replaces it.
		getHandle().setOnClickListener(new DrawerClickListener(this));
	}

	/** SlidingDrawer moves itself frame by frame; a frame message only asks for a redraw. */
	void doAnimation() {
		invalidate();
	}
}
