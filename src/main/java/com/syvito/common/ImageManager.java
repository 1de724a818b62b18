package com.syvito.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Images fetched over HTTP (through the JVM's proxy settings) and kept in memory by URL.
 */
public class ImageManager {

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * The image at _url, from the cache or fetched and decoded; null when it cannot be had.
	 */
	public static Bitmap getImageBitmapForURL(String _url) {
		synchronized (cache) {
			Bitmap cached = cache.get(_url);
			if (cached != null) {
				return cached;
			}
		}
		byte[] data = DABIO.loadFromURL(_url);
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(_url, bitmap);
			}
		}
		return bitmap;
	}
}
