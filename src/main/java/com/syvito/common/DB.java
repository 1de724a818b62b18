package com.syvito.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvito.helper.StringHelper;

import java.util.HashMap;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * The SQLite database. Each locale has a table lcore_<locale> holding one row per location
 * (itype 0), theme (itype 1) and downloaded file (itype 2): guid, itype, checksum and d, the JSON
 * record. The full-text search index of each locale is the table lsearch_<locale>, which
 * LocationManagerDB fills. The singleton is also the lock that the managers and the updater take
 * around their database work.
 */
public class DB extends SQLiteOpenHelper {

	public static final int ITYPE_LOCATION = 0;
	public static final int ITYPE_THEME = 1;
	public static final int ITYPE_FILE = 2;

	static final String DB_NAME = "syvito.db";
	static final int DB_VERSION = 1;

	private static DB singleton = null;

	private DB() {
		// Built on the context that DAB gives AbstractDAB.
		super(AbstractDAB.instance.getContext(), DB_NAME, null, DB_VERSION);
	}

	public static synchronized DB instance() {
		if (singleton == null) {
			singleton = new DB();
		}
		return singleton;
	}

	public String getCurrentLocale() {
		return "en";
	}

	static String coreTable(String _locale) {
		return "lcore_" + _locale;
	}

	static String searchTable(String _locale) {
		return "lsearch_" + _locale;
	}

	@Override
	public void onCreate(SQLiteDatabase _db) {
		String locale = getCurrentLocale();
		_db.execSQL("CREATE TABLE " + coreTable(locale) + " (guid TEXT PRIMARY KEY, itype INTEGER, checksum TEXT, d TEXT)");
		_db.execSQL("CREATE TABLE " + searchTable(locale) + " (guid TEXT PRIMARY KEY, title TEXT, body TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
		// Version 1 is the only schema so far: there is nothing to migrate.
	}

	/**
	 * guid -> checksum of every row of the given itype. File rows are keyed by
	 * StringHelper.guid2guid(StringHelper.MD5(name)).
	 */
	public HashMap<String, String> queryChecksums(SQLiteDatabase _db, String _locale, int _itype) {
		HashMap<String, String> result = new HashMap<String, String>();
		Cursor cursor = _db.rawQuery("SELECT guid, checksum FROM " + coreTable(_locale) + " WHERE itype = ?", new String[] { String.valueOf(_itype) });
		try {
			while (cursor.moveToNext()) {
				result.put(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Records a downloaded file and its checksum.
	 */
	public void addOrUpdateFile(SQLiteDatabase _db, String _name, String _checksum) {
		JSONObject d = new JSONObject();
		try {
			d.put("name", _name);
		} catch (JSONException x) {
			throw new IllegalStateException(x);
		}
		addOrUpdate(_db, coreTable(getCurrentLocale()), StringHelper.guid2guid(StringHelper.MD5(_name)), ITYPE_FILE, _checksum, d);
	}

	public void addOrUpdateTheme(SQLiteDatabase _db, JSONObject _d, String _locale) {
		addOrUpdate(_db, coreTable(_locale), ItemJSON.getString(_d, "guid", null), ITYPE_THEME, ItemJSON.getString(_d, "checksum", null), _d);
	}

	public void removeThemeByGUID(SQLiteDatabase _db, String _guid, String _locale) {
		_db.delete(coreTable(_locale), "guid = ? AND itype = ?", new String[] { _guid, String.valueOf(ITYPE_THEME) });
	}

	public void addOrUpdateLocation(SQLiteDatabase _db, JSONObject _d, String _locale) {
		addOrUpdate(_db, coreTable(_locale), ItemJSON.getString(_d, "guid", null), ITYPE_LOCATION, ItemJSON.getString(_d, "checksum", null), _d);
	}

	public void removeLocationByGUID(SQLiteDatabase _db, String _guid, String _locale) {
		_db.delete(coreTable(_locale), "guid = ? AND itype = ?", new String[] { _guid, String.valueOf(ITYPE_LOCATION) });
		_db.delete(searchTable(_locale), "guid = ?", new String[] { _guid });
	}

	private void addOrUpdate(SQLiteDatabase _db, String _table, String _guid, int _itype, String _checksum, JSONObject _d) {
		ContentValues values = new ContentValues();
		values.put("guid", _guid);
		values.put("itype", _itype);
		values.put("checksum", _checksum);
		values.put("d", _d.toString());
		_db.insertWithOnConflict(_table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
