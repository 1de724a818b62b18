package com.syvito.android;

import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Map" tab of a list of locations: the current tab's locations on a map zoomed to show them
 * all.
 */
public class ActivityLocationsMapVF extends MapActivity {

	static final int MAX_ZOOM = 16;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map_vf);

		List<Location> locations = new ArrayList<Location>();
		LLBox box = new LLBox();
		for (Location location : AbstractTab.getCurrentTab().getLocations()) {
			if (LocationsOverlay.isUsable(location)) {
				locations.add(location);
				box.addLL(location.getLL());
			}
		}

		MapView mapView = (MapView) findViewById(R.id.mapview_vf);
		mapView.getOverlays().add(new LocationsOverlay.HIMarker(locations, null));
		if (box.isValid()) {
			LL center = box.getCenter();
			MapController mapController = mapView.getController();
			mapController.setCenter(new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6()));
			mapController.setZoom(zoomForSpan(Math.max(box.getLatitudeSpan(), box.getLongitudeSpan())));
		}
	}

	/**
	 * The closest zoom (at most MAX_ZOOM) that shows _span degrees: each zoom level halves the
	 * 360 degrees a 256 pixel tile spans at level 0.
	 */
	static int zoomForSpan(double _span) {
		int zoom = MAX_ZOOM;
		while (zoom > 1 && _span * (1 << zoom) > 360.0) {
			zoom--;
		}
		return zoom;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
