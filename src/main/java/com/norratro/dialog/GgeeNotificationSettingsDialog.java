package com.norratro.dialog;

import android.content.Context;

import com.norratro.config.ServiceRegistry;
import com.norratro.dialog.platform.ServiceWebDialog;
import com.norratro.utils.noProguardInterface;

/**
 * Notification Settings Dialog
 *
 */
public final class GgeeNotificationSettingsDialog extends ServiceWebDialog implements noProguardInterface {

    public GgeeNotificationSettingsDialog(Context context) {
        super(context);

        // The value returned by isJacket is used as the URL of the page this dialog loads.
        String path = ServiceRegistry.getInstance().getService().isJacket(); 
        setUrl(path);
    }
}
