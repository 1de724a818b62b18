// Stand-in for outside code: the modified org.json library the app was built against
// (package org.jsonx). Not the original source; parsing and printing go through Android's org.json.
package org.jsonx;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array: an ordered list of values of the same kinds a JSONObject holds.
 */
public class JSONArray {

	private final List<Object> list = new ArrayList<Object>();

	public JSONArray() {
	}

	public JSONArray(String _json) throws JSONException {
		try {
			copyFrom(new org.json.JSONArray(_json));
		} catch (org.json.JSONException x) {
			throw new JSONException(x.getMessage());
		}
	}

	public int length() {
		return list.size();
	}

	/**
	 * The value at _index, or null if the index is out of range.
	 */
	public Object opt(int _index) {
		if (_index < 0 || _index >= list.size()) {
			return null;
		}
		return list.get(_index);
	}

	public JSONObject getJSONObject(int _index) throws JSONException {
		Object value = opt(_index);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		throw new JSONException("JSONArray[" + _index + "] is not a JSONObject.");
	}

	public JSONArray put(Object _value) {
		list.add(_value);
		return this;
	}

	/**
	 * Compact JSON text, or null if a value cannot be written (a non-finite number).
	 */
	@Override
	public String toString() {
		return JSONObject.text(this);
	}

	// --- conversion to and from Android's org.json ---

	void copyFrom(org.json.JSONArray _a) throws org.json.JSONException {
		for (int i = 0; i < _a.length(); i++) {
			list.add(JSONObject.fromAndroid(_a.get(i)));
		}
	}

	org.json.JSONArray toAndroid() throws org.json.JSONException {
		org.json.JSONArray a = new org.json.JSONArray();
		for (Object value : list) {
			a.put(JSONObject.toAndroid(value));
		}
		return a;
	}
}
