/*
 * Tells AppVersionChecker that an SDK update is needed when the running SDK version code is below
 * the required one: 5 against 7 gives true, 7 against 7 gives false. If reading the version
 * throws, the answer is false.
 */
package com.norratro.utils;

import android.app.Activity;

import com.norratro.GgeeSdk;
import com.norratro.ticket.AppVersionChecker;
import com.norratro.utils.android.Logger;

public class SdkUpdateChecker extends AppVersionChecker {

    @Override
    protected boolean needsSdkUpdate(Activity activity, int sdkVersionRequired) {
        try {
            Logger.logDebug("isUpdateSdkVersion: " + sdkVersionRequired);
            int sdkVersion = GgeeSdk.getInstance().getSdkVersionCode();
            Logger.logDebug("sdkVersion: " + sdkVersion);
            return sdkVersion < sdkVersionRequired;
        } catch (Exception e) {
            Logger.logErrorException("isUpdateSdkVersion error", e);
            return false;
        }
    }
}
