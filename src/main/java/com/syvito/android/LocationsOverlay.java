package com.syvito.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.syvito.common.LL;
import com.syvito.common.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts locations on a map.
 */
public class LocationsOverlay {

	/**
	 * A location can be put on the map when its position is accurate and valid.
	 */
	public static boolean isUsable(Location _location) {
		return !_location.isInaccurate() && _location.getLL().isValid();
	}

	/**
	 * Map overlay marking each usable location: with the marker bitmap (its bottom centre on the
	 * position), or with a dot when there is no bitmap.
	 */
	public static class HIMarker extends Overlay {

		private static final float DOT_RADIUS = 8.0f;

		private final List<Location> locations;
		private final Bitmap marker;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public HIMarker(List<Location> _locations, Bitmap _marker) {
			locations = new ArrayList<Location>(_locations);
			marker = _marker;
			paint.setColor(Color.RED);
		}

		@Override
		public void draw(Canvas _canvas, MapView _mapView, boolean _shadow) {
			if (_shadow) {
				return;
			}
			Point point = new Point();
			for (Location location : locations) {
				if (isUsable(location)) {
					LL ll = location.getLL();
					_mapView.getProjection().toPixels(new GeoPoint(ll.getLatitudeE6(), ll.getLongitudeE6()), point);
					if (marker != null) {
						_canvas.drawBitmap(marker, point.x - marker.getWidth() / 2, point.y - marker.getHeight(), paint);
					} else {
						_canvas.drawCircle(point.x, point.y, DOT_RADIUS, paint);
					}
				}
			}
		}
	}
}
