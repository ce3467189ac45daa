package com.norratro.dialog;

import android.content.Context;

import com.norratro.config.ServiceRegistry;
import com.norratro.dialog.platform.ServiceWebDialog;
import com.norratro.utils.noProguardInterface;

public class GgeePublishMigrationTokenDialog extends ServiceWebDialog implements noProguardInterface{
    public GgeePublishMigrationTokenDialog(Context context) {
        super(context);

        // The value returned by isPaypal is used as the URL of the page this dialog loads.
        String path = ServiceRegistry.getInstance().getService().isPaypal(); 
        setUrl(path);
    }
}
