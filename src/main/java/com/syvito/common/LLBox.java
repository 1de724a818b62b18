/*
 * Accumulates a latitude/longitude bounding box from points fed one at a time to addLL. It then
 * reports the box's center, its spans in degrees and its spans as integer millionths of a degree,
 * each optionally scaled by a factor.
 */
package com.syvito.common;

/**
 * LatitudeLongitude Box class.
 */

public class LLBox {
	public double latitude_min;
	public double latitude_max;
	public double longitude_min;
	public double longitude_max;
	/**
	 * Stays false until the first valid point arrives. Until then every bound is 0, so the getters
	 * describe a zero-size box at the origin.
	 */
	public boolean isValid = false;

	public void addLL(LL _ll) {
		// Invalid points are ignored. The first valid point sets both bounds of each axis, and
		// later points can only widen them.
		if (_ll.isValid()) {
			if (isValid) {
				latitude_min = Math.min(_ll.latitude, latitude_min);
				latitude_max = Math.max(_ll.latitude, latitude_max);
				longitude_min = Math.min(_ll.longitude, longitude_min);
				longitude_max = Math.max(_ll.longitude, longitude_max);
			} else {
				latitude_min = _ll.latitude; 
				latitude_max = _ll.latitude; 
				longitude_min = _ll.longitude; 
				longitude_max = _ll.longitude; 
				isValid = true;
			}
		}
	}

	public boolean isValid() {
		return isValid;
	}

	public LL getCenter() {
		return new LL(
				(latitude_max + latitude_min) / 2.0, 
				(longitude_max + longitude_min) / 2.0);
	}

	public double getLatitudeSpan() {
		return Math.abs(latitude_max - latitude_min);
	}

	public double getLongitudeSpan() {
		return Math.abs(longitude_max - longitude_min);
	}

	public double getLatitudeSpan(double _fudge) {
		return Math.abs(latitude_max - latitude_min)*_fudge;
	}

	public double getLongitudeSpan(double _fudge) {
		return Math.abs(longitude_max - longitude_min)*_fudge;
	}

	/**
	 * This scales degrees to millionths and truncates toward zero.
	 */
	public int getLatitudeSpanE6() {
		// For example, a span of 0.0123456789 degrees scales to 12345.6789 and returns 12345.
		return (int)(Math.abs(latitude_max - latitude_min)*1E06);
	}

	public int getLongitudeSpanE6() {
		return (int)(Math.abs(longitude_max - longitude_min)*1E06);
	}

	/**
	 * The fudge factor is applied before truncation.
	 */
	public int getLatitudeSpanE6(double _fudge) {
		return (int)(Math.abs(latitude_max - latitude_min)*1E06*_fudge);
	}

	public int getLongitudeSpanE6(double _fudge) {
		return (int)(Math.abs(longitude_max - longitude_min)*1E06*_fudge);
	}

	@Override
	public String toString() {
		return "LLBox(" + latitude_min + "," + longitude_min + 
				";" + latitude_max + "," + longitude_max + ")";
	}
}
