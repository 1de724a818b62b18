package com.syvito.android;

import android.content.pm.PackageManager;

/**
 * Augmented reality support: it needs a camera and a compass.
 */
public class ARHelper {

	public static boolean isARAvailable() {
		PackageManager pm = DAB.context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
	}
}
