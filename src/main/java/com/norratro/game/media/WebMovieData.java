package com.norratro.game.media;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import com.norratro.game.utils.GameLog;

/**
 * Manages URI and Uri settings for video player.
 * 
 */
public final class WebMovieData {
	/** Context.*/
	private Context context;

	/** Source path. */
	private String src;
	
	/** Cache for Uri instance.*/
	private Uri cachedUri;
	
	/** Flag for repetition.*/
	private boolean repeatable;
	
	/** Flag for touch event response.*/
	private boolean cancelable;
	
	/** Flag for GameBGM pausing.*/
	private boolean gameBgmSuspendable;
	
	/** type of layout (1: center, 2: aspect fill, 3: scale to fill).*/
	private int layout;
	
	/**
	 * Constructor with context.
	 * 
	 * @param context
	 *          {@link Context}
	 */
	public WebMovieData(Context context) {
		// Defaults apply to any key missing or null in the JSON.
		this.cancelable = true;
		this.repeatable = false;
		this.gameBgmSuspendable = true;
		this.layout = 1;
		
		this.context = context;
	}

	/**
	 * @param value layout string in JSON
	 * @return kind of layout for ScaleType.
	 */
	private int parseLayout(String value) {
		int ret = 1;
		// Any unknown or empty value falls back to 1 (center).
		if (value == null || value.length() == 0) {
			// pass
		} else if (value.compareTo("aspectfill") == 0) {
			ret = 2;
		} else if (value.compareTo("scaletofill") == 0) {
			ret = 3;
		}
		return ret;
	}

	/**
	 * @return Uri if data is in web, de-serialized uri. else return uri scheme with
	 *         source "android.resource://".
	 */
	public Uri getUri() {
		Uri uri = null;
		if (context != null && src != null) {
			// The Uri is built once; later changes to src do not refresh it.
			if (cachedUri != null) {
				uri = cachedUri;
			} else {
				try {
					// Any src starting with "http", including https, is used as is.
					if (src.startsWith("http")) {
						cachedUri = Uri.parse(src);
					} else {
						String name = src;
						int idx = src.lastIndexOf(".");
						if (idx != -1) {
							// Only the last extension is removed, e.g. "intro.mp4" becomes
							// "intro", the name looked up as a raw resource.
							name = src.substring(0, idx);
						}
						String packageName = context.getPackageName();
						cachedUri = Uri.parse("android.resource://" + packageName
								+ "/"
								+ context.getResources().getIdentifier(name, "raw", packageName));
					}
				} catch (Exception e) {
					GameLog.logError("getUri", e);
				}
				GameLog.logInfo("getUri: " + cachedUri);
				// On an exception cachedUri stays null, so the next call tries again.
				uri = cachedUri;
			}
		}
		return uri;
	}

	/**
	 * Sets video data from Json.
	 * @param json JsonObject for video data
	 */
	public void parseMovieInfoJson(String json) {
		GameLog.logInfo("parseMovieInfoJson( " + json + " )");
		if (json != null && json.length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.has("src") && !jsonObj.isNull("src")) {
					src = jsonObj.getString("src");
				}
				if (jsonObj.has("cancelable") && !jsonObj.isNull("cancelable")) {
					cancelable = jsonObj.getBoolean("cancelable");
				}
				if (jsonObj.has("repeatable") && !jsonObj.isNull("repeatable")) {
					repeatable = jsonObj.getBoolean("repeatable");
				}
				if (jsonObj.has("gameBgmSuspendable") && !jsonObj.isNull("gameBgmSuspendable")) {
					gameBgmSuspendable = jsonObj.getBoolean("gameBgmSuspendable");
				}
				if (jsonObj.has("layout") && !jsonObj.isNull("layout")) {
					layout = parseLayout(jsonObj.getString("layout"));
				}
				
				// A repeating movie must be cancelable, as looping never completes on its own.
				if(repeatable && !cancelable){
				    cancelable = true;
				}
				
			} catch (Exception e) {
				// Fields set before a parse error keep their new values.
				GameLog.logError("parseMovieSettingJson", e);
			}
		}
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public boolean isRepeatable() {
		return repeatable;
	}

	public boolean isGameBgmSuspendable() {
		return gameBgmSuspendable;
	}

	public int getLayout() {
		return layout;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && (obj instanceof WebMovieData)) {
			WebMovieData data = (WebMovieData) obj;
			// Context and cached Uri are left out, so two parses of the same JSON are equal; the
			// queue relies on this to drop duplicates.
			if ((src == null ? data.src == null : src.equals(data.src)) &&
					this.cancelable == data.cancelable &&
					this.repeatable == data.repeatable &&
					this.gameBgmSuspendable == data.gameBgmSuspendable &&
					this.layout == data.layout) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// The flags all XOR 1, so two true flags cancel out; it stays consistent with equals but
		// spreads poorly.
		return (src == null ? 0 : src.hashCode()) ^
		    (cancelable ? 1 : 0) ^
		    (repeatable ? 1 : 0) ^
		    (gameBgmSuspendable ? 1 : 0) ^
		    layout;
	}
}
