/*
 * Returns GgeeSdk's game class name as this tracking activity's main activity name.
 */
package com.norratro;

import com.norratro.utils.ActivityTrackSimpleBase;

public class GgeeTrackBase extends ActivityTrackSimpleBase{
    protected String getMainActivityName() {
        return GgeeSdk.getInstance().getGameClassName();
    }
}
