package com.syvito;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.syvito.common.AbstractDABUpdate;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import updateserver.UpdateServer;

/**
 * Test support: a fresh start of the app for each test (the app's static state is dropped), the
 * update server stand-in on a free local port with a data folder of the test's own, reached as the
 * JVM's HTTP proxy, and waiting for the app's background data thread.
 */
public final class TestSupport {

	private static final String[] STATEFUL = { "com.syvito.common.AbstractDAB", "com.syvito.common.AbstractDABUpdate",
			"com.syvito.android.DAB", "com.syvito.android.DABLL", "com.syvito.android.App", "com.syvito.common.AbstractApp",
			"com.syvito.common.DB", "com.syvito.common.LocationManagerDB", "com.syvito.common.ThemeManagerDB",
			"com.syvito.android.AbstractTab", "com.syvito.common.LL", "com.syvito.common.AnnotationManager",
			"com.syvito.common.PostHelper", "com.syvito.common.ImageManager" };

	public final File data;
	private HttpServer server;

	/**
	 * Drops the app's static state and points the JVM's HTTP proxy at a closed local port, so that
	 * no request leaves the machine until a test starts the server.
	 */
	public TestSupport(TemporaryFolder _tmp) throws Exception {
		for (String name : STATEFUL) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				int m = f.getModifiers();
				// MIN_* are settings; AbstractTab's tab* are the tabs the program makes once
				if (!Modifier.isStatic(m) || f.isSynthetic() || f.getName().startsWith("MIN_") || f.getName().startsWith("tab")) {
					continue;
				}
				f.setAccessible(true);
				Object v = f.get(null);
				if (v instanceof Collection) {
					((Collection<?>) v).clear();
				} else if (v instanceof Map) {
					((Map<?, ?>) v).clear();
				} else if (Modifier.isFinal(m)) {
					continue;
				} else if (f.getType() == boolean.class) {
					f.setBoolean(null, false);
				} else if (f.getType() == long.class) {
					f.setLong(null, 0);
				} else if (f.getType() == int.class) {
					f.setInt(null, 0);
				} else if (!f.getType().isPrimitive()) {
					f.set(null, null);
				}
			}
		}
		data = _tmp.newFolder("server");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(freePort()));
	}

	private static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Writes a record or file of the server's data folder. */
	public TestSupport put(String _path, String _content) throws IOException {
		File f = new File(data, _path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), _content.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		f.setLastModified(System.currentTimeMillis() + 1000);
		return this;
	}

	public TestSupport remove(String _path) {
		new File(data, _path).delete();
		data.setLastModified(System.currentTimeMillis() + 2000);
		return this;
	}

	public void startServer() throws IOException {
		server = UpdateServer.start(0, data.toPath());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Waits for the app's data thread (unpack, load, update) to end, then runs the posts it made. */
	public static void awaitData() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("DAB")) {
				t.join(60000);
			}
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A GPS fix at _lat, _lon, delivered to the app's location listeners. */
	public static void userAt(double _lat, double _lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(_lat);
		fix.setLongitude(_lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	/** The update interval has passed since the last completed run, so the next run goes ahead. */
	public static void intervalPassed() {
		AbstractDABUpdate.lastCompletedUpdateTMS -= AbstractDABUpdate.MIN_UPDATE_INTERVAL_TMS;
	}
}
