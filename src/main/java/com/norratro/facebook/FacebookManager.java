/*
 * Process-wide holder that stores the FacebookApi implementation set at runtime and returns it to
 * callers. getApi returns null until setApi has been called.
 */
package com.norratro.facebook;

import com.norratro.utils.android.Logger;

public final class FacebookManager {
    
    // --- シングルトンの作成
    private static FacebookManager instance = new FacebookManager();
    private FacebookApi api = null;

    /**
     * コンストラクタ
     */
    private FacebookManager() {
    }
    
    /**
     * シングルトン取得
     */
    public static FacebookManager getInstance() {
        return instance;
    }
    
    public void setApi( FacebookApi api ) {
        this.api = api;
		// The log call dereferences the new api, so passing null stores it and then throws
		// NullPointerException.
		Logger.logDebug("FacebookManager setInstance:" + this.api.getClass().getName());
    }

    /** FacebookApi取得 */
    public FacebookApi getApi() {
    	return this.api;
    }

    
}
