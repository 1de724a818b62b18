package com.syvito.provider;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps position fixes coming from the chosen location providers while its screen is shown:
 * updates start in onResume and stop in onPause. Each fix is taken as DABLL takes its own. The int
 * names the providers as bits: PROVIDER_GPS, PROVIDER_NETWORK.
 */
public class ProviderHelper {

	public static final int PROVIDER_GPS = 1;
	public static final int PROVIDER_NETWORK = 2;

	private final int providerBits;
	private LocationManager locationManager;
	private final List<String> providers = new ArrayList<String>();
	private final DABLL listener = new DABLL();

	public ProviderHelper(int _providerBits) {
		providerBits = _providerBits;
	}

	/**
	 * Picks the chosen providers the device has. DAB must exist (DAB.createIfNeeded).
	 */
	public void onCreate() {
		locationManager = (LocationManager) DAB.context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		List<String> present = locationManager.getAllProviders();
		if ((providerBits & PROVIDER_GPS) != 0 && present.contains(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if ((providerBits & PROVIDER_NETWORK) != 0 && present.contains(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		LogHelper.debug(true, this, "onCreate", "providers=", providers);
	}

	public void onResume() {
		try {
			for (String provider : providers) {
				locationManager.requestLocationUpdates(provider, 0L, 0.0f, listener, Looper.getMainLooper());
			}
		} catch (SecurityException x) {
			// the location permission has not been granted
			LogHelper.error(true, this, "onResume", "no location permission", x);
		}
	}

	public void onPause() {
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
	}
}
