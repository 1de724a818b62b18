// Stand-in for outside code: the Google Maps API v1 add-on (com.google.android.maps), which is not
// in the SDK jar nor in any Maven repository. A plain activity base; it shows no map tiles.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base class of activities that host a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the activity shows a route (the maps service asked this for its terms of use).
	 */
	protected abstract boolean isRouteDisplayed();
}
