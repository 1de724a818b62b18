package com.syvito.helper;

import android.util.Log;

/**
 * Debug and error logging through android.util.Log. The tag is the class name (without its
 * package) of the object or Class passed as "who"; the parts are joined with spaces.
 */
public class LogHelper {

	private static final String MARKER_TAG = "LogHelper";

	/**
	 * Logs the parts at debug level when _enabled is true.
	 */
	public static void debug(boolean _enabled, Object _who, Object... _parts) {
		if (_enabled) {
			Log.d(tag(_who), join(_parts));
		}
	}

	/**
	 * Logs the parts at error level when _enabled is true; the first Throwable among the parts is
	 * logged with its stack trace.
	 */
	public static void error(boolean _enabled, Object _who, Object... _parts) {
		if (_enabled) {
			Throwable throwable = null;
			for (Object part : _parts) {
				if (part instanceof Throwable) {
					throwable = (Throwable) part;
					break;
				}
			}
			Log.e(tag(_who), join(_parts), throwable);
		}
	}

	/**
	 * Logs _message and _throwable with its stack trace at error level.
	 */
	public static void error(Object _who, String _message, Throwable _throwable) {
		Log.e(tag(_who), _message, _throwable);
	}

	/**
	 * Logs a marker line, to find a place in a long log.
	 */
	public static void marker(boolean _enabled) {
		if (_enabled) {
			Log.d(MARKER_TAG, "==================== MARKER ====================");
		}
	}

	private static String tag(Object _who) {
		Class<?> c = _who instanceof Class ? (Class<?>) _who : _who.getClass();
		String name = c.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private static String join(Object[] _parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : _parts) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
