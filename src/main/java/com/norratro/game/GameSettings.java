/*
 * Holds game configuration flags and strings in one eagerly created instance whose values are
 * filled in lazily. The first getter call runs ensureLoaded, which applies built-in defaults and
 * then overrides them with any keys found in the raw JSON resource ggee_game_constants. After
 * that, every getter returns the cached value. Loading happens once per process: the loaded flag
 * is set even when reading or parsing fails, so a bad resource leaves the defaults or a partial
 * load in place until restart.
 */
package com.norratro.game;

import com.norratro.GgeeSdk;
import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * ゲームの設定情報を管理します。
 */
public class GameSettings {
	
	/**
	 * Created in the static initializer and never reassigned, so getInstance never returns null;
	 * the constructor does no loading.
	 */
	private static GameSettings instance;
	
	static {
		instance = new GameSettings();
	}
	
	public static GameSettings getInstance() {
		
		return ( instance );
	}
	
	private boolean loaded = false;
	
	private boolean volumeConfirm;
	private boolean openingMovie;
	/**
	 * Defaults to true; when false, MediaGameActivity makes the first opening movie
	 * non-cancelable.
	 */
	private boolean openingMovieFirstCancel;
	private boolean mediaEnabled;
	private boolean snsMenu;
	private boolean menuGgeeUser;
	private boolean kakaoEnabled;
	private boolean iframeEnabled;
	private boolean gameTopFinish;
	private String openingMovieJson;
	private String webFilterBgmSettingFile;
	private String webFilterCheckPrefix1;
	private String webFilterCheckPrefix2;
	private String webBgmStartUrl;
	private String purchaseCurrencyName;
	private boolean menuPublishMigrationToken;
	private boolean menuAcceptMigrationToken;
	private boolean menuNotification;
	
	private GameSettings() {
		
	}
	
	/**
	 * Defaults used when the resource lacks a key. iframeEnabled depends on GgeeSdk's type and
	 * starts true for type 16 or 12, so the first getter call should come after the SDK is
	 * initialised.
	 */
	private void resetDefaults() {
		
		volumeConfirm = false;
		openingMovie = false;
		openingMovieFirstCancel = true;
		mediaEnabled = false;
		snsMenu = true;
		menuGgeeUser = false;
		kakaoEnabled = false;
		iframeEnabled = GgeeSdk.getInstance().getSdkType() == 16 || GgeeSdk.getInstance().getSdkType() == 12;
		gameTopFinish = false;
		// MediaGameActivity parses this value as a JSON object, so a custom OPENING_MOVIE_JSON
		// must be a JSON object string.
		openingMovieJson = "{\"src\":\"op.mp4\"}";
		webFilterBgmSettingFile = "GameBgmSetting.json";
		webFilterCheckPrefix1 = "index.php";
		webFilterCheckPrefix2 = "view=";
		// Empty means no start URL, and MediaGameActivity then plays the default BGM instead.
		webBgmStartUrl = "";
		// Empty means WebviewApplication sends no currency event at startup.
		purchaseCurrencyName = "";
		menuPublishMigrationToken = false;
		menuAcceptMigrationToken = false;
		menuNotification = false;
	}
	
	private void loadSettings() {
		
		JSONObject data;
		
		try {
			// A null or empty resource keeps the defaults; the branch below rewrites several of
			// them to the same values resetDefaults already gave.
			String strings = ResourceUtil.readResourceString("raw", "ggee_game_constants");
			if (strings == null || strings.length() == 0) {
				volumeConfirm = false;
				openingMovie = false;
				mediaEnabled = false;
				snsMenu = true;
				kakaoEnabled = false;
				openingMovieJson = "{\"src\":\"op.mp4\"}";
				webFilterBgmSettingFile = "GameBgmSetting.json";
				webFilterCheckPrefix1 = "index.php";
				webFilterCheckPrefix2 = "view=";
				webBgmStartUrl = "";
			}
			else {				
				// Each key is optional and only overrides its field when present. A key with the
				// wrong type throws and skips every later key, so those fields keep their
				// defaults. For example, a non-boolean IS_MEDIA leaves snsMenu and every field
				// after it unchanged, while the earlier keys stay applied.
				data = new JSONObject(strings);
				if (data.has("IS_VOLUME_CONFIRM")) {
					volumeConfirm = data.getBoolean("IS_VOLUME_CONFIRM");
				}
				if (data.has("IS_OPENING_MOVIE")) {
					openingMovie = data.getBoolean("IS_OPENING_MOVIE");
				}
				if ( data.has("IS_OPENING_MOVIE_FIRST_CANCEL") ) {
					openingMovieFirstCancel = data.getBoolean("IS_OPENING_MOVIE_FIRST_CANCEL"); 
				}
				if (data.has("IS_MEDIA")) {
					mediaEnabled = data.getBoolean("IS_MEDIA");
				}
				if (data.has("IS_SNS_MENU")) {
					snsMenu = data.getBoolean("IS_SNS_MENU");
				}
				if (data.has("IS_MENU_GGEE_USER")) {
					menuGgeeUser = data.getBoolean("IS_MENU_GGEE_USER");
				}
				if (data.has("IS_KAKAO")) {
					kakaoEnabled = data.getBoolean("IS_KAKAO");
				}
				if (data.has("IS_IFRAME")) {
					iframeEnabled = data.getBoolean("IS_IFRAME");
				}
				if (data.has("IS_GAME_TOP_FINISH")) {
					gameTopFinish = data.getBoolean("IS_GAME_TOP_FINISH");
				}
				if (data.has("OPENING_MOVIE_JSON")) {
					openingMovieJson = data.getString("OPENING_MOVIE_JSON");
				}
				if (data.has("WEB_FILTER_BGM_SETTING_FILE")) {
					webFilterBgmSettingFile = data.getString("WEB_FILTER_BGM_SETTING_FILE");
				}
				if (data.has("WEB_FILTER_CHECK_PREFIX1")) {
					webFilterCheckPrefix1 = data.getString("WEB_FILTER_CHECK_PREFIX1");
				}
				if (data.has("WEB_FILTER_CHECK_PREFIX2")) {
					webFilterCheckPrefix2 = data.getString("WEB_FILTER_CHECK_PREFIX2");
				}
				if (data.has("WEB_BGM_START_URL")) {
					webBgmStartUrl = data.getString("WEB_BGM_START_URL");
				}
				if (data.has("PURCHASE_CURRENCY_NAME")) {
					purchaseCurrencyName = data.getString("PURCHASE_CURRENCY_NAME");
				}
				if (data.has("IS_MENU_PUBLISH_MIGRATION_TOKEN")) {
					menuPublishMigrationToken = data.getBoolean("IS_MENU_PUBLISH_MIGRATION_TOKEN");
				}
				if (data.has("IS_MENU_ACCEPT_MIGRATION_TOKEN")) {
					menuAcceptMigrationToken = data.getBoolean("IS_MENU_ACCEPT_MIGRATION_TOKEN");
				}
				if (data.has("IS_MENU_NOTIFICATION")) {
					menuNotification = data.getBoolean("IS_MENU_NOTIFICATION");
				}
			}
		}
		catch ( Exception ex ) {
			GameLog.logError( "loadSettings", ex );
		}
	}
	
