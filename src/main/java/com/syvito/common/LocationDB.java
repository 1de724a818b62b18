/*
 * Holds one place or event. A few values (GUID, type, title, coordinates, event dates, theme
 * GUIDs, flags) live in fields, and every other attribute is looked up on each call in the JSON
 * record that LocationManagerDB returns for the GUID. Themes, event display strings and distances
 * are derived on demand and cached in fields, and scrubMemory clears the theme and event caches.
 * Address, expiry and type checks go to LocationHelper, and favorites go to AnnotationManager.
 */
package com.syvito.common;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Encapsulation of a single "location". A Location has a number of required fields,
 * and a possibly larger number of optional descriptors.
 */

public class LocationDB implements Location {

	protected String ltype = AbstractDAB.LTYPE_LISTING;
	protected String title = "";
	/**
	 * Stored as float and widened to double only when getLL builds a new LL on each call; an unset
	 * location sits at 0,0.
	 */
	protected float lat = 0.0f;
	protected float lon = 0.0f;
	protected String event_start = null;
	protected String event_end = null;
	/**
	 * Order matters: getTheme and getHintedTheme return the first match in this order. The cached
	 * themes list is built from it once, so later changes here are not seen until scrubMemory
	 * clears the cache.
	 */
	protected ArrayList<String> theme_guids = new ArrayList<String>();
	private List<Theme> themes;
	protected String sectionHeader = null;
	private String guid;

	/**
	 * Bit field tested by isInaccurate (0x01), isFeatured (0x02) and isIgnoreInNearby (0x04).
	 */
	protected int flags = 0;

	/**
	 * -1.0 marks a distance not yet computed; the has... methods treat any negative value as
	 * unset.
	 */
	public double distanceToUser = -1.0;
	public double distanceToLocation = -1.0;
	
	/**
	 * Also serves as buildEvent's done marker: while it is null, the event strings are rebuilt.
	 */
	private String eventStartFormatted;

	private String eventInfo;
	
	public LocationDB(String _guid) {
		guid = _guid;
	}
	
	public String getTitle() {
		return StringHelper.unnulled(title);
	}

	public String getSummary() {
		return getString("summary", "");
	}

	public String getString(String _key,String _otherwise) {
		// Five keys are answered from fields, falling back to _otherwise when the field is null.
		// Only "_sectionHeader" returns the field as is, even when it is null. Every other key
		// goes to the JSON record, fetched again on each call.
		return StringHelper.isSame(_key, "guid") ? StringHelper.unnulled(guid, _otherwise) :
			StringHelper.isSame(_key, "title") ? StringHelper.unnulled(title, _otherwise) :
			StringHelper.isSame(_key, "event_start") ? StringHelper.unnulled(event_start, _otherwise) :
			StringHelper.isSame(_key, "event_end") ? StringHelper.unnulled(event_end, _otherwise) :
			StringHelper.isSame(_key, "_sectionHeader") ? sectionHeader :
			ItemJSON.getString(getD(), _key, _otherwise);
	}

	public int getInt(String _key,int _otherwise) {
		return ItemJSON.getInt(getD(), _key, _otherwise);
	}

	public boolean getBoolean(String _key,boolean _otherwise) {
		return ItemJSON.getBoolean(getD(), _key, _otherwise);
	}

	public JSONObject getD() {
		return LocationManagerDB.instance().getD(guid);
	}

	public void setSectionHeader(String _sectionHeader) {
		sectionHeader = _sectionHeader;
	}

	/**
	 * A null list is a no-op, and items that are not LocationDB are skipped.
	 */
	public static void clearSectionHeaders(List<? extends AbstractItem> _items) {
		if (_items != null) {
			for (AbstractItem i : _items) {
				if (i instanceof LocationDB) {
					((LocationDB) i).sectionHeader = null;
				}
			}
		}
	}

	public String getGUID() {
		return guid;
	}

	public String ltype() {
		return ltype;
	}

