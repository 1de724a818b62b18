// Stand-in for outside code: the Google Maps API v1 add-on (com.google.android.maps), which is not
// in the SDK jar nor in any Maven repository. It draws no map tiles, only its overlays.
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * A map view: keeps its overlays and its controller, and draws the overlays in order.
 */
public class MapView extends View {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}

	public MapView(Context _context, String _apiKey) {
		super(_context);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * Web Mercator projection around the controller's centre at its zoom level (256 pixel tiles).
	 */
	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint _in, Point _out) {
				GeoPoint center = controller.getCenter() != null ? controller.getCenter() : new GeoPoint(0, 0);
				double scale = 256.0 * Math.pow(2, controller.getZoom());
				_out.x = (int) Math.round(getWidth() / 2.0 + (mercatorX(_in) - mercatorX(center)) * scale);
				_out.y = (int) Math.round(getHeight() / 2.0 + (mercatorY(_in) - mercatorY(center)) * scale);
				return _out;
			}
		};
	}

	private static double mercatorX(GeoPoint _p) {
		return (_p.getLongitudeE6() / 1E6 + 180.0) / 360.0;
	}

	private static double mercatorY(GeoPoint _p) {
		double sin = Math.sin(Math.toRadians(_p.getLatitudeE6() / 1E6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	@Override
	protected void onDraw(Canvas _canvas) {
		super.onDraw(_canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(_canvas, this, false);
		}
	}
}
