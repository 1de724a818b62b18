package com.syvito.common;

import com.syvito.helper.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * File and HTTP I/O for the updater. Downloads use HttpURLConnection, so they go through the JVM's
 * proxy settings (http.proxyHost, http.proxyPort) when those are set. Files are written to a
 * temporary file first and then renamed into place.
 */
public class DABIO {

	public enum DownloadResult {
		UPDATED, UNCHANGED, ERROR
	}

	/**
	 * The verbose flag that DABUpdateDB adds to its download flags.
	 */
	static final int FLAG_VERBOSE = 0x1000;

	/**
	 * Downloads _url into _path. UNCHANGED when the file already holds the same bytes, UPDATED
	 * when it was written, ERROR when the download or the write failed.
	 */
	public static DownloadResult loadFromURLIntoFile(String _url, String _path, int _flags) {
		boolean verbose = (_flags & FLAG_VERBOSE) != 0;
		byte[] data = loadFromURL(_url);
		if (data == null) {
			return DownloadResult.ERROR;
		}
		File file = new File(_path);
		try {
			if (file.exists() && Arrays.equals(data, readFile(file))) {
				LogHelper.debug(verbose, DABIO.class, "loadFromURLIntoFile", "unchanged", "url=", _url, "path=", _path);
				return DownloadResult.UNCHANGED;
			}
			writeFile(file, data);
			LogHelper.debug(verbose, DABIO.class, "loadFromURLIntoFile", "updated", "url=", _url, "path=", _path, "bytes=", data.length);
			return DownloadResult.UPDATED;
		} catch (IOException x) {
			LogHelper.error(true, DABIO.class, "loadFromURLIntoFile", "could not write", "path=", _path, x);
			return DownloadResult.ERROR;
		}
	}

	/**
	 * The parsed JSON object in the file, or null when it is missing or unreadable.
	 */
	public static JSONObject loadJSONObjectFromFile(String _path) {
		File file = new File(_path);
		if (!file.exists()) {
			return null;
		}
		try {
			return new JSONObject(new String(readFile(file), StandardCharsets.UTF_8));
		} catch (IOException x) {
			LogHelper.error(true, DABIO.class, "loadJSONObjectFromFile", "could not read", "path=", _path, x);
		} catch (JSONException x) {
			LogHelper.error(true, DABIO.class, "loadJSONObjectFromFile", "not a JSON object", "path=", _path, x);
		}
		return null;
	}

	/**
	 * The JSON array served at _url, or null when the download fails or is not a JSON array.
	 */
	public static JSONArray loadJSONArrayFromURL(String _url) {
		byte[] data = loadFromURL(_url);
		if (data == null) {
			return null;
		}
		try {
			return new JSONArray(new String(data, StandardCharsets.UTF_8));
		} catch (JSONException x) {
			LogHelper.error(true, DABIO.class, "loadJSONArrayFromURL", "not a JSON array", "url=", _url, x);
		}
		return null;
	}

	public static boolean copyFile(String _from, String _to) {
		try {
			writeFile(new File(_to), readFile(new File(_from)));
			return true;
		} catch (IOException x) {
			LogHelper.error(true, DABIO.class, "copyFile", "from=", _from, "to=", _to, x);
			return false;
		}
	}

	/**
	 * The paths of the entries of the directory; empty when it does not exist.
	 */
	public static String[] listDirectory(String _path) {
		File[] files = new File(_path).listFiles();
		if (files == null) {
			return new String[0];
		}
		String[] result = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			result[i] = files[i].getPath();
		}
		return result;
	}

	public static boolean removeFile(String _path) {
		return new File(_path).delete();
	}

	/**
	 * The body of a successful (200) GET of _url, or null.
	 */
	static byte[] loadFromURL(String _url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(_url).openConnection();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				LogHelper.error(true, DABIO.class, "loadFromURL", "HTTP status", code, "url=", _url);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException x) {
			LogHelper.error(true, DABIO.class, "loadFromURL", "url=", _url, x);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static byte[] readFile(File _file) throws IOException {
		InputStream in = new FileInputStream(_file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	public static byte[] readAll(InputStream _in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = _in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Writes _data to a temporary file beside _file, then renames it over _file.
	 */
	public static void writeFile(File _file, byte[] _data) throws IOException {
		File dir = _file.getAbsoluteFile().getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File tmp = new File(_file.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			out.write(_data);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(_file)) {
			tmp.delete();
			throw new IOException("cannot rename " + tmp + " to " + _file);
		}
	}
}
