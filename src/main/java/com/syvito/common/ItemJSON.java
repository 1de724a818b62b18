package com.syvito.common;

import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * An AbstractItem backed by a JSON record, plus static accessors that read JSON records without
 * throwing. Keys given to the static getters may be dotted paths ("item.content"); numbers and
 * booleans may be stored as strings.
 */
public class ItemJSON implements AbstractItem {

	protected JSONObject d;

	public ItemJSON() {
		this(new JSONObject());
	}

	public ItemJSON(JSONObject _d) {
		d = _d;
	}

	public JSONObject getD() {
		return d;
	}

	public String getString(String _key, String _otherwise) {
		return getString(d, _key, _otherwise);
	}

	public void setString(String _key, String _value) {
		setString(d, _key, _value);
	}

	public int getInt(String _key, int _otherwise) {
		return getInt(d, _key, _otherwise);
	}

	public String getGUID() {
		return getString("guid", null);
	}

	public String getTitle() {
		return getString("title", "");
	}

	public String getSummary() {
		return getString("summary", "");
	}

	public String getContent() {
		return getString("content", "");
	}

	/**
	 * From the user's position to the item's own (see getLL), rendered as LocationDB renders it;
	 * empty without a fix or without a position.
	 */
	public String getDistance() {
		double distance = LL.computeDistanceBetween(getLL(), LL.getUserLocation());
		return distance <= 0.0 ? "" : NumberHelper.distanceAsImperial(distance);
	}

	/**
	 * The position from "latitude" and "longitude", or null when either is missing.
	 */
	public LL getLL() {
		Number lat = toNumber(find(d, "latitude"));
		Number lon = toNumber(find(d, "longitude"));
		return (lat == null || lon == null) ? null : new LL(lat.doubleValue(), lon.doubleValue());
	}

	/**
	 * The image file named by "imagePath", loaded through the data holder; null when there is none.
	 */
	public Object getIconBitmap() {
		String path = getString("imagePath", null);
		return StringHelper.isEmpty(path) ? null : AbstractDAB.instance.loadImage(path);
	}

	// ========== Static accessors ==========

	/**
	 * The object holding the last segment of a dotted key: _d itself for a plain key, null when a
	 * segment on the way is missing or not an object.
	 */
	public static JSONObject navigateTo(JSONObject _d, String _dottedKey) {
		JSONObject jd = _d;
		String[] segments = _dottedKey.split("\\.");
		for (int i = 0; jd != null && i < segments.length - 1; i++) {
			Object o = jd.opt(segments[i]);
			jd = (o instanceof JSONObject) ? (JSONObject) o : null;
		}
		return jd;
	}

	/**
	 * The last segment of a dotted key.
	 */
	public static String tailKey(String _dottedKey) {
		return _dottedKey.substring(_dottedKey.lastIndexOf('.') + 1);
	}

	public static String getString(JSONObject _d, String _key, String _otherwise) {
		return asString(find(_d, _key), _otherwise);
	}

	/**
	 * Reads _key literally (it may hold '.' or '/', as file names do).
	 */
	public static String getStringForKey(JSONObject _d, String _key, String _otherwise) {
		return asString(_d == null ? null : _d.opt(_key), _otherwise);
	}

	public static int getInt(JSONObject _d, String _key, int _otherwise) {
		Number n = toNumber(find(_d, _key));
		return n == null ? _otherwise : n.intValue();
	}

	public static long getLong(JSONObject _d, String _key, long _otherwise) {
		Number n = toNumber(find(_d, _key));
		return n == null ? _otherwise : n.longValue();
	}

	/**
	 * Booleans as they are, numbers (such as a count) true when non-zero, and the strings "true"
	 * and "false" or a number.
	 */
	public static boolean getBoolean(JSONObject _d, String _key, boolean _otherwise) {
		Object o = find(_d, _key);
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		if (o instanceof String) {
			String s = ((String) o).trim();
			if (s.equalsIgnoreCase("true")) {
				return true;
			}
			if (s.equalsIgnoreCase("false")) {
				return false;
			}
		}
		Number n = toNumber(o);
		return n == null ? _otherwise : n.doubleValue() != 0;
	}

	public static JSONObject getJSONObject(JSONObject _d, String _key) {
		Object o = find(_d, _key);
		return (o instanceof JSONObject) ? (JSONObject) o : null;
	}

	public static JSONArray getJSONArray(JSONObject _d, String _key) {
		Object o = find(_d, _key);
		return (o instanceof JSONArray) ? (JSONArray) o : null;
	}

	/**
	 * The object elements of _a in order; other elements are left out.
	 */
	public static Iterable<JSONObject> iterateJSONObject(JSONArray _a) {
		List<JSONObject> results = new ArrayList<JSONObject>();
		for (int i = 0; _a != null && i < _a.length(); i++) {
			Object o = _a.opt(i);
			if (o instanceof JSONObject) {
				results.add((JSONObject) o);
			}
		}
		return results;
	}

	/**
	 * A null value removes the key.
	 */
	public static void setString(JSONObject _d, String _key, String _value) {
		put(_d, _key, _value);
	}

	public static void setLong(JSONObject _d, String _key, long _value) {
		put(_d, _key, Long.valueOf(_value));
	}

	/**
	 * Puts each "<key>_<locale>" value of _d in place of "<key>", so the record reads in _locale.
	 */
	public static void localizeJSONObject(JSONObject _d, String _locale) {
		String suffix = "_" + _locale;
		List<String> keys = new ArrayList<String>();
		for (String key : _d) {
			if (key.length() > suffix.length() && key.endsWith(suffix)) {
				keys.add(key);
			}
		}
		for (String key : keys) {
			put(_d, key.substring(0, key.length() - suffix.length()), _d.opt(key));
		}
	}

	// ========== Internals ==========

	private static void put(JSONObject _d, String _key, Object _value) {
		try {
			_d.put(_key, _value);
		} catch (JSONException x) {
			// only a null key is refused
			throw new IllegalArgumentException(x);
		}
	}

	/**
	 * The value at a dotted key, or null when it is missing or a JSON null.
	 */
	private static Object find(JSONObject _d, String _key) {
		JSONObject jd = _d == null ? null : navigateTo(_d, _key);
		Object o = jd == null ? null : jd.opt(tailKey(_key));
		// a JSON null (org.json's NULL) equals null
		return (o == null || o.equals(null)) ? null : o;
	}

	private static String asString(Object _o, String _otherwise) {
		return (_o == null || _o.equals(null)) ? _otherwise : _o.toString();
	}

	/**
	 * A Number as it is, a numeric string parsed; otherwise null.
	 */
	private static Number toNumber(Object _o) {
		if (_o instanceof Number) {
			return (Number) _o;
		}
		if (_o instanceof String) {
			String s = ((String) _o).trim();
			try {
				return Long.valueOf(s);
			} catch (NumberFormatException x) {
				try {
					return Double.valueOf(s);
				} catch (NumberFormatException y) {
					return null;
				}
			}
		}
		return null;
	}
}
