package com.syvito.common;

import org.jsonx.JSONObject;

/**
 * App-wide configuration, read from the app's config JSON (destinationID, db_variant,
 * productionWeatherURL, producePhotosInBundle, ...). The last object constructed is
 * AbstractApp.instance.
 */
public abstract class AbstractApp {

	public static AbstractApp instance;

	private JSONObject config;

	protected AbstractApp(JSONObject _config) {
		config = _config;
		AbstractApp.instance = this;
	}

	public String getDestinationID() {
		return getString("destinationID", null);
	}

	/**
	 * The database variant: the part of the update server's path after the destination.
	 */
	public String db_variant() {
		return getString("db_variant", null);
	}

	public String getString(String _key, String _otherwise) {
		return ItemJSON.getString(config, _key, _otherwise);
	}

	public boolean getBoolean(String _key, boolean _otherwise) {
		return ItemJSON.getBoolean(config, _key, _otherwise);
	}
}
