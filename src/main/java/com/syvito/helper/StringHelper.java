package com.syvito.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Null-safe string helpers.
 */
public class StringHelper {

	public static boolean isEmpty(String _s) {
		return _s == null || _s.length() == 0;
	}

	public static boolean isNotEmpty(String _s) {
		return !isEmpty(_s);
	}

	/**
	 * Equal strings, or both null.
	 */
	public static boolean isSame(String _a, String _b) {
		return _a == null ? _b == null : _a.equals(_b);
	}

	/**
	 * The first value that is not null, or "" if all are null. unnulled(s) gives s or "", and
	 * unnulled(s, otherwise) gives s or otherwise.
	 */
	public static String unnulled(String... _values) {
		for (String value : _values) {
			if (value != null) {
				return value;
			}
		}
		return "";
	}

	/**
	 * null for an empty string, else the string itself.
	 */
	public static String nulled(String _s) {
		return isEmpty(_s) ? null : _s;
	}

	/**
	 * Like String.compareTo; null sorts before any string.
	 */
	public static int compareTo(String _a, String _b) {
		if (_a == null || _b == null) {
			return (_a == null ? 0 : 1) - (_b == null ? 0 : 1);
		}
		return _a.compareTo(_b);
	}

	/**
	 * Like String.compareToIgnoreCase; null sorts before any string.
	 */
	public static int compareToIgnoreCase(String _a, String _b) {
		if (_a == null || _b == null) {
			return (_a == null ? 0 : 1) - (_b == null ? 0 : 1);
		}
		return _a.compareToIgnoreCase(_b);
	}

	/**
	 * False for a null string.
	 */
	public static boolean startsWith(String _s, String _prefix) {
		return _s != null && _s.startsWith(_prefix);
	}

	/**
	 * False for a null string.
	 */
	public static boolean endsWith(String _s, String _suffix) {
		return _s != null && _s.endsWith(_suffix);
	}

	public static String join(List<String> _values, String _separator) {
		StringBuilder sb = new StringBuilder();
		for (String value : _values) {
			if (sb.length() > 0) {
				sb.append(_separator);
			}
			sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * Puts _pad in front of _s until it is at least _len long: lpad("5", "0", 2) is "05".
	 */
	public static String lpad(String _s, String _pad, int _len) {
		StringBuilder sb = new StringBuilder(_s);
		while (sb.length() < _len) {
			sb.insert(0, _pad);
		}
		return sb.toString();
	}

	/**
	 * Removes every leading character that occurs in _chars: lstrip("007", "0") is "7".
	 */
	public static String lstrip(String _s, String _chars) {
		int start = 0;
		while (start < _s.length() && _chars.indexOf(_s.charAt(start)) >= 0) {
			start++;
		}
		return _s.substring(start);
	}

	/**
	 * Removes leading and trailing white space.
	 */
	public static String strip(String _s) {
		return _s.trim();
	}

	/**
	 * Escapes text for HTML: &amp; &lt; &gt; &quot; and &#39;.
	 */
	public static String u2h(String _s) {
		return _s.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * The MD5 digest of the UTF-8 bytes of _s, as 32 lower-case hex digits.
	 */
	public static String MD5(String _s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(_s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException x) {
			throw new IllegalStateException(x);
		}
	}

	/**
	 * Puts 32 hex digits (an MD5) into GUID form, 8-4-4-4-12.
	 */
	public static String guid2guid(String _hex) {
		return _hex.substring(0, 8) + "-" + _hex.substring(8, 12) + "-" + _hex.substring(12, 16) + "-"
				+ _hex.substring(16, 20) + "-" + _hex.substring(20, 32);
	}
}
