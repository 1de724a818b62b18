/*
 * Wraps a Location so it can be passed where only an AbstractItem is wanted. Every method forwards
 * to the wrapped object, so results and exceptions are exactly those of the Location given to the
 * constructor, which is stored without a null check.
 */
package com.syvito.common;

/**
 * Location/AbstractItem adapter class for "delegate" use cases.
 */
public class LocationAdapter implements AbstractItem {
	protected Location location;

	public LocationAdapter(Location _location) {
		location = _location;
	}
	/**
	 * Icon Bitmap accessed via AbstractItem.getIconBitmap, delegated to the wrapped location.
	 */
	public Object getIconBitmap() {
		return location.getIconBitmap();
	}

	public String getTitle() {
		return location.getTitle();
	}

	public String getSummary() {
		return location.getSummary();
	}

	public String getContent() {
		return location.getContent();
	}

	public String getDistance() {
		return location.getDistance();
	}

	@Override
	public String getGUID() {
		return location.getGUID();
	}

	@Override
	public LL getLL() {
		return location.getLL();
	}

	@Override
	public String getString(String _key, String _otherwise) {
		return location.getString(_key, _otherwise);
	}
}