	public LL getLL() {
		return new LL(lat, lon);
	}

	public String getEventStart() {
		return StringHelper.unnulled(event_start);
	}

	public String getEventEnd() {
		return StringHelper.unnulled(event_end);
	}

	public String getEventDays() {
		return null;
	}
	public boolean isEventOnDay(int _dayOfWeek) {
		return false;
	}

	public String getNeighbourhood() {
		return getLocality();
	}

	public String getNeighbourhoodOrLocality() {
		return getLocality();
	}

	public boolean isLType(String _ltype) {
		return LocationHelper.isLType(this, _ltype);
	}

	public String getAddressShort() {
		return LocationHelper.getAddressShort(this);
	}

	public String getAddressLong(String _separator) {
		return LocationHelper.getAddressLong(this, _separator);
	}

	public String getAddressLong() {
		return LocationHelper.getAddressLong(this);
	}

	public List<Theme> getThemes() {
		// Builds the list on first call by looking up each GUID in order, then returns the same
		// list until scrubMemory clears it. Callers of the selectors below get null entries
		// skipped.
		if (themes == null) {
			themes = new ArrayList<Theme>();
			for (String theme_guid : theme_guids) {
				themes.add(ThemeManagerDB.instance().getThemeByGUID(theme_guid));
			}
		}
		return themes;
	}

	/**
	 * Prefers the hint theme, then a non-region theme with a supertheme,
	 * then any non-region theme, then the first theme.
	 */
	public Theme getHintedTheme() {
		// Example: with no hint match and themes [region, cafe without supertheme, espresso with
		// supertheme], the second pass returns espresso. With [region, cafe], the third pass
		// returns cafe.
		List<Theme> themes = getThemes();
		if (!themes.isEmpty()) {
			for (Theme theme : themes) {
				if (theme != null && !theme.isRegion() && StringHelper.isSame(theme.getGUID(), Theme.getHintThemeGUID())) {
					return theme;
				}
			}
			for (Theme theme : themes) {
				if (theme != null && !theme.isRegion() && theme.hasSupertheme()) {
					return theme;
				}
			}
			for (Theme theme : themes) {
				if (theme != null && !theme.isRegion()) {
					return theme;
				}
			}
			// Reached only when every entry is a region or null, so the result may be a region
			// theme or null.
			return themes.get(0);
		} else {
			return null;
		}
	}

