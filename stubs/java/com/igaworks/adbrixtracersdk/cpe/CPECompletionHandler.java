// Stand-in for the adbrix tracer SDK (outside ad service): campaign completion and image helpers.
// The stand-in schedule holds no campaign engagements, so no activity completes a campaign.
package com.igaworks.adbrixtracersdk.cpe;

import android.content.Context;
import android.view.View;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.util.image.ImageDownloadAsyncCallback;
import com.igaworks.adbrixtracersdk.util.image.ImageDownloader;

import java.security.MessageDigest;
import java.util.Map;

public class CPECompletionHandler extends ImageDownloadAsyncCallback {
	private static final ImageDownloader downloader = new ImageDownloader();

	public CPECompletionHandler(String url, Object unused, Map<String, String> cache, View progress) {
		super(url, unused, cache, progress);
	}

	public static ImageDownloader getImageDownloader(Context context) {
		return downloader;
	}

	public static void restoreCPEAction(Context context, ATRequestParameter param, ADBrixTracer tracer) {
	}

	public static void checkAndComplete(Context context, String group, String activity, ATRequestParameter param,
			ADBrixTracer tracer, Object unused) {
	}

	public static String computeHashedName(String url) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
