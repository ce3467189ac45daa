/*
 * A game web view whose back key steps back through web history and, once no history is left, may
 * close the game through the listener.
 */
package com.norratro.game.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.norratro.GgeeGameWebView;
import com.norratro.GgeeListener;
import com.norratro.game.GameSettings;

public class GameWebView extends GgeeGameWebView {

	private boolean mBackKeyTracking;
	private GgeeListener mListener;

	@Override
	public void init(GgeeListener listener, Intent intent) {
		super.init(listener, intent);

		// Kept for the back-key path; it stays null until init runs, which disables the close
		// branch.
		mListener = listener;

		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

	}

	public GameWebView(Context context) {
		super(context);
	}

	public GameWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOption(Activity activity) {
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isPress = true;
		
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:

			// Only a first, non-repeated press arms tracking, so an up event with no matching down
			// is passed to the superclass instead.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				mBackKeyTracking = true;
			}
			if (event.getAction() == KeyEvent.ACTION_UP && mBackKeyTracking) {
				mBackKeyTracking = false;

				// The event is consumed here: isPress stays true, and an up with no history and
				// top-finish off does nothing at all.
				if (canGoBack()) {
					goBack();
				}
				else if (GameSettings.getInstance().isGameTopFinish() && mListener != null) {
					mListener.onClose();
				}
				break;
			}
			// other back key events fall through to the default handling

		default:
			isPress = super.dispatchKeyEvent(event);
			break;
		}

		return isPress;
	}

	public void setInitLoadUrl(String url) {
		setFirstLoadUrl(url);
	}

}
