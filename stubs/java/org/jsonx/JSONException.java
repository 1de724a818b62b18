// Stand-in for outside code: the modified org.json library the app was built against
// (package org.jsonx). Not the original source; parsing and printing go through Android's org.json.
package org.jsonx;

/**
 * Thrown when JSON text cannot be parsed, a key or index is missing, or a value has the wrong type.
 */
public class JSONException extends Exception {

	public JSONException(String _message) {
		super(_message);
	}
}
