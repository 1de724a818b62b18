package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.Location;
import com.syvito.common.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * The favourites tab: the locations the user has marked as favourites, shown in
 * ActivityLocationsTab.
 */
public class TabFavorites extends AbstractTab {

	private List<Location> favorites = new ArrayList<Location>();

	public TabFavorites(JSONObject _d) {
		super(_d);
	}

	/**
	 * The favourites as they were when the tab was last opened.
	 */
	@Override
	public List<Location> getLocations() {
		return favorites;
	}

	/**
	 * Collects the favourites and opens their list.
	 */
	@Override
	public void startActivity(Activity _current) {
		favorites = new ArrayList<Location>();
		for (Location l : LocationManager.instance().getLocations()) {
			if (l.isFavorite()) {
				favorites.add(l);
			}
		}
		makeCurrentTab();
		Intent intent = new Intent();
		intent.setClass(_current, ActivityLocationsTab.class);
		_current.startActivity(intent);
	}
}
