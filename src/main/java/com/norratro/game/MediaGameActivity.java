/*
 * Adds background music and an opening movie to GameActivity and ties both to the activity
 * lifecycle. setupButtons loads the BGM and mute settings, decides movieMode and wires a
 * MovieController to the video views. onCreate then installs a JS command interface that posts
 * movie requests to that controller, and starts play either directly or after a first-run volume
 * dialog. playGame either sends the opening movie or starts BGM. Both playOpeningMovie and the JS
 * interface use movieController, so setupButtons must have run before them.
 */
package com.norratro.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.norratro.game.media.BgmConfig;
import com.norratro.game.media.BgmManager;
import com.norratro.game.media.MovieController;
import com.norratro.game.media.MovieListener;
import com.norratro.game.media.WebMovieView;
import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.PreferenceUtil;
import com.norratro.game.utils.ResourceUtil;
import com.norratro.game.web.GameWebView;
import com.norratro.sns.JacketCommandTask;
import com.norratro.utils.SnsSource;
import com.norratro.utils.service.AnalyticsHub;

import org.json.JSONObject;

/**
 * ゲームの基底Activityクラスです。
 * Pause、Susume、Finishイベント発生時のBGM制御を行います。
 * ---------------------------------------------------------
 * Use this class as a superclass when using media.
 */
public class MediaGameActivity extends GameActivity {

	/**
	 * Set by onPause and cleared by whichever of onResume or onWindowFocusChanged resumes BGM
	 * first, so resume runs once per pause.
	 */
	private boolean paused = false;
	/**
	 * Overwritten in setupButtons from isMovieMode; playGame reads it to choose between the
	 * opening movie and BGM.
	 */
	private boolean movieMode = true;

	MovieListener movieListener = new MovieListener(){
		/**
		 * 動画再生が終わったタイミングに呼び出されます。
		 *
		 * @category <<media>>
		 */
		public void onMovieEnd(){
			//動画終了時はBGMが再生中でない場合だけ再生
			//フォーカスを戻しておく
			getWebView().requestFocus();
			// Starts BGM only when none is playing, as after an opening movie shown at launch,
			// where playGame started no BGM.
			if (!BgmManager.getInstance().isPlaying()) {
				playBackgroundMusic();
			}
			// Pairs with the pause in onMoviePrepared so BGM paused for the movie picks up again.
			BgmManager.getInstance().resume();
		}

		/**
		 * 動画再生の準備が整ったタイミングに呼び出されます。
		 *
		 * @category <<media>>
		 * @param 状態(準備完了状態)
		 */
		public void onMoviePrepared( boolean isPrepared ){
			//isPrepared=trueでメディアの準備が完了
			if (isPrepared) {
				BgmManager.getInstance().pause();
			}
		}
	};

	// ムービーコントローラ
	MovieController movieController;

