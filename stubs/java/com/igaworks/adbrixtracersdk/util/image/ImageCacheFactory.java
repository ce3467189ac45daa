// Stand-in for the adbrix tracer SDK (outside ad service): named image caches (url -> file path).
package com.igaworks.adbrixtracersdk.util.image;

import java.util.HashMap;
import java.util.Map;

public class ImageCacheFactory {
	private static final ImageCacheFactory instance = new ImageCacheFactory();
	private final Map<String, Map<String, String>> caches = new HashMap<String, Map<String, String>>();

	public static ImageCacheFactory getInstance() {
		return instance;
	}

	public synchronized Map<String, String> get(String name) {
		if (!caches.containsKey(name))
			caches.put(name, new HashMap<String, String>());
		return caches.get(name);
	}
}