	/**
	 * Runs at the top of every getter. resetDefaults must come before loadSettings, because
	 * loadSettings only writes the keys it finds. loaded is set after both calls whatever happened
	 * inside loadSettings, since that method catches its own failures.
	 */
	private void ensureLoaded() {
		
		if (!loaded) {
			resetDefaults();
			loadSettings();
			loaded = true;
		}
	}
	
	/**
	 * ボリューム確認
	 * @return
	 */
	public boolean isVolumeConfirm() {
		
		ensureLoaded();
		return(volumeConfirm);
	}
	
	/**
	 * イントロダクション
	 * @return
	 */
	public boolean isOpeningMovie() {
		
		ensureLoaded();
		return( openingMovie );
	}

	/**
	 * オープニングムービー
	 * @return
	 */
	public boolean isOpeningMovieFirstCancel() {

		ensureLoaded();
		return(openingMovieFirstCancel);
	}
	
	/**
	 * メディア利用
	 * @return
	 */
	public boolean isMediaEnabled() {
		
		ensureLoaded();
		return(mediaEnabled);
	}

	/**
	 * SNSメニュー
	 * @return
	 */
	public boolean isSnsMenu() {

		ensureLoaded();
		return(snsMenu);
	}
	
	/**
	 * GGEEユーザ連携
	 * @return
	 */
	public boolean isMenuGgeeUser(){
		ensureLoaded();
		return(menuGgeeUser);
	}
	
	/**
	 * Kakao使用
	 * @return
	 */
	public boolean isKakaoEnabled() {
		
		ensureLoaded();
		return(kakaoEnabled);
	}

	/**
	 * iframe利用
	 * @return
	 */
	public boolean isIframeEnabled() {
		
		ensureLoaded();
		return(iframeEnabled);
	}

	public boolean isGameTopFinish() {
		
		ensureLoaded();
		return(gameTopFinish);
	}
	
	/**
	 * オープニング
	 * @return
	 */
	public String getOpeningMovieJson() {
		
		ensureLoaded();
		return(openingMovieJson);
	}
	
	/**
	 * 対象ファイル名
	 * @return
	 */
	public String getWebFilterBgmSettingFile() {
		
		ensureLoaded();
		return(webFilterBgmSettingFile);
	}
	
	/**
	 * ブラウザのgetパラメータを事前判定します。
	 * @return
	 */
	public String getWebFilterCheckPrefix1() {

		ensureLoaded();
		return(webFilterCheckPrefix1);
	}
	
	/**
	 * ブラウザのgetパラメータを事前判定します。
	 * @return
	 */
	public String getWebFilterCheckPrefix2() {
		
		ensureLoaded();
		return(webFilterCheckPrefix2);
	}
	
	public String getWebBgmStartUrl() {

		ensureLoaded();
		return(webBgmStartUrl);
	}
	
	public String getPurchaseCurrencyName() {
		
		ensureLoaded();
		return(purchaseCurrencyName);
	}

	/**
	 * マイグレーショントークン発行メニュー
	 * @return
	 */
	public boolean isMenuPublishMigrationToken() {

		ensureLoaded();
		return( menuPublishMigrationToken );
	}

	/**
	 * マイグレーショントークン受け付けメニュー
	 * @return
	 */
	public boolean isMenuAcceptMigrationToken() {

		ensureLoaded();
		return( menuAcceptMigrationToken );
	}

	/**
	 * お知らせ表示メニュー
	 * @return
	 */
	public boolean isMenuNotification() {

		ensureLoaded();
		return( menuNotification );
	}
}
