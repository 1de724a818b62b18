package com.syvito.common;

import java.util.List;

/**
 * The theme of the search screen: its locations are those matching the search text, found
 * through LocationManagerDB's full-text table. It starts with none.
 */
public class ThemeSearch extends Theme {

	public ThemeSearch() {
		super();
	}

	/**
	 * Replaces the locations, in place (the list screen's adapter holds the list), with those
	 * matching _search.
	 */
	public void setSearch(String _search) {
		List<Location> matches = LocationManagerDB.instance().findLocationsMatching(_search);
		getLocations().clear();
		addLocations(matches);
	}
}
