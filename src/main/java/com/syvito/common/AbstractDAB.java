/*
 * Holds the app's data store as a process-wide singleton, together with static path, file-name and
 * type constants. Only the first subclass instance constructed becomes AbstractDAB.instance. File
 * lookups resolve a relative path against the updated directory first, then under "bundle/D/" in
 * the bundled original directory, and give null when neither exists. Image loading is built on
 * that lookup, and subclasses do the decoding. It also keeps a shared update status, a static
 * Context, data-changed listeners and a count of activities between onCreate and onResume, and it
 * hands update checks to AbstractDABUpdate.
 */
package com.syvito.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syvito.helper.LogHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractDAB implements Runnable {

	/**
	 * Null until some subclass has been constructed; static helpers and AbstractDABUpdate
	 * dereference it, so one must exist first.
	 */
	public static AbstractDAB instance;
	
	/**
	 * Created on the first nowAsDate call and reused after that.
	 */
	static SimpleDateFormat ymdFormatter = null; 
	
	
	public static String ORIGINAL_PATH;
	
	public static String ORIGINAL_LOCATIONS_PATH;
	public static String ANNOTATIONS_PATH;
	
	public static String UPDATED_PATH;

	public static String UPDATING_PATH;

	public static String UPDATING_LOCATIONS_PATH;
	
	public static String UPDATED_LOCATIONS_PATH;

	public static String APP_JSON_ORIGINAL;
	public static String CHECKSUM_JSON_ORIGINAL;
	public static String CHECKSUM_JSON_UPDATED;
	public static String CHECKSUM_JSON_UPDATING;
	public static String LOCATIONS_JSON_ORIGINAL;
	public static String LOCATIONS_JSON_UPDATED;
	public static String THEMES_JSON_ORIGINAL;
	public static String THEMES_JSON_UPDATED;
	public static String THEMES_JSON_UPDATING;
	
	public boolean IF_LOG = true;

	// loading the LocationManager has completed
	public boolean ready = false;
	
	public boolean checkForUpdates = true;
	
	// set to true as soon as things have been unpacked once
	public boolean unpacked = false;
	
	// set to true when initially starting unpack, false when done
	public boolean unpacking = true;

	public String today;

	private boolean pendingReset = false;
	
	protected AbstractDAB() {
		// Only the first instance registers itself; a later construction leaves the existing
		// singleton in place.
		if (AbstractDAB.instance == null) {
			AbstractDAB.instance = this;
		}
	}
	
	public boolean isReady() {
		return ready;
	}

	public boolean isUnpacked() {
		return unpacked;
	}
	public boolean isUnpacking() {
		return unpacking;
	}



	/**
	 * AbstractDABUpdate starts runUpdater on a new thread only after a completed update and once
	 * the minimum interval has passed.
	 */
	public static void recheckForUpdates() {
		AbstractDABUpdate.recheckForUpdates();
	}
	
	private static Context context;
	
	static private int activityCreatingCount = 0;

	
	public static final String LTYPE_LISTING = "listing";
	public static final String LTYPE_EVENT = "event";
	public static final String LTYPE_PAGE = "page";
	public static final String LTYPE_COUPON = "coupon";
	public static final String TTYPE_TOUR = "tour";
	public static final String TTYPE_COUPON = "coupon";
	public static final String TTYPE_REGION = "region";
	/**
	 * Begins with "..", so it resolves to a sibling of whatever directory it is joined to.
	 */
	static final String DIR_UPDATE = "../SyviTo.update/";
	static final String FILE_AGGREGATE = "aggregate.json";
	static final String KEY_APP = "app";
	static final String KEY_LOCATIONS = "locations";
	static final String KEY_THEMES = "themes";
	static final String GROUP_SPONSORED = "sponsored";
	static final String GROUP_TOURISM = "tourism";
	static final String GROUP_TRAVELLER = "traveller";
	static final String GROUP_HIDDEN = "hidden";

	public static final String DESTINATION_TORONTO = "toronto";
	public static final String DESTINATION_FLORIDAKEYS = "floridakeys";
	
	public abstract File getOriginalDir();
	
	public abstract boolean exists(File file);
	
	public abstract int getPackageVersionCode();
	
	public abstract void reloadDatabase();
	
	public File getOriginalFile(String path_or_file) {
		// Existence is checked through instance.exists, not this, so the singleton's check applies
		// even when this method is called on another object.
		File f = new File(getOriginalDir(), path_or_file);
		if (!instance.exists(f)) {
			f = null;
		}
		return f;
	}
	
	public File getUpdatedFile(String path_or_file) {
		// With a null UPDATED_PATH, the File(String, String) constructor treats the child as a
		// plain relative path.
		File f = new File(UPDATED_PATH, path_or_file);
		if (!instance.exists(f)) {
			f = null;
		}
		return f;
	}
	
	// prefers the updated copy, falling back to the bundled original
	public File getCurrentFile(String path_or_file) {
		// Example: "l/abc/x.png" is tried as UPDATED_PATH/l/abc/x.png, then as <original
		// dir>/bundle/D/l/abc/x.png, and the result is null if neither exists.
		File f = getUpdatedFile(path_or_file);
		if (f == null) {
			f = getOriginalFile("bundle/D/" + path_or_file);
		}
		return f;
	}
	
	public String getPath(String guid, String filename) {
		File f = getCurrentFile("l/" + guid + "/" + filename);
		return f != null ? f.toString() : null;
	}
	
	public Object loadImagePath(File file) {
		// Passes -1 as max; its meaning is left to the subclass's loadImagePath.
		return loadImagePath(file, -1);
	}
	abstract public Object loadImagePath(File file, int max);
	public Object loadImage(String path_or_file) {
		// getCurrentFile can return null, so loadImagePath receives null for a missing image.
		return loadImagePath(getCurrentFile(path_or_file));
	}
	public Object loadImage(String path_or_file, int max) {
		return loadImagePath(getCurrentFile(path_or_file), max);
	}
	public Object loadImage(String guid, String filename) {
		// lateUnpack runs before the lookup; here it does nothing unless a subclass overrides it.
		lateUnpack(guid, false);
		return loadImagePath(getCurrentFile("l/" + guid + "/" + filename));
	}
	public void lateUnpack(String _guid, boolean _forReal) {
	}

	static public String nowAsDate() {
		if (ymdFormatter == null) {
			// Day-level text that AbstractDABUpdate compares between runs to detect a change of
			// day.
			ymdFormatter = new SimpleDateFormat("yyyy-MM-dd");
		}
		return ymdFormatter.format(new Date());
	}
	
	
	@Override
	abstract public void run();



	abstract public void runUpdater();


	public void updateLocationAndEventDistance() {
		// Recomputes the user distance for every location that LocationManager currently holds.
		for (Location loc : LocationManager.instance().getLocations()) {
			loc.updateDistanceUser();
		}
	}



	/**
	 * Default answers; AbstractDABUpdate.run skips its pass when isIgnoreUpdates is true or
	 * isCheckForUpdates is false.
	 */
	public boolean isIgnoreUpdates() {
		return false;
	}



	public boolean isCheckForUpdates() {
		return true;
	}


	public boolean isTerminating() {
		return false;
	}


	public interface DataChangedListener {
		void onDataChanged();
	}
	
	/**
	 * Static, so all instances share one status; it starts as "Starting".
	 */
	private static String updateStatus = "Starting";
	
	public String getUpdateStatus() {
		return updateStatus;
	}
	public void setUpdateStatus(String _s) {
		// Each change is logged and a "StatusUpdated" post goes out with a null first argument.
		LogHelper.debug(true, this, "updateStatus=",  _s);
		updateStatus = _s;
		PostHelper.post(null, "StatusUpdated");
	}
	public void clearUpdateStatus() {
		// Null means no status; AbstractDABUpdate.run clears it in its finally block after every
		// pass.
		updateStatus = null;
		PostHelper.post(null, "StatusUpdated");
	}
	
	
	
	public void setContext(Context _context) {
		// Static, so a call on any instance replaces the context for all of them.
		context = _context;
	}
	public Context getContext() {
		return context;
	}
	
	
	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice.
	 */
	private ArrayList<DataChangedListener> dataChangedListeners = new ArrayList<DataChangedListener>();
	public void addDataChangedListener(DataChangedListener _listener) {
		dataChangedListeners.add(_listener);
	}
	
	public void notifyDataChangedListeners() {
		// Iterating over a copy lets a callback add listeners without a
		// ConcurrentModificationException; listeners added during a round are first called on the
		// next one.
		ArrayList<DataChangedListener> ls = new ArrayList<DataChangedListener>();
		ls.addAll(dataChangedListeners);
		for (DataChangedListener l : ls) {
			l.onDataChanged();
		}
	}

	
	/**
	 * Number of activities that have started onCreate but not yet finished onResume.
	 */
	static int activityCreatingCount() {
		return activityCreatingCount;
	}
	static public void startOnCreate(Activity _activity, Bundle _bundle) {
		// Each call must be paired with a finishOnResume call; one left unmatched leaves the count
		// off by one for the rest of the process.
		activityCreatingCount++;
		LogHelper.debug(true, _activity, "HERE:A startOnCreate", activityCreatingCount);
	}
	static public void finishOnResume(Activity _activity) {
		activityCreatingCount--;
		LogHelper.debug(true, _activity, "HERE:A finishOnResume", activityCreatingCount);
	}

}
