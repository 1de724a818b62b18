package com.syvito.common;

import com.syvito.helper.DateHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Helpers for Location: type test, address formatting, expiry and sorting.
 */
public class LocationHelper {

	public static boolean isLType(Location _location, String _ltype) {
		return StringHelper.isSame(_location.ltype(), _ltype);
	}

	/**
	 * The street address, or the locality when there is no street address.
	 */
	public static String getAddressShort(Location _location) {
		String street = _location.getStreetAddress();
		return StringHelper.isEmpty(street) ? _location.getLocality() : street;
	}

	/**
	 * Street address, extended address and "locality, region postal code", the non-empty ones
	 * joined by _separator.
	 */
	public static String getAddressLong(Location _location, String _separator) {
		List<String> lines = new ArrayList<String>();
		addNotEmpty(lines, _location.getStreetAddress());
		addNotEmpty(lines, _location.getExtendedAddress());

		List<String> cityParts = new ArrayList<String>();
		addNotEmpty(cityParts, _location.getLocality());
		addNotEmpty(cityParts, _location.getRegionState());
		String city = StringHelper.join(cityParts, ", ");
		String postalCode = _location.getPostalCode();
		if (StringHelper.isNotEmpty(postalCode)) {
			city = StringHelper.isEmpty(city) ? postalCode : city + " " + postalCode;
		}
		addNotEmpty(lines, city);

		return StringHelper.join(lines, _separator);
	}

	/**
	 * The long address, one part per line.
	 */
	public static String getAddressLong(Location _location) {
		return getAddressLong(_location, "\n");
	}

	/**
	 * An event whose end date is before today. Locations without an end date never expire.
	 */
	public static boolean isExpired(Location _location) {
		Date end = DateHelper.parseIsoDate(_location.getEventEnd());
		return end != null && DateHelper.isDateBeforeDate(end, null);
	}

	/**
	 * Sorts in place: when the user's position is known, by distance to it (locations without a
	 * position last), then by title.
	 */
	public static void sortByDistanceTitle(List<Location> _locations) {
		if (LL.hasUserLL()) {
			for (Location l : _locations) {
				l.updateDistanceUser();
			}
		}
		sortByDistance(_locations, true);
	}

	/**
	 * Sorts in place by the distance each location was last given by updateDistanceLocation
	 * (locations without a position last), then by title.
	 */
	public static void sortByDistanceToLocationTitle(List<Location> _locations) {
		sortByDistance(_locations, false);
	}

	private static void sortByDistance(List<Location> _locations, final boolean _toUser) {
		Collections.sort(_locations, new Comparator<Location>() {
			public int compare(Location _a, Location _b) {
				boolean aHas = _toUser ? _a.hasDistanceToUser() : _a.hasDistanceToLocation();
				boolean bHas = _toUser ? _b.hasDistanceToUser() : _b.hasDistanceToLocation();
				if (aHas != bHas) {
					return aHas ? -1 : 1;
				}
				if (aHas) {
					int result = _toUser ? Double.compare(_a.getDistanceToUser(), _b.getDistanceToUser())
							: Double.compare(_a.getDistanceToLocation(), _b.getDistanceToLocation());
					if (result != 0) {
						return result;
					}
				}
				return StringHelper.compareToIgnoreCase(_a.getTitle(), _b.getTitle());
			}
		});
	}

	private static void addNotEmpty(List<String> _list, String _s) {
		if (StringHelper.isNotEmpty(_s)) {
			_list.add(_s);
		}
	}
}
