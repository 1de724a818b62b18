/*
 * Turns the database's location rows into held LocationDB objects and answers queries from them,
 * while the full records are read back from the database on demand. loadLocations builds a new
 * list and guid map together and publishes them at the end; getLocations, findLocationsWithTheme
 * and findLocationsMatching read whichever pair is current. addOrUpdateLocation and
 * removeLocationByGUID change only the database, so the held objects reflect those writes only
 * after the next loadLocations. Every database access here locks the DB instance, so loads, reads,
 * writes and the background index rebuild do not interleave. The search table must be rebuilt by
 * requestFullTextUpdate before findLocationsMatching can find rows in it.
 */
package com.syvito.common;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Singleton that holds a LocationDB for every location row of the database (itype 0). The rows
 * themselves stay in the database: getD reads a record on each call. It also keeps the full-text
 * search table lsearch_<locale>, filled by requestFullTextUpdate and read by findLocationsMatching.
 * Writes go to the database only; loadLocations brings the held objects up to date.
 */
public class LocationManagerDB extends LocationManager {

	/**
	 * The record keys searched by the full-text index.
	 */
	static final String[] SEARCH_KEYS = { "title", "summary", "content", "street_address", "locality" };

	/**
	 * Replaced whole by loadLocations, never changed in place, so readers may iterate it freely.
	 */
	private volatile List<Location> locations = new ArrayList<Location>();
	/**
	 * Maps each held location's guid to its object; findLocationsMatching uses it to turn the
	 * guids returned by the search table into locations.
	 */
	private volatile HashMap<String, Location> guid2location = new HashMap<String, Location>();

	private LocationManagerDB() {
	}

	private static LocationManagerDB singleton = null;

	/**
	 * The method is synchronized so that two threads making the first call at once still share one
	 * instance.
	 */
	public static synchronized LocationManagerDB instance() {
		if (singleton == null) {
			singleton = new LocationManagerDB();
		}
		return singleton;
	}

	/**
	 * Builds a LocationDB for every location row.
	 */
	public void loadLocations() {
		LogHelper.debug(true, this, "loadLocations", "started");
		DB ddb = DB.instance();
		List<Location> ls = new ArrayList<Location>();
		HashMap<String, Location> g2l = new HashMap<String, Location>();
		// Locking the shared DB object keeps a concurrent write or index rebuild from changing the
		// rows while the cursor reads them.
		synchronized (ddb) {
			SQLiteDatabase db = ddb.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT guid, d FROM " + DB.coreTable(ddb.getCurrentLocale()) + " WHERE itype = ?", new String[] { String.valueOf(DB.ITYPE_LOCATION) });
			try {
				while (cursor.moveToNext()) {
					try {
						LocationDB l = makeLocation(cursor.getString(0), new JSONObject(cursor.getString(1)));
						ls.add(l);
						g2l.put(l.getGUID(), l);
					} catch (JSONException x) {
						// A row whose JSON cannot be parsed is logged and left out of both
						// collections, and the remaining rows still load.
						LogHelper.error(true, this, "loadLocations", "skipping unreadable record", "guid=", cursor.getString(0), x);
					}
				}
			} finally {
				cursor.close();
			}
		}
		// The new map and list are filled completely in locals before being assigned here, so a
		// reader never sees a half-built collection.
		guid2location = g2l;
		locations = ls;
		LogHelper.debug(true, this, "loadLocations", "finished", "count=", ls.size());
	}

	private LocationDB makeLocation(String _guid, JSONObject _d) {
		LocationDB l = new LocationDB(_guid);
		// When the record has no ltype, the location keeps the value the new LocationDB already
		// holds.
		l.ltype = ItemJSON.getString(_d, "ltype", l.ltype);
		l.title = ItemJSON.getString(_d, "title", "");
		// number gives 0.0 when a coordinate is missing or not a JSON number, for example
		// "latitude":"45.5". When both coordinates fall back this way, the point is (0,0), which
		// LL.isValid treats as a missing position.
		l.lat = (float) number(_d, "latitude");
		l.lon = (float) number(_d, "longitude");
		l.event_start = ItemJSON.getString(_d, "event_start", null);
		l.event_end = ItemJSON.getString(_d, "event_end", null);
		l.flags = ItemJSON.getInt(_d, "flags", 0);
		JSONArray themes = ItemJSON.getJSONArray(_d, "themes");
		if (themes != null) {
			for (int i = 0; i < themes.length(); i++) {
				l.theme_guids.add(String.valueOf(themes.opt(i)));
			}
		}
		return l;
	}

	private static double number(JSONObject _d, String _key) {
		Object o = _d.opt(_key);
		return (o instanceof Number) ? ((Number) o).doubleValue() : 0.0;
	}

	@Override
	public List<Location> getLocations() {
		return locations;
	}

	@Override
	public List<Location> findLocationsWithTheme(Theme _theme) {
		List<Location> result = new ArrayList<Location>();
		for (Location l : locations) {
			if (l.hasTheme(_theme)) {
				result.add(l);
			}
		}
		return result;
	}

	@Override
	public void addOrUpdateLocation(JSONObject _d) {
		DB ddb = DB.instance();
		synchronized (ddb) {
			try {
				// Failures are logged and swallowed, so the caller is not told whether the write
				// happened.
				ddb.addOrUpdateLocation(ddb.getWritableDatabase(), _d, ddb.getCurrentLocale());
			} catch (Exception x) {
				LogHelper.error(true, this, "addOrUpdateLocation", "ignoring unexpected exception=", x);
			}
		}
	}

