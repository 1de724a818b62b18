package com.syvito.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.syvito.common.LL;
import com.syvito.common.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Map" tab of a location: the map centred on it, with its marker.
 */
public class ActivityLocationMap extends MapActivity {

	/**
	 * Opens the device's map app on _ll, which plans the route there from the device's position.
	 */
	public static void mapRoute(Activity _current, LL _ll) {
		String ll = _ll.latitude + "," + _ll.longitude;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + ll + "?q=" + ll));
		_current.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map);

		Location location = AbstractTab.getCurrentTab().getLocation();
		List<Location> locations = new ArrayList<Location>();
		locations.add(location);

		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.getOverlays().add(new LocationsOverlay.HIMarker(locations, null));
		LL ll = location.getLL();
		MapController mapController = mapView.getController();
		mapController.setCenter(new GeoPoint(ll.getLatitudeE6(), ll.getLongitudeE6()));
		mapController.setZoom(16);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
