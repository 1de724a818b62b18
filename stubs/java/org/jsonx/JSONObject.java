// Stand-in for outside code: the modified org.json library the app was built against
// (package org.jsonx). Not the original source; parsing and printing go through Android's org.json.
package org.jsonx;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: an ordered map of keys to values (String, Number, Boolean, JSONObject, JSONArray
 * or org.json.JSONObject.NULL for a JSON null). Iterating over it gives its keys.
 */
public class JSONObject implements Iterable<String> {

	public Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	public JSONObject(String _json) throws JSONException {
		try {
			copyFrom(new org.json.JSONObject(_json));
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	public boolean has(String _key) {
		return map.containsKey(_key);
	}

	public Object get(String _key) throws JSONException {
		Object value = map.get(_key);
		if (value == null) {
			throw new JSONException("JSONObject[" + org.json.JSONObject.quote(_key) + "] not found.");
		}
		return value;
	}

	public Object opt(String _key) {
		return map.get(_key);
	}

	public String getString(String _key) throws JSONException {
		return get(_key).toString();
	}

	/**
	 * A null value removes the key, as in org.json.
	 */
	public JSONObject put(String _key, Object _value) throws JSONException {
		if (_key == null) {
			throw new JSONException("Null key.");
		}
		if (_value == null) {
			map.remove(_key);
		} else {
			map.put(_key, _value);
		}
		return this;
	}

	public Object remove(String _key) {
		return map.remove(_key);
	}

	public int length() {
		return map.size();
	}

	public Iterator<String> iterator() {
		return map.keySet().iterator();
	}

	/**
	 * Copies every key of _other into this object; keys already here are overwritten.
	 */
	public void putAll(JSONObject _other) {
		map.putAll(_other.map);
	}

	/**
	 * Compact JSON text, or null if a value cannot be written (a non-finite number).
	 */
	@Override
	public String toString() {
		return text(this);
	}

	/**
	 * The compact JSON text of an object or array, or null if a value cannot be written.
	 */
	static String text(Object _value) {
		try {
			return toAndroid(_value).toString();
		} catch (org.json.JSONException x) {
			return null;
		}
	}

	// --- conversion to and from Android's org.json ---

	void copyFrom(org.json.JSONObject _d) throws org.json.JSONException {
		Iterator<String> keys = _d.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, fromAndroid(_d.get(key)));
		}
	}

	org.json.JSONObject toAndroid() throws org.json.JSONException {
		org.json.JSONObject d = new org.json.JSONObject();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			d.put(e.getKey(), toAndroid(e.getValue()));
		}
		return d;
	}

	static Object fromAndroid(Object _value) throws org.json.JSONException {
		if (_value instanceof org.json.JSONObject) {
			JSONObject d = new JSONObject();
			d.copyFrom((org.json.JSONObject) _value);
			return d;
		}
		if (_value instanceof org.json.JSONArray) {
			JSONArray a = new JSONArray();
			a.copyFrom((org.json.JSONArray) _value);
			return a;
		}
		return _value;
	}

	static Object toAndroid(Object _value) throws org.json.JSONException {
		if (_value instanceof JSONObject) {
			return ((JSONObject) _value).toAndroid();
		}
		if (_value instanceof JSONArray) {
			return ((JSONArray) _value).toAndroid();
		}
		return _value;
	}
}
