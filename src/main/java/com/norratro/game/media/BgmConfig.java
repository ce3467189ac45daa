/*
 * Maps page URLs to background music. Loading the settings fills a shared list of entries from a
 * JSON array; each entry names a raw BGM resource and, optionally, URL substrings under "item".
 * The two play methods then pick an entry and pass its resource id to BgmManager. The list stays
 * null until loadBgmSettings has run, so calling a play method first throws inside its try and
 * only logs. All three methods do nothing while media is disabled.
 */
package com.norratro.game.media;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.norratro.game.GameSettings;
import com.norratro.game.utils.GameLog;
import com.norratro.game.utils.ResourceUtil;

/**
 * Class to manage BGM settings. <br/>
 * 
 */
public class BgmConfig {
	/** List of {@link BgmEntry} settings.*/
	private static ArrayList bgmEntries;

	/**
	 * Set the default BGM (last setting).</br>
	 * 
	 * @param context
	 *          {@link Context}
	 */
	public static void playDefaultBgm(Context context) {
		try {
			if (GameSettings.getInstance().isMediaEnabled()) {
				// The last entry loaded is the default; an empty list throws here and is only
				// logged below.
				BgmEntry entry = (BgmEntry) bgmEntries.get(bgmEntries.size() - 1);
				int resId = ResourceUtil.getRawId(context, entry.bgm);
				BgmManager.getInstance().playBgm(context, resId);
			}
		} catch (Exception e) {
			GameLog.logError("playDefaultBGM error", e);
		}
	}

	/**
	 * Set BGM for WebView load URL.</br>
	 * 
	 * @param url
	 *          {@link String}
	 */
	public static void playBgmForUrl(Context context, String url) {
		try {
			if (GameSettings.getInstance().isMediaEnabled()) {
				// Check if WebView loadURL
				boolean wasLoadedFromWebView = false;
				// Both filter substrings must appear in the URL; otherwise the current music is
				// left unchanged.
				if (url.contains(GameSettings.getInstance().getWebFilterCheckPrefix1())
						&& url.contains(GameSettings.getInstance().getWebFilterCheckPrefix2())) {
					wasLoadedFromWebView = true;
				}
				if (wasLoadedFromWebView) {
					String bgm = "";
					// Entries are checked in file order and the first match wins. An entry with no
					// items matches every URL, so later entries are never reached. Example:
					// [{bgm:"a",item:["x"]},{bgm:"b"}] gives "a" for a URL containing "x" and "b"
					// for any other URL.
					for (BgmEntry e : (ArrayList<BgmEntry>) bgmEntries) {
						if (e.items.size() == 0) {
							bgm = e.bgm;
							break;
						} else {
							for (int i = 0; i < e.items.size(); i++) {
								if (url.contains((String) e.items.get(i))) {
									bgm = e.bgm;
									break;
								}
							}
							// The inner break only leaves the item loop; this one stops the outer
							// loop once a match was found.
							if (bgm.length()>0) {
								break;
							}
						}
					}
					GameLog.logInfo("url:"+url);
					GameLog.logInfo("bgm id:"+bgm);
					// A name containing "@" plays nothing, so the music already playing goes on.
					if (!bgm.contains("@")) {
						int resId = ResourceUtil.getRawId(context, bgm);
						BgmManager.getInstance().playBgm(context, resId);
					}
				}
			}
		} catch (Exception e) {
			GameLog.logError("bgm error", e);
		}
	}

	
	/**
	 * Read and set bgm setting.
	 * @param context {@link Context}
	 */
	public static void loadBgmSettings(Context context) {
	    String jsonString = "";
		try {
		    //If media is not uses, return. 
            if(!GameSettings.getInstance().isMediaEnabled()){
                return;
            }
		    
			// The list is replaced before parsing, so a reload drops the old entries, and a parse
			// error partway through keeps only the entries added before it.
			bgmEntries = new ArrayList();
			// The raw resource is tried first; the asset file with the same name is read only when
			// that gives null or an empty string.
			jsonString = ResourceUtil.readResourceString("raw", GameSettings.getInstance().getWebFilterBgmSettingFile());
			if(jsonString==null || jsonString.length()==0){
	            AssetManager am = context.getResources().getAssets();
	            InputStream is = null;
	            BufferedReader bud = null;
	            StringBuilder sb = new StringBuilder();
	            try{
	                is = am.open(GameSettings.getInstance().getWebFilterBgmSettingFile());
	                bud = new BufferedReader(new InputStreamReader(is));
	                String line = null;
	                while ((line = bud.readLine()) != null) {
	                    // Lines are joined without newlines, which JSON does not need between
	                    // tokens.
	                    sb.append(line);
	                }
	            } catch (IOException e) {
	                GameLog.logError("initBgmSetting error", e);
	            } finally {
	                try {
	                    if (bud != null) {
	                        bud.close();
	                    }
	                } catch (IOException e) {
	                    GameLog.logError("initBgmSetting error", e);
	                }
	            }
	            // After a read error this holds only what was read; text that is not valid JSON
	            // makes the parse below throw, leaving the list empty.
	            jsonString = sb.toString();
			}
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
			    JSONObject json = jsonArray.getJSONObject(i);
			    String bgm = json.getString("bgm");
			    ArrayList items = new ArrayList();
			    // Without "item" the entry gets an empty list and becomes a catch-all.
			    if (json.has("item")) {
			        JSONArray itemsArray = json.getJSONArray("item");
			        for (int t = 0; t < itemsArray.length(); t++) {
			            items.add(itemsArray.getString(t));
			            GameLog.logInfo("items:"+itemsArray.getString(t));
			        }
			    }
			    GameLog.logInfo("bgm:"+bgm+" items:"+items);
			    bgmEntries.add(new BgmEntry(bgm, items));
			}
		} catch (Exception e) {
			GameLog.logError("initBgmSettings error", e);
		}
	}

}
