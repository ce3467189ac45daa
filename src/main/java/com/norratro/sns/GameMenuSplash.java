/*
 * Shows a splash layer in which two logo images animate in, sometimes followed by a line of text,
 * and then animates the layer away and hands focus to a title view. start() decides consent mode,
 * loads the animations, starts both logos at once and, in consent mode, schedules the text 1400 ms
 * later. The end of the second logo's animation reaches onAnimationEnd, which either finishes at
 * once or enables touch-to-dismiss plus a delayed finish. All timed steps are messages on
 * mHandler. finishSplashAnimation acts only once per instance and schedules the fade-out and the
 * title restore 200 ms apart.
 */
package com.norratro.sns;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratro.config.ApplicationContextHolder;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.DeviceInfoStore;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;

import java.util.Locale;

public class GameMenuSplash extends RelativeLayout implements View.OnTouchListener, Animation.AnimationListener, noProguardInterface {
	/**
	 * Notified once, when the finish sequence begins and before the fade-out delay runs.
	 */
	private MenuCallback mGameMenuSplashFinishListener = null;
	/**
	 * Milliseconds. Used as the fade-out delay for handler-driven finishes, as the forced delay in
	 * direct-game mode, and as the base of the 1600 ms consent wait.
	 */
	private static final int DEFAULT_FINISH_ANIMATION_WAIT_TIME = 1500;
	/**
	 * Latch that makes finishSplashAnimation run its body only on the first call.
	 */
	private boolean mStartFinishAnimation = false;
	private boolean mDirectGame = false;
	private View mTitle;

	public GameMenuSplash(Context context) {
		super(context);
		Logger.logDebug("TicketGameMenuSplash init 1");
	}

	public GameMenuSplash(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Logger.logDebug("TicketGameMenuSplash init 3");
	}

	public GameMenuSplash(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.logDebug("TicketGameMenuSplash init 2");
	}

	/**
	 * The delay sets when the fade-out and title restore happen. A touch passes 1, so goneLayout
	 * runs after 1 ms and goneLayoutPostProcess after 201 ms. The handler path passes 1500, giving
	 * 1500 and 1700 ms. In direct-game mode both paths use 1500 and 1700.
	 */
	final void finishSplashAnimation(int finishWaitTime) {
		Logger.logDebug("finishSplashAnimation time:" + finishWaitTime);

		if (mStartFinishAnimation) {
			Logger.logDebug("finishSplashAnimation end");
			return;
		}
		// Set before the listener runs, so a finish triggered again from the listener or a later
		// message returns early.
		mStartFinishAnimation = true;
		requestFocus();
		if (mGameMenuSplashFinishListener != null) {
			mGameMenuSplashFinishListener.onEvent();
		}

		int time = finishWaitTime;
		// setDirectGame only has effect if it is called before this point.
		if (mDirectGame) {
			time = DEFAULT_FINISH_ANIMATION_WAIT_TIME;
		}

		Logger.logDebug("set gone layout");
		mHandler.sendEmptyMessageDelayed(GONE_LAYOUT, time);
		// The restore is scheduled 200 ms after the fade-out, so the title hidden by goneLayout is
		// shown again afterwards and not before.
		mHandler.sendEmptyMessageDelayed(GONE_LAYOUT_STOP, time + 200);
	}

	/**
	 * Starts the exit animation on the whole layer and sets it GONE when that animation ends. It
	 * depends on makeAnimation having run through start(); otherwise the null animation throws and
	 * the error is only logged.
	 */
	final void goneLayout() {
		try {
			Logger.logDebug("goneLayout start");

			mAnimationLayoutGone.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					setVisibility(GONE);
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
			});

			Logger.logDebug("finish animation start");
			startAnimation(mAnimationLayoutGone);

