package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * Registry of all locations. The one implementation is LocationManagerDB, which instance()
 * returns.
 */
public abstract class LocationManager {

	public static LocationManager instance() {
		return LocationManagerDB.instance();
	}

	/**
	 * Every loaded location. Empty, never null, before the first load.
	 */
	public abstract List<Location> getLocations();

	public abstract List<Location> findLocationsWithTheme(Theme _theme);

	public abstract void addOrUpdateLocation(JSONObject _d);

	public abstract void removeLocationByGUID(String _guid);
}
