// Stand-in for outside code: the Google Maps API v1 add-on (com.google.android.maps), which is not
// in the SDK jar nor in any Maven repository.
package com.google.android.maps;

/**
 * A point on the map in microdegrees (degrees * 1E6).
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int _latitudeE6, int _longitudeE6) {
		latitudeE6 = _latitudeE6;
		longitudeE6 = _longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
