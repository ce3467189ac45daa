/*
 * Web dialog that opens the continuation accept page and waits for it to navigate to a URL that
 * carries a migration token. The token arrives through mListener; the dialog then closes itself
 * and, for service ids 16 and 18 only, starts AcceptMigrationTokenTask to log in with it.
 */
package com.norratro.dialog;

import android.content.Context;

import com.norratro.config.ServiceRegistry;
import com.norratro.dialog.platform.AcceptMigrationTokenTask;
import com.norratro.dialog.platform.GgeeAcceptMigrationTokenListener;
import com.norratro.dialog.platform.ServiceWebDialog;
import com.norratro.utils.android.Logger;
import com.norratro.utils.noProguardInterface;

public class GgeeAcceptMigrationTokenDialog extends ServiceWebDialog implements noProguardInterface{
	
	GgeeAcceptMigrationTokenListener mListener = new GgeeAcceptMigrationTokenListener() {

		@Override
		public void onComplete(String token) {

			if(isShowing()) {
				dismiss();
			}
	
			Logger.logDebug("token received");

			// For any other service id, the token only closes the dialog.
			if( (ServiceRegistry.getInstance().getServiceId() == 16 ) || ( ServiceRegistry.getInstance().getServiceId() == 18 )) {
				Object[] params = new Object[] {token};
				AcceptMigrationTokenTask mAcceptMigrationTokenTask = new AcceptMigrationTokenTask();
				mAcceptMigrationTokenTask.setContext(getContext());
				mAcceptMigrationTokenTask.executeTask(params);
			}
		}
	};

    public GgeeAcceptMigrationTokenDialog(Context context) {
        super(context);

        // DialogWebViewClient matches the token URL against the same value.
        String url = ServiceRegistry.getInstance().getService().getContinuationAcceptUrl();
        // The listener has to be set before setUrl, because setUrl hands it to the
        // DialogWebViewClient when it creates the client.
        setAccountLister(mListener);
    	setUrl(url);
    }
}
