package com.norratro.game.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.norratro.game.utils.GameLog;

/**
 * Plays movies and reports their status to a handler. <br/>
 * 
 */
public class WebMovieView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Status codes sent to the handler: 1 initialized, 2 prepared (obj is the BGM suspend flag), 3
	 * completion. MovieController switches on these values, so both sides must change together.
	 */
	private Handler _handler;
	/**
	 * Defaults match those of WebMovieData; initVideoSettings overwrites all three when given
	 * data.
	 */
	private boolean _touchCancelable = true;
	private boolean _loop = false;
	private boolean _bgmSuspend = true;

	/**
	 * Constructor with context.
	 * 
	 * @param context
	 *          {@link Context}
	 */
	public WebMovieView(Context context) {
		super(context);
		initListeners();
	}

	/**
	 * Constructor with context and attributeSet.</br>
	 * | use in XML Layout | ;
	 * 
	 * @param context
	 *          {@link Context}
	 * @param attrs
	 *          {@link AttributeSet}
	 */
	public WebMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	/**
	 * Constructor with context, attributeSet and defStyle.
	 * 
	 * @param context
	 *          {@link Context}
	 * @param attrs
	 *          {@link AttributeSet}
	 * @param defStyle
	 *          {@link int}
	 */
	public WebMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	/**
	 * Setup listeners.
	 */
	private void initListeners() {

		this.setOnCompletionListener(this);
		this.setOnErrorListener(this);
		this.setOnPreparedListener(this);
	}

	/**
	 * Send message to handler.</br>
	 * 
	 * @param what
	 *          {@link int}
	 */
	private void sendStatus(int what) {
		// With no handler set, status messages are dropped and nothing advances the movie queue.
		if (_handler != null) {
			_handler.sendEmptyMessage(what);
		}
	}

	/**
	 * Send message to handler with bool.</br>
	 * 
	 * @param what
	 *          {@link int}
	 * @param param
	 *          {@link boolean}
	 */
	private void sendStatusWithFlag(int what, boolean param) {
		if (_handler != null) {
			// The boolean is boxed into msg.obj; the receiver unboxes it as Boolean.
			Message msg = _handler.obtainMessage(what, param);
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Force stop movie.
	 */
	private void forceStop() {
		GameLog.logInfo("+++++++++++++++ forceStop");
		// Completion is reported even when nothing was playing, so the queue still advances after
		// an error or a cancel before start.
		if (this.isPlaying()) {
			this.stopPlayback();
		}
		// 3: movie completion
		sendStatus(3);
	}

	/**
	 * Set 'Handler' to receive message.</br>
	 * 
	 * @param handler
	 *          {@link Handler}
	 */
	public void setHandler(Handler handler) {
		_handler = handler;
	}

	/**
	 * Init settings and set the video source.
	 */
	public void initVideoSettings(WebMovieData data) {
		GameLog.logInfo("+++++++++++++++ initVideoSettings(WebMovieData)");
		if (data != null) {
			_touchCancelable = data.isCancelable();
			_loop = data.isRepeatable();
			_bgmSuspend = data.isGameBgmSuspendable();

			Uri uri = data.getUri();

			// A null or empty Uri leaves the view untouched and reports completion at once, so the
			// queue moves on to the next movie.
			if (uri != null && uri != Uri.EMPTY) {
				this.setVideoURI(uri);
				// 1: movie initialized
				sendStatus(1);
			} else {
				sendStatus(3);
			}
		}
	}

	// ----- Implement OnCompletionListener -----

	/** {@inheritDoc} */
	@Override
	public void onCompletion(MediaPlayer mp) {
		GameLog.logInfo("+++++++++++++++ onCompletion");
		// 3: movie completion
		sendStatus(3);
	}

	// ----- Implement OnErrorListener -----

	/** {@inheritDoc} */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		GameLog.logInfo("+++++++++++++++ onError(" + what + ", " + extra + ")");
		forceStop();
		// Handled here: forceStop already reported 3, so VideoView must not run its completion
		// listener as well.
		return true;
	}

	// ----- Implement OnPreparedListener -----

	/** {@inheritDoc} */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		GameLog.logInfo("+++++++++++++++ onPrepared");
		// 2: movie prepared
		sendStatusWithFlag(2, _bgmSuspend);

		if (_loop) {
			// Looping keeps playback from completing, so a looping movie ends only by back key or
			// touch.
			mediaPlayer.setLooping(true);
		}
		
		// Movie audio follows the global BGM mute setting, read once at prepare time.
		if(BgmManager.getInstance().isMuted()){
			mediaPlayer.setVolume(0f, 0f);
		}

		mediaPlayer.start();
	}

	// ----- Override VideoView -----

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		GameLog.logInfo("+++++++++++++++ onKeyDown");
		boolean consumed = false;
		switch (keyCode) {
		// Back always ends the movie, whether or not touch cancel is enabled.
		case KeyEvent.KEYCODE_BACK:
			forceStop();
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		GameLog.logInfo("+++++++++++++++ onTouchEvent");
		boolean consumed = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// if touch cancelable == true, force stop.
			if (_touchCancelable) {
				this.forceStop();
			}
			// ACTION_DOWN is consumed even when not cancelable, so touches never reach VideoView's
			// own handling such as its media controls.
			consumed = true;
			break;
		default:
			consumed = super.onTouchEvent(event);
			break;
		}
		return consumed;
	}
}
