package com.syvito.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvito.helper.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
		Bitmap bitmap = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
			try {
				InputStream in = connection.getInputStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException x) {
			LogHelper.error(true, ImageManager.class, "getImageBitmapForURL", "url=", _url, x);
		}
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(_url, bitmap);
			}
		}
		return bitmap;
	}
}
