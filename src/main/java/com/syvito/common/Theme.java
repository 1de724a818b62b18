package com.syvito.common;

import com.syvito.android.AbstractTab;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

/**
 * A category of locations, backed by its theme record ("guid", "title", "ltype", "ttype",
 * "superthemes" = array of theme guids, "imagePath"). The locations are added by the theme
 * manager when it loads the themes.
 */
public class Theme extends ItemJSON {

	private List<Location> locations = new ArrayList<Location>();

	/**
	 * The icon, loaded on first use and dropped by scrubMemory.
	 */
	private Object iconBitmap;

	protected Theme() {
		super();
	}

	public Theme(JSONObject _d) {
		super(_d);
	}

	/**
	 * The guid of the theme the user is browsing (the current tab's theme), or null. Locations in
	 * several themes prefer it for their icon.
	 */
	public static String getHintThemeGUID() {
		AbstractTab tab = AbstractTab.getCurrentTab();
		Theme theme = tab == null ? null : tab.getTheme();
		return theme == null ? null : theme.getGUID();
	}

	/**
	 * The type of the locations in this theme; "listing" when the record gives none.
	 */
	public String ltype() {
		return getString("ltype", AbstractDAB.LTYPE_LISTING);
	}

	public boolean isRegion() {
		return StringHelper.isSame(getString("ttype", null), AbstractDAB.TTYPE_REGION);
	}

	public boolean hasSupertheme() {
		return !getSuperthemeGUIDs().isEmpty();
	}

	@Override
	public Object getIconBitmap() {
		if (iconBitmap == null) {
			iconBitmap = super.getIconBitmap();
		}
		return iconBitmap;
	}

	/**
	 * Drops the icon and the locations; the theme manager builds new themes when it reloads.
	 */
	public void scrubMemory() {
		iconBitmap = null;
		locations.clear();
	}

	public void addLocation(Location _location) {
		locations.add(_location);
	}

	public void addLocations(List<Location> _locations) {
		locations.addAll(_locations);
	}

	/**
	 * Nearest to the user first (when the user's position is known), then by title.
	 */
	public void orderLocations() {
		LocationHelper.sortByDistanceTitle(locations);
	}

	public void truncateLocations(int _max) {
		if (locations.size() > _max) {
			locations.subList(_max, locations.size()).clear();
		}
	}

	public List<Location> getLocations() {
		return locations;
	}

	/**
	 * The other (non-region) themes of the locations in this region, by title.
	 */
	public List<Theme> getThemesInThisRegion() {
		Set<Theme> themes = new LinkedHashSet<Theme>();
		for (Location l : locations) {
			for (Theme theme : l.getThemes()) {
				if (theme != null && theme != this && !theme.isRegion()) {
					themes.add(theme);
				}
			}
		}
		List<Theme> results = new ArrayList<Theme>(themes);
		Collections.sort(results, new Comparator<Theme>() {
			public int compare(Theme _a, Theme _b) {
				return StringHelper.compareToIgnoreCase(_a.getTitle(), _b.getTitle());
			}
		});
		return results;
	}

	/**
	 * The themes (of this theme's ltype) that name this theme among their superthemes. Regions on
	 * the stack of themes the user came through narrow them to those with locations in each
	 * region.
	 */
	public List<Theme> getSubthemesUsingSuperthemes(List<Theme> _superthemeStack) {
		List<Theme> results = new ArrayList<Theme>();
		for (Theme theme : ThemeManagerDB.instance().themes_for_ltype(ltype(), true)) {
			if (theme.getSuperthemeGUIDs().contains(getGUID()) && theme.fitsRegions(_superthemeStack)) {
				results.add(theme);
			}
		}
		return results;
	}

	private boolean fitsRegions(List<Theme> _themes) {
		for (Theme region : _themes) {
			if (region.isRegion() && !hasLocationIn(region)) {
				return false;
			}
		}
		return true;
	}

	private boolean hasLocationIn(Theme _other) {
		for (Location l : locations) {
			if (l.hasTheme(_other)) {
				return true;
			}
		}
		return false;
	}

	private List<String> getSuperthemeGUIDs() {
		List<String> guids = new ArrayList<String>();
		JSONArray a = ItemJSON.getJSONArray(getD(), "superthemes");
		for (int i = 0; a != null && i < a.length(); i++) {
			Object guid = a.opt(i);
			if (guid != null) {
				guids.add(guid.toString());
			}
		}
		return guids;
	}
}
