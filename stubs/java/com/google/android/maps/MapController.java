// Stand-in for outside code: the Google Maps API v1 add-on (com.google.android.maps), which is not
// in the SDK jar nor in any Maven repository.
package com.google.android.maps;

/**
 * Keeps the centre and zoom level of its MapView; a change redraws the view.
 */
public class MapController {

	private final MapView mapView;
	private GeoPoint center;
	private int zoom = 1;

	MapController(MapView _mapView) {
		mapView = _mapView;
	}

	public void setCenter(GeoPoint _center) {
		center = _center;
		mapView.postInvalidate();
	}

	public GeoPoint getCenter() {
		return center;
	}

	int getZoom() {
		return zoom;
	}

	/**
	 * Returns the new zoom level.
	 */
	public int setZoom(int _zoom) {
		zoom = _zoom;
		mapView.postInvalidate();
		return zoom;
	}
}
