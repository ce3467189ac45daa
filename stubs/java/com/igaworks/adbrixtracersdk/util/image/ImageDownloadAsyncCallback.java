// Stand-in for the adbrix tracer SDK (outside ad service): result of an image download.
package com.igaworks.adbrixtracersdk.util.image;

import android.graphics.Bitmap;
import android.view.View;

import java.util.Map;

public abstract class ImageDownloadAsyncCallback {
	public ImageDownloadAsyncCallback(String url, Object unused, Map<String, String> cache, View progress) {
	}

	public void onResultCustom(Bitmap result) {
	}

	public void onDonwloadCompleted(String filePath) {
	}
}
