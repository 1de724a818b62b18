// Stand-in for outside code: the Google Maps API v1 add-on (com.google.android.maps), which is not
// in the SDK jar nor in any Maven repository.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over a MapView; subclasses override draw.
 */
public abstract class Overlay {

	public void draw(Canvas _canvas, MapView _mapView, boolean _shadow) {
	}
}
