package com.syvito.android;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.syvito.common.AbstractDAB;
import com.syvito.common.LL;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;

/**
 * Location services. createIfNeeded registers once for GPS position fixes; each fix becomes the
 * user's position (LL.setUserLocation), updates the locations' distances and posts
 * "LocationUpdated" and "ItemsUpdated", so open lists redraw their rows.
 */
public class DABLL implements LocationListener {

	private static DABLL instance = null;
	private static boolean gpsSupported = false;

	/**
	 * A listener of its own; ProviderHelper's screens take fixes through one.
	 */
	public DABLL() {
	}

	public static synchronized void createIfNeeded(Context _context) {
		if (instance != null) {
			return;
		}
		instance = new DABLL();
		LocationManager lm = (LocationManager) _context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		gpsSupported = lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
		LogHelper.debug(true, DABLL.class, "createIfNeeded", "gpsSupported=", gpsSupported);
		if (gpsSupported) {
			try {
				// every fix, however soon or near, delivered on the main thread
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, instance, Looper.getMainLooper());
				android.location.Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (last != null) {
					instance.onLocationChanged(last);
				}
			} catch (SecurityException x) {
				// the location permission has not been granted
				LogHelper.error(true, DABLL.class, "createIfNeeded", "no location permission", x);
			}
		}
	}

	public static boolean isGPSSupported() {
		return gpsSupported;
	}

	@Override
	public void onLocationChanged(android.location.Location _location) {
		LogHelper.debug(true, this, "onLocationChanged", "latitude=", _location.getLatitude(), "longitude=", _location.getLongitude());
		setUserLocation(new LL(_location.getLatitude(), _location.getLongitude()));
	}

	/**
	 * Makes _ll the user's position, as a fix does (also the location screen's "Set Location").
	 */
	public static void setUserLocation(LL _ll) {
		LL.setUserLocation(_ll);
		AbstractDAB.instance.updateLocationAndEventDistance();
		PostHelper.post(null, "LocationUpdated");
		PostHelper.post(null, "ItemsUpdated");
	}
}
