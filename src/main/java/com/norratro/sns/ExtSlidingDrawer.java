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
	boolean mAnimateOnClick;

	public ExtSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAnimateOnClick = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "animateOnClick", true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getHandle().setOnClickListener(new DrawerClickListener(this));
	}

	@Override
	public void lock() {
		mLocked = true;
		super.lock();
	}

	@Override
	public void unlock() {
		mLocked = false;
		super.unlock();
	}

	/** SlidingDrawer moves itself frame by frame; a frame message only asks for a redraw. */
	void doAnimation() {
		invalidate();
	}
}
