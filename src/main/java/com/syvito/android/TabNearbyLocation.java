package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationManager;
import com.syvito.common.ThemeNearby;

import org.jsonx.JSONObject;

/**
 * The "What's Nearby" tab: the listings and events nearest to a reference location, nearest
 * first, shown in ActivityLocationsTab.
 */
public class TabNearbyLocation extends AbstractTab {

	private Location referenceLocation = null;

	public TabNearbyLocation(JSONObject _d) {
		super(_d);
	}

	public void setReferenceLocation(Location _location) {
		referenceLocation = _location;
	}

	/**
	 * Builds the nearby theme around the reference location and opens its list.
	 */
	@Override
	public void startActivity(Activity _current) {
		for (Location l : LocationManager.instance().getLocations()) {
			l.updateDistanceLocation(referenceLocation);
		}
		setThemeDetails(new ThemeNearbyLocation(), null, null);
		makeCurrentTab();
		Intent intent = new Intent();
		intent.setClass(_current, ActivityLocationsTab.class);
		_current.startActivity(intent);
	}

	/**
	 * ThemeNearby ordered by the distance to the reference location (set on each location before
	 * it is built; places without a position last), then by title.
	 */
	private static class ThemeNearbyLocation extends ThemeNearby {
		@Override
		public void orderLocations() {
			LocationHelper.sortByDistanceToLocationTitle(getLocations());
		}
	}
}
