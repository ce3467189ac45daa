/*
 * Full-screen web dialog that shows the service's continuation register page, with all wiring
 * taken from ServiceWebDialog.
 */
package com.norratro.dialog;

import android.content.Context;

import com.norratro.config.ServiceRegistry;
import com.norratro.dialog.platform.ServiceWebDialog;
import com.norratro.utils.noProguardInterface;

public class GgeePublishMigrationTokenDialog extends ServiceWebDialog implements noProguardInterface{
    public GgeePublishMigrationTokenDialog(Context context) {
        super(context);

        String path = ServiceRegistry.getInstance().getService().getContinuationRegisterUrl(); 
        setUrl(path);
    }
}
