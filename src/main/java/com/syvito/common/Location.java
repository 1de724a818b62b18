/*
 * Declares what the app needs from any place or event: identity, type and coordinates, event dates
 * and their display strings, flags, address parts, themes, link URLs, distances, icon, favorite
 * status and raw JSON access. LocationDB implements it by keeping a few fields itself and reading
 * the rest from a per-GUID JSON record.
 */
package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * Location interface for all Location-based objects.
 */

public interface Location extends AbstractItem {
	public String getGUID();
	public String ltype();
	public boolean isLType(String _ltype);
	public LL getLL();
	public String getEventStart();
	public String getEventEnd();
	public String getEventDays();
	public String getEventStartFormatted();
	public boolean isEventOnDay(int _dayOfWeek);
	public boolean isEvent();
	public boolean isIgnoreInNearby();
	public boolean isFeatured();
	public boolean isInaccurate();
	public boolean isFarFuture();
	public boolean isExpired();
	public String getNeighbourhood();
	public String getNeighbourhoodOrLocality();
	public String getAddressShort();
	public String getAddressLong(String separator);
	public String getAddressLong();
	public List<Theme> getThemes();
	public Theme getTheme();
	public boolean hasTheme(Theme _theme);
	public String getContent();
	public String getEventInfo();
	public boolean hasPhotos();
	public String getEMail();
	public String getExtendedAddress();
	public String getLocality();
	public String getPhone();
	public String getPostalCode();
	public String getRegionState();
	public String getStreetAddress();
	public String getContentURL();
	public String getPhotosURL();
	public String getURL();
	public String getBookingURL();
	public String getMenuURL();
	/**
	 * In LocationDB each distance getter returns a cached value. It stays negative, and so reads
	 * as unset, until the matching update method computes it.
	 */
	public boolean hasDistanceToUser();
	public double getDistanceToUser();
	public void updateDistanceUser();
	public boolean hasDistanceToLocation();
	public double getDistanceToLocation();
	public void updateDistanceLocation(Location _other);
	public String getDistanceToLocationAsString();
	public String getDistance(); // also defined by AbstractItem
	public Object getIconBitmap();
	/**
	 * In LocationDB this drops the cached themes and event text so they are rebuilt on next use.
	 */
	public void scrubMemory();
	public void setFavorite(boolean _isFavorite);
	public boolean isFavorite();
	public JSONObject getD();
	public int getInt(String _key, int _otherwise);
	public String getSummary();
	public String getTitle();
}
