/*
 * Full-screen web dialog that shows the service's notification settings page, with all layout and
 * web view wiring taken from ServiceWebDialog.
 */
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

        String path = ServiceRegistry.getInstance().getService().getNotificationSettingUrl(); 
        setUrl(path);
    }
}
