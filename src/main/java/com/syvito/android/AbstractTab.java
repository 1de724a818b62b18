package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.common.Translations;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * A navigation tab (menu entry) backed by its JSON record, with the theme and location the user
 * has reached in it. Statically it holds the current tab, the tab a pending navigation goes to,
 * and the nearby and favourites tabs.
 */
public abstract class AbstractTab implements AbstractItem {

	// ========== Static State ==========
	private static AbstractTab currentTab = null;
	private static AbstractTab navigateToTab = null;

	public static TabNearbyLocation tabNearbyLocation = new TabNearbyLocation(makeD(Translations.WHATS_NEARBY));
	public static TabFavorites tabFavorites = new TabFavorites(makeD(Translations.FAVORITES));

	// ========== Member Variables ==========
	protected JSONObject d;
	private Theme theme = null;
	private List<Theme> themeStack = null;
	private List<Theme> themes = null;
	private Location location = null;

	public AbstractTab(JSONObject _d) {
		d = _d;
	}

	private static JSONObject makeD(String _title) {
		JSONObject d = new JSONObject();
		ItemJSON.setString(d, "title", _title);
		return d;
	}

	// ========== Current Tab ==========
	public static AbstractTab getCurrentTab() {
		return currentTab;
	}

	public void makeCurrentTab() {
		currentTab = this;
	}

	// ========== Navigation ==========
	/**
	 * Asks for _tab to be opened at its top: the open lists finish themselves while it is
	 * pending, and the launcher starts it when the stack has unwound to it. A location set on the
	 * tab after this call is opened too (see getNavigateToTabLocation).
	 */
	public static void setNavigateToTab(AbstractTab _tab) {
		navigateToTab = _tab;
		_tab.setLocation(null);
	}

	public static boolean hasNavigateToTab() {
		return navigateToTab != null;
	}

	public static AbstractTab getNavigateToTab() {
		return navigateToTab;
	}

	/**
	 * The location the pending tab is to open at, or null. The lists clear the navigation once
	 * they have opened it; without one, whoever starts the pending tab clears it.
	 */
	public static Location getNavigateToTabLocation() {
		return navigateToTab != null ? navigateToTab.getLocation() : null;
	}

	public static void clearNavigateToTab() {
		navigateToTab = null;
	}

	/**
	 * Sets the activity title from the "AbstractTab.title" extra when there is one.
	 */
	public static void commonActivityIntentSetup(Activity _activity, Intent _intent) {
		if (_intent != null) {
			String title = _intent.getStringExtra("AbstractTab.title");
			if (!StringHelper.isEmpty(title)) {
				_activity.setTitle(title);
			}
		}
	}

	// ========== Tab Behaviour ==========
	public boolean needsDB() {
		return true;
	}

	/**
	 * A tab that needs the database can open once the locations have been loaded.
	 */
	public boolean isOK() {
		return !needsDB() || (AbstractDAB.instance != null && AbstractDAB.instance.isReady());
	}

	public abstract void startActivity(Activity _current);

	// ========== Themes and Locations ==========
	/**
	 * Records the theme reached. The theme stack becomes the given stack followed by the theme,
	 * and the subthemes (may be null) are what the next theme list shows.
	 */
	public void setThemeDetails(Theme _theme, List<Theme> _themeStack, List<Theme> _subthemes) {
		theme = _theme;
		themeStack = new ArrayList<Theme>();
		if (_themeStack != null) {
			themeStack.addAll(_themeStack);
		}
		if (_theme != null) {
			themeStack.add(_theme);
		}
		themes = _subthemes;
	}

	public Theme getTheme() {
		return theme;
	}

	/**
	 * A copy: each theme list owns (and clears) the list it is given.
	 */
	public List<Theme> getThemes() {
		List<Theme> result = new ArrayList<Theme>();
		if (themes != null) {
			result.addAll(themes);
		}
		return result;
	}

	/**
	 * A copy: each theme list owns (and clears) the list it is given.
	 */
	public List<Theme> getThemeStack() {
		List<Theme> result = new ArrayList<Theme>();
		if (themeStack != null) {
			result.addAll(themeStack);
		}
		return result;
	}

	/**
	 * The current theme's locations that lie in each region on the theme stack; empty when there
	 * is no theme.
	 */
	public List<Location> getLocations() {
		Theme t = getTheme();
		List<Location> results = t != null ? t.getLocations() : new ArrayList<Location>();
		for (Theme region : getThemeStack()) {
			if (region.isRegion() && region != t) {
				List<Location> inRegion = new ArrayList<Location>();
				for (Location l : results) {
					if (l.hasTheme(region)) {
						inRegion.add(l);
					}
				}
				results = inRegion;
			}
		}
		return results;
	}

	public String getNoResultsMessage() {
		return getString("noResultsMessage", "No results");
	}

	public AbstractItemAdapter getLocationsListItemAdapter() {
		return null;
	}

	public void setLocation(Location _location) {
		location = _location;
	}

	public Location getLocation() {
		return location;
	}

	// ========== AbstractItem ==========
	/**
	 * The record's value. A record that names no "ltype" (a menu entry) has that of the theme
	 * reached, whose locations the tab lists.
	 */
	public String getString(String _key, String _otherwise) {
		if (StringHelper.isSame(_key, "ltype") && theme != null) {
			return ItemJSON.getString(d, _key, theme.ltype());
		}
		return ItemJSON.getString(d, _key, _otherwise);
	}

	public String getTitle() {
		return getString("title", "");
	}

	public String getGUID() {
		return getString("guid", null);
	}

	public String getSummary() {
		return getString("summary", "");
	}

	public String getContent() {
		return getString("content", "");
	}

	/**
	 * A tab has no position, so no distance.
	 */
	public String getDistance() {
		return "";
	}

	public LL getLL() {
		return null;
	}

	/**
	 * The image named by "imagePath", or null when there is none.
	 */
	public Object getIconBitmap() {
		String path = getString("imagePath", null);
		return StringHelper.isEmpty(path) ? null : DAB.instance.loadImage(path);
	}
}
