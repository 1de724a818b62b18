package com.syvito.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvito.common.AbstractDAB;
import com.syvito.common.DABIO;
import com.syvito.common.DABUpdateDB;
import com.syvito.common.Location;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's data holder. createIfNeeded makes the one instance (and the App config) and starts
 * run() on a background thread: the bundled data (R.raw.bundle0) is unpacked into the data folder
 * when its timestamp (R.raw.bundle_timestamp) has changed, the locations and themes are loaded
 * from the database, and then the updater runs. Downloads land in the same folder, so
 * ORIGINAL_PATH and UPDATED_PATH are one.
 */
public class DAB extends AbstractDAB {

	/**
	 * The application context.
	 */
	public static Context context;

	static final String DATA_DIR = "SyviTo";
	static final String FILE_BUNDLE_TIMESTAMP = "bundle_timestamp.txt";

	private DAB() {
		super();
	}

	public static synchronized void createIfNeeded(Context _context) {
		if (AbstractDAB.instance != null) {
			return;
		}
		context = _context.getApplicationContext();
		new App(context);

		ORIGINAL_PATH = new File(context.getFilesDir(), DATA_DIR).getPath();
		UPDATED_PATH = ORIGINAL_PATH;
		CHECKSUM_JSON_ORIGINAL = ORIGINAL_PATH + "/" + DABUpdateDB.FILE_CHECKSUMS;
		CHECKSUM_JSON_UPDATED = CHECKSUM_JSON_ORIGINAL;
		CHECKSUM_JSON_UPDATING = ORIGINAL_PATH + "/" + DABUpdateDB.FILE_NEW_CHECKSUMS;

		DAB dab = new DAB();
		dab.setContext(context);
		new Thread(dab, "DAB").start();
	}

	@Override
	public void run() {
		unpacking = true;
		try {
			unpackIfChanged();
			unpacked = true;
		} catch (IOException x) {
			LogHelper.error(true, this, "run", "could not unpack the bundle", x);
		} finally {
			unpacking = false;
		}

		loadDatabase();
		ready = true;
		notifyDataChangedListeners();

		runUpdater();
	}

	/**
	 * Unpacks R.raw.bundle0 into ORIGINAL_PATH unless the timestamp stored by the last unpack
	 * equals R.raw.bundle_timestamp.
	 */
	private void unpackIfChanged() throws IOException {
		String timestamp = new String(readRaw(context, R.raw.bundle_timestamp), StandardCharsets.UTF_8).trim();
		File timestampFile = new File(getOriginalDir(), FILE_BUNDLE_TIMESTAMP);
		if (timestampFile.exists() && timestamp.equals(new String(DABIO.readFile(timestampFile), StandardCharsets.UTF_8).trim())) {
			LogHelper.debug(true, this, "unpackIfChanged", "bundle already unpacked", "timestamp=", timestamp);
			return;
		}

		LogHelper.debug(true, this, "unpackIfChanged", "unpacking bundle", "timestamp=", timestamp, "into=", ORIGINAL_PATH);
		ZipInputStream zip = new ZipInputStream(context.getResources().openRawResource(R.raw.bundle0));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File f = new File(getOriginalDir(), entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
				} else {
					DABIO.writeFile(f, DABIO.readAll(zip));
				}
			}
		} finally {
			zip.close();
		}
		DABIO.writeFile(timestampFile, timestamp.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The bytes of the raw resource _id (also App's config).
	 */
	static byte[] readRaw(Context _context, int _id) throws IOException {
		InputStream in = _context.getResources().openRawResource(_id);
		try {
			return DABIO.readAll(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Loads the locations, then the themes (which collect their locations), from the database.
	 */
	private void loadDatabase() {
		today = AbstractDAB.nowAsDate();
		LocationManagerDB.instance().loadLocations();
		ThemeManagerDB.instance().loadThemes();
		updateLocationAndEventDistance();
	}

	@Override
	public void reloadDatabase() {
		LogHelper.debug(true, this, "reloadDatabase");
		loadDatabase();
	}

	/**
	 * Runs the updater on the calling thread. When it has changed the database, the managers are
	 * reloaded before the DatabaseUpdated post reaches the screens.
	 */
	@Override
	public void runUpdater() {
		new DABUpdateDB() {
			@Override
			public void databaseHasBeenUpdated() {
				DAB.this.reloadDatabase();
				super.databaseHasBeenUpdated();
			}
		}.run();
	}

	@Override
	public File getOriginalDir() {
		return new File(ORIGINAL_PATH);
	}

	@Override
	public boolean exists(File _file) {
		return _file.exists();
	}

	@Override
	public int getPackageVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException x) {
			throw new IllegalStateException("own package not found", x);
		}
	}

	/**
	 * Decodes the image file, scaled down so that its longer side is at most _max pixels when
	 * _max is positive. Null for a null file.
	 */
	@Override
	public Object loadImagePath(File _file, int _max) {
		if (_file == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(_file.getPath());
		if (bitmap != null && _max > 0) {
			int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (longer > _max) {
				float scale = (float) _max / longer;
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			}
		}
		return bitmap;
	}

	// Analytics was an outside tracking service. These stand-ins only log what would be tracked.

	public static void analyticsTrackTheme(Theme _theme) {
		LogHelper.debug(true, DAB.class, "analytics", "theme=", _theme != null ? _theme.getTitle() : null);
	}

	public static void analyticsTrackTab(AbstractTab _tab) {
		LogHelper.debug(true, DAB.class, "analytics", "tab=", _tab != null ? _tab.getTitle() : null);
	}

	public static void analyticsTrackGeneral(String _what) {
		LogHelper.debug(true, DAB.class, "analytics", "general=", _what);
	}

	public static void analyticsTrackLocation(Location _location) {
		LogHelper.debug(true, DAB.class, "analytics", "location=", _location != null ? _location.getTitle() : null);
	}
}
