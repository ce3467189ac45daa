/*
 * Base Activity that only brackets its lifetime with AnalyticsHub.lock2 and unlock2 under the
 * simple class name, with no page-view tracking.
 */
package com.norratro.utils;

import android.app.Activity;
import android.os.Bundle;

import com.norratro.utils.android.Logger;
import com.norratro.utils.service.AnalyticsHub;

public class ActivityTrackSimpleBase extends Activity {

    @Override
    public void onCreate(Bundle bundle) {
        AnalyticsHub.lock2(this.getClass().getSimpleName());

        Logger.logDebug("onCreate");
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebug("onDestroy");
        AnalyticsHub.unlock2(this.getClass().getSimpleName());
    }
}
