/*
 * Base Activity that reports its lifecycle to AnalyticsHub. lock2 and unlock2 bracket creation and
 * destruction under the simple class name. trackPageView2 and pausePageView2 bracket each visible
 * period under getPageName, which subclasses may override without changing the lock key.
 */
package com.norratro.utils;

import android.app.Activity;
import android.os.Bundle;

import com.norratro.utils.service.AnalyticsHub;

public class ActivityBase extends Activity {

    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AnalyticsHub.lock2(this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsHub.unlock2(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHub.pausePageView2(getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHub.trackPageView2(getPageName());
    }
}
