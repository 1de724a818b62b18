// Stand-in for outside code: the Google Maps API v1 add-on (com.google.android.maps).
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts map positions to screen pixels of a MapView.
 */
public interface Projection {
	Point toPixels(GeoPoint _in, Point _out);
}