			if (mTitle != null) {
				mTitle.setVisibility(INVISIBLE);
			}
		} catch (Exception e) {
			Logger.logErrorException("goneLayout error", e);
		}
	}

	/**
	 * Runs 200 ms after goneLayout to show the title again and move focus to it once the splash no
	 * longer holds focus.
	 */
	final void goneLayoutPostProcess() {
		try {
			if (mTitle != null) {
				mTitle.setVisibility(VISIBLE);
				mTitle.requestFocus();
			}
		} catch (Exception e) {
			Logger.logErrorException("goneLayoutPostProcess error", e);
		}
	}

	/**
	 * Returns true only when the service id is 1, 6, 11 or 12, the locale's first two characters
	 * are "ja", and the manifest metadata has no non-empty "content_type" string. For example,
	 * service 6 with locale ja_JP and no metadata gives true, the same with content_type "x" gives
	 * false, and en_US gives false. Any exception, such as a locale string shorter than two
	 * characters, leaves the result false.
	 */
	private boolean isConsent() {
		boolean ret = false;
		if ((ServiceRegistry.getInstance().getServiceId() == 1) || (ServiceRegistry.getInstance().getServiceId() == 6)
				|| (ServiceRegistry.getInstance().getServiceId() == 11) || (ServiceRegistry.getInstance().getServiceId() == 12)) {
			try {
				String currentLanguage = getContext().getResources().getConfiguration().locale.toString().substring(0, 2);

				if (Locale.JAPANESE.getLanguage().equals(currentLanguage)) {
					String packageName = getContext().getPackageName();
					ApplicationInfo applicationInfo = getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
					if ((applicationInfo.metaData != null) && (applicationInfo.metaData.getString("content_type") != null) && (applicationInfo.metaData.getString("content_type").length() != 0)) {
						ret = false;
					}
					else {
						ret = true;
					}
				}
			} catch (Exception e) {
				Logger.logErrorException("isConsent error", e);
			}
		}
		return ret;

	}

	private static final int GONE_LAYOUT = 102;
	private static final int GONE_LAYOUT_STOP = 103;
	/**
	 * Fixed by start(); selects the path taken in onAnimationEnd and whether the text line is
	 * shown.
	 */
	private boolean mConsent;

	/**
	 * The same splash resource is loaded twice so that the listener attached to the second logo's
	 * instance does not fire for the first logo.
	 */
	private void makeAnimation() {
		mAnimationVisible = AnimationUtils.loadAnimation(getContext(), ApplicationContextHolder.getInstance().getResourceId("anim", "ggee_splash"));
		mAnimationVibisleEndListener = AnimationUtils.loadAnimation(getContext(), ApplicationContextHolder.getInstance().getResourceId("anim", "ggee_splash"));
		mAnimationLayoutGone = AnimationUtils.loadAnimation(getContext(), ApplicationContextHolder.getInstance().getResourceId("anim", "ggee_endsplash"));
	}

	final void visibleAnimation1() {
		ImageView v = (ImageView)findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_game_menu_image_splash_logo1"));
		v.setVisibility(VISIBLE);
		v.startAnimation(mAnimationVisible);

	}

	final void visibleAnimation2() {
		ImageView v = (ImageView)findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_game_menu_image_splash_logo2"));
		v.setVisibility(VISIBLE);
		// Only this animation reports to the view's own listener, so onAnimationEnd runs once per
		// start, when the second logo finishes.
		mAnimationVibisleEndListener.setAnimationListener(this);
		v.startAnimation(mAnimationVibisleEndListener);
	}

	final void visibleAnimation3() {
		final TextView v = (TextView)findViewById(ApplicationContextHolder.getInstance().getResourceId("id", "ggee_game_menu_text_splash1"));
		v.setVisibility(VISIBLE);

		// On SDK levels 11 to 13 the text is made visible without animating it.
		if (!((Build.VERSION.SDK_INT == 11) || (Build.VERSION.SDK_INT == 12) || (Build.VERSION.SDK_INT == 13))) {
			Animation anim = AnimationUtils.loadAnimation(getContext(), ApplicationContextHolder.getInstance().getResourceId("anim", "ggee_splash"));
			v.startAnimation(anim);
		}
	}

	private static final int VISIBLE_VIEW_LOGO1 = 0;
	private static final int VISIBLE_VIEW_LOGO2 = 1;
	private static final int VISIBLE_VIEW_LOGO3 = 2;

	private static final int FINISH_SPLASH_ANIMATION = 100;
	/**
	 * A Handler built without a Looper is bound to the thread that creates the view, so every
	 * scheduled step runs there in order of its delay.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GONE_LAYOUT:
				goneLayout();
				break;
			case GONE_LAYOUT_STOP:
				goneLayoutPostProcess();
				break;
			case VISIBLE_VIEW_LOGO1:
				visibleAnimation1();
				break;
			case VISIBLE_VIEW_LOGO2:
				visibleAnimation2();
				break;
			case VISIBLE_VIEW_LOGO3:
				visibleAnimation3();
				break;
			case FINISH_SPLASH_ANIMATION:
				finishSplashAnimation(DEFAULT_FINISH_ANIMATION_WAIT_TIME);
			}
		}
	};

	Animation mAnimationVibisleEndListener;
	Animation mAnimationVisible;

	Animation mAnimationLayoutGone;

	/**
	 * Without consent, the finish is posted at once and the fade-out follows 1500 ms later. With
	 * consent, touches are enabled and the finish is posted after 1600 ms, so the user can read
	 * the text. A touch before then finishes sooner, and the late message is ignored by the latch.
	 */
	public void onAnimationEnd(Animation animation) {
		Logger.logDebug("onAnimationEnd");
		if (!mConsent) {
			mHandler.sendEmptyMessage(FINISH_SPLASH_ANIMATION);
		}
		else {
			requestFocus();
			setOnTouchListener(this);
			int waitTime = DEFAULT_FINISH_ANIMATION_WAIT_TIME + 100;
			Logger.logDebug("waitTime:" + waitTime);
			mHandler.sendEmptyMessageDelayed(FINISH_SPLASH_ANIMATION, waitTime);
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Only ACTION_DOWN ends the splash, with a 1 ms delay. Returning false lets onTouchEvent still
	 * receive the event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			finishSplashAnimation(0x1);
		}
		return false;
	}

	/**
	 * Consumes every touch, so touches do not fall through to views under the splash while it is
	 * shown.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void set(View title) {
		mTitle = title;
	}

	public void setDirectGame() {
		Logger.logDebug("setDirectGame");
		mDirectGame = true;
	}

	public void setFinishListener(MenuCallback callback) {
		mGameMenuSplashFinishListener = callback;
	}

	/**
	 * The order matters: mConsent must be known before scheduling the text, and the animations
	 * must be loaded before the logo methods use them.
	 */
	public void start() {
		mConsent = isConsent();
		makeAnimation();
		visibleAnimation1();
		visibleAnimation2();
		if (mConsent) {
			mHandler.sendEmptyMessageDelayed(VISIBLE_VIEW_LOGO3, 1400);
		}
		try {
			// On JELLY_BEAN and later, when the stored "gl_renderer" value is empty, a 1-by-1
			// pixel GameGlSurfaceView is added to the layer. Failures here are logged and do not
			// stop the splash.
			if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) && (DeviceInfoStore.getValue(getContext(), "gl_renderer").length() == 0)) {
				GameGlSurfaceView surfaceView = new GameGlSurfaceView(getContext());
				android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1,1);
				addView(surfaceView, layoutParams);
			}
		} catch (Exception e) {
			Logger.logErrorException("Device info error", e);
		}
}
}
