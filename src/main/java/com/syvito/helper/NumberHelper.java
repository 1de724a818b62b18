package com.syvito.helper;

import java.util.Locale;

/**
 * Number parsing and formatting helpers.
 */
public class NumberHelper {

	private static final double METRES_PER_MILE = 1609.344;
	private static final double FEET_PER_METRE = 3.2808399;

	/**
	 * A distance in metres, in imperial units: feet under a tenth of a mile ("350 ft"), else miles
	 * with one decimal ("2.4 mi").
	 */
	public static String distanceAsImperial(double _metres) {
		double miles = _metres / METRES_PER_MILE;
		if (miles < 0.1) {
			return Math.round(_metres * FEET_PER_METRE) + " ft";
		}
		return String.format(Locale.US, "%.1f mi", miles);
	}

	/**
	 * The decimal integer in _s, or -1 if _s is not one.
	 */
	public static int parseInt(String _s) {
		try {
			return Integer.parseInt(_s);
		} catch (NumberFormatException x) {
			return -1;
		}
	}
}
