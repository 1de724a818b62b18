package com.syvito.common;

/**
 * A latitude/longitude point, and the user's current position (kept up to date by DABLL).
 */
public class LL {

	private static final double EARTH_RADIUS_METRES = 6371000.0;

	private static volatile LL userLocation = null;

	public double latitude;
	public double longitude;

	public LL(double _latitude, double _longitude) {
		latitude = _latitude;
		longitude = _longitude;
	}

	/**
	 * In range, and not (0,0), which stands for a missing position.
	 */
	public boolean isValid() {
		return Math.abs(latitude) <= 90.0 && Math.abs(longitude) <= 180.0
				&& !(latitude == 0.0 && longitude == 0.0);
	}

	public int getLatitudeE6() {
		return (int) Math.round(latitude * 1E6);
	}

	public int getLongitudeE6() {
		return (int) Math.round(longitude * 1E6);
	}

	/**
	 * The great-circle (haversine) distance in metres, or -1.0 when either point is null or
	 * invalid.
	 */
	public static double computeDistanceBetween(LL _a, LL _b) {
		if (_a == null || _b == null || !_a.isValid() || !_b.isValid()) {
			return -1.0;
		}
		double dLat = Math.toRadians(_b.latitude - _a.latitude);
		double dLon = Math.toRadians(_b.longitude - _a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(_a.latitude)) * Math.cos(Math.toRadians(_b.latitude))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}

	/**
	 * The user's position, or null before one is known.
	 */
	public static LL getUserLocation() {
		return userLocation;
	}

	public static void setUserLocation(LL _ll) {
		userLocation = _ll;
	}

	public static boolean hasUserLL() {
		LL ll = userLocation;
		return ll != null && ll.isValid();
	}
}
