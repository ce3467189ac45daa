// Stand-in for the adbrix tracer SDK (outside ad service): campaign image downloader.
// The stand-in schedule names no images, so every download ends at once with no image.
package com.igaworks.adbrixtracersdk.util.image;

import android.view.View;

public class ImageDownloader {
	public void download(String url, Object a, Object b, View progress, ImageDownloadAsyncCallback callback) {
		callback.onResultCustom(null);
		callback.onDonwloadCompleted(null);
	}
}