	public Theme getTheme() {
		// Same order as getHintedTheme without the hint-theme pass.
		List<Theme> themes = getThemes();
		if (!themes.isEmpty()) {
			for (Theme theme : themes) {
				if (theme != null && !theme.isRegion() && theme.hasSupertheme()) {
					return theme;
				}
			}
			for (Theme theme : themes) {
				if (theme != null && !theme.isRegion()) {
					return theme;
				}
			}
			return themes.get(0);
		} else {
			return null;
		}
	}
	public boolean hasTheme(Theme _theme) {
		// Compares GUIDs against theme_guids directly, so it never builds the theme cache. A null
		// theme gives false.
		boolean result = false;
		if (_theme != null) {
			String guid = _theme.getGUID();
			for (String theme_guid : theme_guids) {
				if (StringHelper.isSame(guid, theme_guid)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	public String getContent() {
		return getString("content", "");
	}
	public boolean hasPhotos() {
		return getBoolean("nphotos", false);
	}
	public String getEMail() {
		return getString("email", "");
	}
	public String getExtendedAddress() {
		return getString("extended_address", "");
	}
	public String getLocality() {
		return getString("locality", "");
	}
	public String getPhone() {
		return getString("phone", "");
	}
	public String getPostalCode() {
		return getString("postal_code", "");
	}
	public String getRegionState() {
		return getString("region_state", "");
	}
	public String getStreetAddress() {
		return getString("street_address", "");
	}
	public String getURL() {
		return getString("url", "");
	}
	public String getBookingURL() {
		return getString("booking_url", "");
	}
	public String getMenuURL() {
		return getString("menu_url", "");
	}
	/**
	 * Feature flag 0x02.
	 */
	public boolean isFeatured() {
		return (flags & 0x02) != 0;
	}
	/**
	 * Feature flag 0x01.
	 */
	public boolean isInaccurate() {
		return (flags & 0x01) != 0;
	}
	/**
	 * You're only an event if you have a start or an end time.
	 */
	public boolean isEvent() {
		// Either date being non-empty is enough; buildEvent relies on this to decide whether to
		// format anything.
		return !StringHelper.isEmpty(getEventStart()) || !StringHelper.isEmpty(getEventEnd());
	}
	/**
	 * Feature flag 0x04.
	 */
	public boolean isIgnoreInNearby() {
		return (flags & 0x04) != 0;
	}
	public String getEventStartFormatted() {
		// buildEvent runs only while eventStartFormatted is null, so both getters reuse one
		// computation.
		buildEvent();
		return eventStartFormatted;
	}
	public String getEventInfo() {
		buildEvent();
		return eventInfo;
	}
	private void buildEvent() {
		// Non-events get empty strings for both values. Events get a start label of TODAY when the
		// start is empty or not after AbstractDAB's today, and the raw start string otherwise. The
		// comparison is on strings, which orders ISO dates of one format chronologically.
		if (eventStartFormatted == null) {
			if (!isEvent()) {
                eventStartFormatted = "";
                eventInfo = "";
			} else {
				String eventStart = getEventStart();
				boolean eventStartToday = false;
				if (StringHelper.isEmpty(eventStart)) {
	                eventStartFormatted = Translations.TODAY;
	                eventStartToday = true;
				} else if (StringHelper.compareTo(eventStart, AbstractDAB.instance.today) <= 0) {
	                eventStartFormatted = Translations.TODAY;
	                eventStartToday = true;
				} else {
					eventStartFormatted = eventStart; // approximate
				}
				// ... and now the actual start time display is taken care of and we get on with the rest of the info
				Calendar eventStartCalendar = null;
				Calendar eventEndCalendar   = null;
				try {
					// A date that does not parse becomes null. Which branch below runs depends
					// only on which of the two dates parsed.
					Date eventStartDate = DateHelper.parseIsoDate(getEventStart(), null);
					if (eventStartDate != null) {
						eventStartCalendar = Calendar.getInstance();
						eventStartCalendar.setTime(eventStartDate);
					}
					Date eventEndDate = DateHelper.parseIsoDate(getEventEnd(), null);
					if (eventEndDate != null) {
						eventEndCalendar = Calendar.getInstance();
						eventEndCalendar.setTime(eventEndDate);
					}
					// The various nested if queries. Kind of gross.
					if (eventStartCalendar != null && eventEndCalendar != null) {
						if (eventStartCalendar.get(Calendar.YEAR) == eventEndCalendar.get(Calendar.YEAR)) {
							if (eventStartCalendar.get(Calendar.MONTH) == eventEndCalendar.get(Calendar.MONTH)) {
								if (eventStartCalendar.get(Calendar.DAY_OF_MONTH) == eventEndCalendar.get(Calendar.DAY_OF_MONTH)) {
									if (eventStartToday) {
										eventInfo = Translations.TODAY;
									} else {
										int month = eventStartCalendar.get(Calendar.MONTH);
										eventInfo = Translations.months3[month] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
									}
								} else {
									if (eventStartToday) {
										int month = eventStartCalendar.get(Calendar.MONTH);
										eventInfo = Translations.TODAY + " - " + Translations.months3[month] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
									} else {
										int month = eventStartCalendar.get(Calendar.MONTH);
										eventInfo = Translations.months3[month] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + " - " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
									}
								}
							} else {
								// Same year, different months: each side shows its own month and
								// day, and the year appears once at the end.
								if (eventStartToday) {
									int month = eventEndCalendar.get(Calendar.MONTH);
									eventInfo = Translations.TODAY + " - " + Translations.months3[month] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
								} else {
									int eventStartMonth = eventStartCalendar.get(Calendar.MONTH);
									int eventEndMonth = eventEndCalendar.get(Calendar.MONTH);
									eventInfo = Translations.months3[eventStartMonth] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + " - " + Translations.months3[eventEndMonth] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR);
								}
							}
						} else {
							if (eventStartCalendar != null) LogHelper.debug(false, this, "eventStartCalendar", "month=", eventStartCalendar.get(Calendar.MONTH), "when=", eventStartDate);
							if (eventEndCalendar != null) LogHelper.debug(false, this, "eventEndCalendar", "month=", eventEndCalendar.get(Calendar.MONTH), "when=", eventEndDate);
							// Dates in different years show the full date on both sides, or TODAY
							// followed by the end date when the start counts as today.
							if (eventStartToday) {
								int month = eventEndCalendar.get(Calendar.MONTH);
								eventInfo = Translations.TODAY + " - " + Translations.months3[month] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventEndCalendar.get(Calendar.YEAR);
							} else {
								int eventStartMonth = eventStartCalendar.get(Calendar.MONTH);
								int eventEndMonth = eventEndCalendar.get(Calendar.MONTH);
								eventInfo = Translations.months3[eventStartMonth] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR) + " - " + Translations.months3[eventEndMonth] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventEndCalendar.get(Calendar.YEAR);
							}
						}
					} else if (eventStartCalendar != null) {
						// With only a start date, a future start ends in " - " to show an
						// open-ended range.
						if (eventStartToday) {
							eventInfo = Translations.TODAY;
						} else {
							int eventStartMonth = eventStartCalendar.get(Calendar.MONTH);
							eventInfo = Translations.months3[eventStartMonth] + " " + eventStartCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventStartCalendar.get(Calendar.YEAR) + " - ";
						}
					} else if (eventEndCalendar != null) {
						// With only an end date, the start is shown as TODAY. When neither date
						// parses, eventInfo is left as it was, which is null on the first build.
						int eventEndMonth = eventEndCalendar.get(Calendar.MONTH);
						eventInfo = Translations.TODAY + " - " + Translations.months3[eventEndMonth] + " " + eventEndCalendar.get(Calendar.DAY_OF_MONTH) + ", " + eventEndCalendar.get(Calendar.YEAR);
					}
				} catch (ArrayIndexOutOfBoundsException x) {
					// a month outside Translations.months3
					LogHelper.error(this, "unexpected exception formatting event: " + this, x);
					// A month index outside months3 leaves eventStartFormatted already set, so
					// this marker stays cached until scrubMemory.
					eventInfo = "EXCEPTION";
				}
			}
		}
	}

	public boolean isFarFuture() {
		return DateHelper.isFarFuture(getEventStart());
	}

	public boolean isExpired() {
		return LocationHelper.isExpired(this);
	}

	/**
	 * Has location explicitly had the distance to user value been set to something?
	 */
	public boolean hasDistanceToUser() {
		return distanceToUser >= 0.0;
	}

	public double getDistanceToUser() {
		return distanceToUser;
	}

	public void updateDistanceUser() {
		// Recomputed on every call from the current user location; nothing here refreshes it on
		// its own.
		distanceToUser = LL.computeDistanceBetween(getLL(),LL.getUserLocation());
	}

	/**
	 * Has location explicitly had the distance to other location value been set to something?
	 */
	public boolean hasDistanceToLocation() {
		return distanceToLocation >= 0.0;
	}

	public double getDistanceToLocation() {
		return distanceToLocation;
	}

	public void updateDistanceLocation(Location _other) {
		distanceToLocation = LL.computeDistanceBetween(getLL(),_other.getLL());
	}

	/**
	 * NOTE: this is hardwired to Imperial.
	 */
	public String getDistanceToLocationAsString() {
		// Zero and unset distances both yield an empty string, so a location at distance 0 shows
		// no text.
		return distanceToLocation <= 0.0 ? "" : NumberHelper.distanceAsImperial(distanceToLocation);
	}

	/**
	 * NOTE: this is hardwired to Imperial.
	 */
	public String getDistance() {
		return distanceToUser <= 0.0 ? "" : NumberHelper.distanceAsImperial(distanceToUser);
	}

	/**
	 * Icon Bitmap accessed via AbstractItem.getIconBitmap
	 * 
	 * Loaded from the location's own thumbnail URL, or else taken from the hinted theme.
	 */
	public Object getIconBitmap() {
		Object icon;
		// With the has_t flag the icon is loaded from a URL built from the destination ID and
		// GUID. Otherwise the hinted theme's icon is used, or null when there is no theme.
		if (getBoolean("has_t",false)) {
			String iurl = "http://d.city-app.example/t/" + AbstractApp.instance.getDestinationID() + "/" + getGUID();
			LogHelper.debug(true, this, "iurl=", iurl);
			icon = ImageManager.getImageBitmapForURL(iurl);
		} else {
			Theme hintedTheme = getHintedTheme();
			icon = hintedTheme != null ? hintedTheme.getIconBitmap() : null;
		}
		return icon;
	}

	/**
	 * Convenience method.
	 */
	public void setFavorite(boolean _isFavorite) { 
		AnnotationManager.instance().setFavorite(this,_isFavorite);
	}

	/**
	 * Convenience method.
	 */
	public boolean isFavorite() { 
		return AnnotationManager.instance().isFavorite(this);
	}

	public String getContentURL() {
		String url = null;
		// Forecast locations take the configured weather URL template with both placeholders
		// substituted. Example: ".../{{ destinationID }}/{{ GUID }}" becomes
		// ".../<destination>/<guid>". Without a template a fixed host pattern is used.
		if (!StringHelper.isEmpty(getString("forecast", null))) {
			url = AbstractApp.instance.getString("productionWeatherURL",null);
			if (!StringHelper.isEmpty(url)) {
				url = url.replace("{{ destinationID }}", AbstractApp.instance.getDestinationID());
				url = url.replace("{{ GUID }}", getGUID());
			} else {
				url = "http://" + AbstractApp.instance.getDestinationID() + ".city-app.example/weather-" + getGUID() + "/?color=white";
			}
		}

		// Otherwise content_url is used, and a value starting with "l/" is resolved to a local
		// file path. The result may be null.
		if (StringHelper.isEmpty(url)) {
			url = StringHelper.nulled(getString("content_url", null));
			if (StringHelper.startsWith(url, "l/")) {
				url = "file://" + AbstractDAB.instance.getCurrentFile(url);
			}
		}
		// backchannel a bug hint to System.err
		System.err.println("Location<" + getGUID() + ">.getContentURL: returning: " + url);
		return url;
	}

	public String getPhotosURL() {
		String url = getString("photos_url", null);
		// Order of preference: explicit photos_url, then the bundled p.html file when
		// producePhotosInBundle is on and the path exists, then a remote URL. So the result is
		// never empty.
		if (StringHelper.isEmpty(url) && AbstractApp.instance.getBoolean("producePhotosInBundle",false)) {
			String path = AbstractDAB.instance.getPath(getGUID(),"p.html");
			if (path != null) {
				url = "file://" + path;
			}
		}
		if (StringHelper.isEmpty(url)) {
			url = "http://" + AbstractApp.instance.getDestinationID() + ".city-app.example/exact-" + getGUID() + "/p.html";
		}
		return url;
	}
	
	public void scrubMemory() {
		// Clearing this forces buildEvent to recompute both event strings on next access.
		eventStartFormatted = null;
		if (themes != null) {
			LogHelper.debug(false, this, "scrubMemory", "this=", this);
			themes.clear();
			themes = null;
		}
	}
}
