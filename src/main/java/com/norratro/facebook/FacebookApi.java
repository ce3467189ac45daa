/*
 * Declares the Facebook feed-post and activity-result calls that FacebookManager hands out to the
 * rest of the code.
 */
package com.norratro.facebook;

import android.app.Activity;
import android.content.Intent;

public interface FacebookApi {
	/** Facebook FeedMe 相当 */
	int facebookFeedMe(Activity activity, String param, int isDaialog);
	/** ActivityResult 処理 */
	void onActivityResult(int requestCode, int resultCode, Intent data);

}
