package jp.privavio.tracking.sp.android;

import android.content.Context;

/**
 * Called from the launch flow. The caller passes it to BrowserLauncher and it may be null.
 */
public interface Callback {

    /**
     * @param context Application Context
     */
    public void onReady(Context context);
}