	@Override
	protected void showSoundSettings() {
		// Row 0 is sound on and row 1 is sound off, so a muted state preselects row 1.
		boolean isvol = BgmManager.getInstance().isMuted();
		int defSel = isvol ? 1 : 0;

		final CharSequence[] items = { getString(ResourceUtil.getStringId(this, "sound_settings_volume_on")),
				getString(ResourceUtil.getStringId(this, "sound_settings_volume_off")) };

		new AlertDialog.Builder(this)
			.setTitle(getString(ResourceUtil.getStringId(this, "sub_menu_sound_settings")))
			.setSingleChoiceItems(items, defSel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// サウンド設定(ミュート設定)の結果を送信
					AnalyticsHub.trackEvent2("volume_settings_is_mute", (item == 0 ? "false" : "true"));

					// Compares the chosen row with the current state in the same encoding and
					// calls setMuted only on a change: row 1 while unmuted mutes, and row 0 while
					// muted unmutes.
					if (item != (BgmManager.getInstance().isMuted() ? 1 : 0)) {
						boolean isMute = true;
						if (item == 0) {
							isMute = false;
						}
						BgmManager.getInstance().setMuted(MediaGameActivity.this, isMute);
					}
					dialog.dismiss();
				}
			})
			.show();
	}

	/**
	 * オープニングムービーの設定ダイアログを表示します。
	 */
	@Override
	protected void showOpeningMovieSettings() {
		// Row 0 means the movie is on; the preselection follows the stored preference, not
		// movieMode.
		int defOpe = isOpeningMovieEnabled() ? 0 : 1;
		final CharSequence[] optref = {
			getString(ResourceUtil.getStringId(this, "opening_movie_settings_on")),
			getString(ResourceUtil.getStringId(this, "opening_movie_settings_off"))
		};
		new AlertDialog.Builder(this)
			.setTitle(getString(ResourceUtil.getStringId(this, "opening_movie_settings")))
			.setSingleChoiceItems(optref, defOpe, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// 現時点のオプション設定をキャプチャ
					AnalyticsHub.trackEvent2("opening_movie_settings", (item == 0 ? "true" : "false"));

					boolean optval = (item == 0) ? true : false;
					// Stores "1" or "0" under isOpening, which isOpeningMovieEnabled reads.
					// movieMode is only computed in setupButtons, so the choice takes effect the
					// next time that runs, not in the current session.
					PreferenceUtil.putPreference(getApplicationContext(),
						"isOpening",
						optval ? "1" : "0"
					);
					dialog.dismiss();
				}
			})
			.show();
	}

	@Override
	protected void setupButtons()
	{
		super.setupButtons();
		// Loads the BGM configuration and the saved mute state before movieMode is decided and
		// before anything can play.
		BgmConfig.loadBgmSettings(this);
		BgmManager.getInstance().loadMuteSetting(this);
		movieMode = isMovieMode();
		movieController = new MovieController();

		//ビューの登録
		int videoLayoutId = getResources().getIdentifier("videoLayout", "id", getPackageName());
		int videoViewId = getResources().getIdentifier("videoViewOp", "id", getPackageName());

		movieController.setup(this,
							  (RelativeLayout)findViewById(videoLayoutId),
							  (WebMovieView)findViewById(videoViewId),
							  movieListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			GameLog.logInfo("onCreate MediaGameActivity");
			// 初期化処理
			setMovieCommandInterface();

			// 音量ダイアログを表示するかの判定
			if ( isDrawVolumeDialog() ) {
				drawVolumeDialog();
			}
			else {
				playGame();
			}
		}
		catch (Exception e) {
			GameLog.logError("onCreate error", e);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		BgmManager.getInstance().destroy();
	}
	@Override
	public void onPause() {
        super.onPause();
		// Pauses rather than stops, so that onResume or onWindowFocusChanged can continue the
		// track.
		BgmManager.getInstance().pause();
		paused = true;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Resumes only when the window already has focus; otherwise onWindowFocusChanged resumes
		// once focus arrives. Clearing paused stops the other path from resuming a second time.
		if (this.hasWindowFocus() && paused) {
			paused = false;
	        BgmManager.getInstance().resume();
        }
	}
	@Override
	public void onStop() {
		super.onStop();
        BgmManager.getInstance().stop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && paused) {
			paused = false;
	        BgmManager.getInstance().resume();
        }
	}

	protected void playGame() {
		GameLog.logInfo("playGame mIsMovieMode:" + movieMode);
		// When movieMode is true, the opening movie is sent and BGM starts later from
		// movieListener.onMovieEnd rather than here.
		if (movieMode) {
			playOpeningMovie();
		}
		else {
			playBackgroundMusic();
		}
	}

	/**
	 * Each JS command gets a fresh MovieTask bound to movieController's handler, so movie commands
	 * from the page reach the same handler that playOpeningMovie uses.
	 */
	protected void setMovieCommandInterface( ) {
		((GameWebView)getWebView()).setJSCommandInterface(new SnsSource() {

			@Override
			public JacketCommandTask getSns() {
				return new MovieTask().setHandler(movieController.getHandler());
			}
		});
	}

	protected boolean isDrawVolumeDialog() {
		boolean raw = false;
			GameLog.logInfo("isDrawVolumeDialog");
			// The dialog shows only when the volume-confirm setting is on, the launching intent
			// carries a first extra, and the IS_VOLUME_DIALOG preference is an empty string.
			if(!GameSettings.getInstance().isVolumeConfirm()) {
				raw = false;
			}
			else
			if (!getIntent().hasExtra("first")) {
				raw = false;
			}
			else {
				// はじめて起動したときだけ表示される
				String init = PreferenceUtil.getPreference(getApplicationContext(), "IS_VOLUME_DIALOG");
				// A null or non-empty value means no dialog. Writing false before showing makes
				// the dialog appear at most once, because the value is non-empty on later
				// launches.
				if (init == null || init.length() != 0) {
					raw = false;
				}
				else {
					PreferenceUtil.putPreference(getApplicationContext(), "IS_VOLUME_DIALOG", "false");
					raw = true;
				}
			}
		return (raw);
	}
	protected void drawVolumeDialog() {
		GameLog.logInfo("drawVolumeDialog");
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Not cancelable and the search key is swallowed, so the user has to pick a button and
		// playGame always runs.
		alertDialog.setCancelable(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					return true;
				}
				return false;
			}
		});

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the negative button mutes; the positive button leaves the loaded mute
				// setting as it is. Either way playGame follows, so play starts once a button is
				// chosen.
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					BgmManager.getInstance().setMuted(MediaGameActivity.this, true);

					// サウンド設定(初回時のミュート設定)の結果を送信
					AnalyticsHub.trackEvent2("init_volume_is_mute", "true");
					break;
				default:
					// サウンド設定(初回時のミュート設定)の結果を送信
					AnalyticsHub.trackEvent2("init_volume_is_mute", "false");
					break;
				}
				playGame();
			}
		};

		alertDialog.setMessage(getString(ResourceUtil.getStringId(this, "init_sound_settings_message")));
		alertDialog.setPositiveButton(getString(ResourceUtil.getStringId(this, "init_sound_settings_volume_on")), dialogClickListener);
		alertDialog.setNegativeButton(getString(ResourceUtil.getStringId(this, "init_sound_settings_volume_off")), dialogClickListener);
		AlertDialog dialog = alertDialog.create();
		dialog.setCanceledOnTouchOutside(false);

		AnalyticsHub.trackEventNamed("init_volume_dialog");

		dialog.show();
	}
	protected boolean isMovieMode() {

		boolean raw;

		// Movie mode needs both the build setting and the user preference; with the setting off,
		// the preference is ignored.
		if (GameSettings.getInstance().isOpeningMovie()) {
			raw = isOpeningMovieEnabled();
		}
		else {
			raw = false;
		}
		return ( raw );
	}

	/**
	 * Return opening movie enabled/disabled
	 */
	private boolean isOpeningMovieEnabled()
	{
		boolean mode = false;
		String cfgset = PreferenceUtil.getPreference(getApplicationContext(), "isOpening");

		// An empty value, meaning the user never chose, counts as on. "1" is on, and "0", which
		// showOpeningMovieSettings stores, is off.
		if ( cfgset.equals("1") || cfgset.length() == 0 )
			mode = true;

		return ( mode );
	}

	protected void playBackgroundMusic() {
		// Does nothing when media is disabled. Otherwise a non-empty start URL picks the track for
		// that URL, and an empty one plays the default track.
		if ( GameSettings.getInstance().isMediaEnabled() ) {
			if ( GameSettings.getInstance().getWebBgmStartUrl().length() != 0 ) {
				BgmConfig.playBgmForUrl( this, GameSettings.getInstance().getWebBgmStartUrl() );
			}
			else {
				BgmConfig.playDefaultBgm(this);
			}
		}
	}

	private void playOpeningMovie()
	{
		try {
			String movi = GameSettings.getInstance().getOpeningMovieJson();
			// When first-cancel is off, the first play is made non-cancelable, for example by
			// adding cancelable false to the default {"src":"op.mp4"}. The isOpeningFirst
			// preference is written before parsing, so later plays stay cancelable even if this
			// parse fails.
			if ( !GameSettings.getInstance().isOpeningMovieFirstCancel() ) {
				// 初回再生時はキャンセル不可にする
				String open_first = PreferenceUtil.getPreference(this.getApplicationContext(), "isOpeningFirst");
				if ( open_first == null || open_first.length() == 0 ) {
					PreferenceUtil.putPreference(this.getApplicationContext(), "isOpeningFirst", "1");
					JSONObject jno = new JSONObject(movi);
					jno.put("cancelable", false);
					movi = jno.toString();
				}
			}
			// A message with what 0 and the JSON string as obj, the same form MovieTask sends for
			// a playMovie command.
			Message msg = movieController.getHandler().obtainMessage(0, movi);
			movieController.getHandler().sendMessage(msg);
		}
		catch ( Exception ex ) {
			GameLog.logError("playOpeningMovie error", ex);
		}
	}
}
