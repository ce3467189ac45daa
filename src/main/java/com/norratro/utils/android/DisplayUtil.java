/*
 * Overrides the density values in an app's Resources display metrics. applyDefaultDensity copies
 * the real display values back; applyScaledDensity stores a target width and, when scaling
 * applies, sets the density so that the screen width equals that many density-independent units.
 * The static scaleFactor is set by applyScaledDensity and read by isScalingEnabled and setFitMode.
 * The user's fit choice is kept as a "true" or "false" preference string.
 */
package com.norratro.utils.android;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norratro.config.RuntimeConstants;

public class DisplayUtil {
	private static int scaleFactor = 0;

	public static void applyDefaultDensity(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Apply Density on the Resources.
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		dm.density = metrics.density;
		dm.scaledDensity = metrics.scaledDensity;
		// densityDpi follows the 160 dpi baseline; for example, density 2.0 gives 320.
		dm.densityDpi = (int) (metrics.density * 160.0f);
	}

	public static void applyScaledDensity(Context context,
			Resources resources, int scaleWidth) {
		// Stored before the check because isScalingEnabled reads it; a value of 0 or less turns
		// scaling off.
		DisplayUtil.scaleFactor = scaleWidth;
		// Apply only when
		// 1. the screen size is large or larger
		// 2. the config feature is enabled
		// 3. the user setting is enabled
		if (isScalingEnabled(resources) && isFitEnabled(context)) {
			
			// Adjust with ScaleFactor 
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			DisplayMetrics dm = resources.getDisplayMetrics();
			// Example: a display 1280 pixels wide with scaleWidth 640 gives density and
			// scaledDensity 2.0, and densityDpi 320.
			dm.density = dm.scaledDensity = (float) metrics.widthPixels
					/ DisplayUtil.scaleFactor;
			dm.densityDpi = (int) (dm.density * 160.0f);
		}
	}

	public static void setFitMode(Context context, boolean isFit) {
		try {
			PrefReader.write(context, "disputil_usersetting_isfit",
					((isFit) ? "true" : "false"),
					"FIT_PREF_KEY_PLACEHOLDER");

			// Resetting to the real display values first means that turning fit off undoes any
			// earlier scaling; the stored factor is then applied again if fit is still on.
			applyDefaultDensity(context);
			applyScaledDensity(context, context.getResources(),
					scaleFactor);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	// This is enabled only when the screen size is large or larger.
	public static boolean isScalingEnabled(Resources resources) {
		// Needs the runtime flag, a positive stored factor and a size class of large or above;
		// xlarge passes too because the size constants increase with size.
		return (RuntimeConstants.enabled && scaleFactor > 0 && (resources
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	public static boolean isFitEnabled(Context context) {
		boolean bIsFitEnabled = true;
		try {
			String is_fit_enabled = PrefReader.read(context,
					"disputil_usersetting_isfit",
					"FIT_PREF_KEY_PLACEHOLDER");
			// Only the exact string "false" turns fit off; if the read or the comparison throws,
			// the exception is logged and fit stays on.
			if( is_fit_enabled.equals("false") ) {
				bIsFitEnabled = false;
			}
		} catch(Exception e) {
			Logger.logException(e);
		}
		return bIsFitEnabled;
	}
}