	@Override
	public void removeLocationByGUID(String _guid) {
		DB ddb = DB.instance();
		LogHelper.debug(true, this, "removeLocationByGUID", "guid=", _guid);
		synchronized (ddb) {
			try {
				ddb.removeLocationByGUID(ddb.getWritableDatabase(), _guid, ddb.getCurrentLocale());
			} catch (Exception x) {
				LogHelper.error(true, this, "removeLocationByGUID", "ignoring unexpected exception=", x);
			}
		}
	}

	/**
	 * The record of the location, read from the database; null when there is none.
	 */
	public JSONObject getD(String _guid) {
		DB ddb = DB.instance();
		synchronized (ddb) {
			SQLiteDatabase db = ddb.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT d FROM " + DB.coreTable(ddb.getCurrentLocale()) + " WHERE guid = ? AND itype = ?", new String[] { _guid, String.valueOf(DB.ITYPE_LOCATION) });
			try {
				if (cursor.moveToFirst()) {
					// Returning here still runs the finally block, so the cursor is closed on
					// every path.
					return new JSONObject(cursor.getString(0));
				}
			} catch (JSONException x) {
				LogHelper.error(true, this, "getD", "unreadable record", "guid=", _guid, x);
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Rebuilds the full-text search table from the location rows on a background thread. Posts
	 * "SearchIndexUpdating" with the progress in the extra "IKEY_VALUE_STRING", then
	 * "SearchIndexUpdated".
	 */
	public void requestFullTextUpdate() {
		new Thread() {
			@Override
			public void run() {
				try {
					updateFullText();
				} finally {
					// Posting from finally means listeners hear "SearchIndexUpdated" even when the
					// rebuild throws.
					PostHelper.post(null, "SearchIndexUpdated");
				}
			}
		}.start();
	}

	private void updateFullText() {
		DB ddb = DB.instance();
		synchronized (ddb) {
			String locale = ddb.getCurrentLocale();
			SQLiteDatabase db = ddb.getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT guid, d FROM " + DB.coreTable(locale) + " WHERE itype = ?", new String[] { String.valueOf(DB.ITYPE_LOCATION) });
			// The delete and all inserts share one transaction. If an exception skips
			// setTransactionSuccessful, endTransaction rolls the transaction back and the old
			// search table stays.
			db.beginTransaction();
			try {
				int n = cursor.getCount();
				postIndexProgress(0, n);
				db.delete(DB.searchTable(locale), null, null);
				int i = 0;
				while (cursor.moveToNext()) {
					try {
						JSONObject d = new JSONObject(cursor.getString(1));
						StringBuilder body = new StringBuilder();
						for (String key : SEARCH_KEYS) {
							// The newline after each field keeps the last word of one field from
							// joining the first word of the next. A missing key adds an empty
							// line.
							body.append(ItemJSON.getString(d, key, "")).append('\n');
						}
						// The body is lower-cased with Locale.ROOT, as findLocationsMatching
						// lower-cases the search text, so LIKE compares strings of the same case.
						db.execSQL("INSERT OR REPLACE INTO " + DB.searchTable(locale) + " (guid, title, body) VALUES (?, ?, ?)",
								new Object[] { cursor.getString(0), ItemJSON.getString(d, "title", ""), body.toString().toLowerCase(Locale.ROOT) });
					} catch (JSONException x) {
						LogHelper.error(true, this, "updateFullText", "skipping unreadable record", "guid=", cursor.getString(0), x);
					}
					i++;
					// Progress is posted every 25 rows: with n = 60 the posts are "0 of 60", "25
					// of 60", "50 of 60" and finally "60 of 60".
					if (i % 25 == 0) {
						postIndexProgress(i, n);
					}
				}
				db.setTransactionSuccessful();
				postIndexProgress(n, n);
			} finally {
				db.endTransaction();
				cursor.close();
			}
		}
	}

	private void postIndexProgress(int _done, int _total) {
		Intent intent = new Intent();
		intent.putExtra("IKEY_VALUE_STRING", _done + " of " + _total);
		PostHelper.post(intent, "SearchIndexUpdating");
	}

	/**
	 * The loaded locations whose indexed text holds every word of _search, ordered by title. No
	 * words, no locations.
	 */
	public List<Location> findLocationsMatching(String _search) {
		List<Location> result = new ArrayList<Location>();
		// Example: " Old  Town " becomes "old town", which splits into ["old", "town"]. The query
		// then reads "WHERE body LIKE ? AND body LIKE ?" with "%old%" and "%town%", so a row must
		// contain both words.
		String search = _search == null ? "" : _search.trim().toLowerCase(Locale.ROOT);
		if (search.length() == 0) {
			return result;
		}
		String[] words = search.split("\\s+");
		StringBuilder q = new StringBuilder("SELECT guid FROM ");
		DB ddb = DB.instance();
		q.append(DB.searchTable(ddb.getCurrentLocale()));
		String[] args = new String[words.length];
		for (int i = 0; i < words.length; i++) {
			q.append(i == 0 ? " WHERE" : " AND").append(" body LIKE ?");
			args[i] = "%" + words[i] + "%";
		}
		q.append(" ORDER BY title COLLATE NOCASE");
		// The map is read once, so every row of this query is looked up in the same snapshot.
		HashMap<String, Location> g2l = guid2location;
		synchronized (ddb) {
			Cursor cursor = ddb.getReadableDatabase().rawQuery(q.toString(), args);
			try {
				while (cursor.moveToNext()) {
					Location l = g2l.get(cursor.getString(0));
					// A guid that is in the search table but has no loaded location, because the
					// index and the load are out of step, is skipped.
					if (l != null) {
						result.add(l);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}
}
