package com.syvito.common;

import org.jsonx.JSONObject;

/**
 * Registry of themes. The instance is the database-backed ThemeManagerDB.
 */
public abstract class ThemeManager {

	public static ThemeManager instance() {
		return ThemeManagerDB.instance();
	}

	public abstract void addOrUpdateTheme(JSONObject _d);

	public abstract void removeThemeByGUID(String _guid);
}
