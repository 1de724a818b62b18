package com.syvito.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * Singleton that caches themes read from the database, keyed by title and by GUID and grouped by
 * ltype. Lookups return null or an empty list until loadThemes has run, and again after
 * scrubMemory.
 */
public class ThemeManagerDB extends ThemeManager
{
	// --- local variables ---
	private int loading = 0;
	/**
	 * Set true in the finally block even when the load throws, so it means a load has ended, not
	 * that it succeeded.
	 */
	private boolean loaded = false;

	/**
	 * Each theme is stored twice, under its otitle and under its GUID.
	 */
	private Hashtable<String, Theme> text2theme;
	private Hashtable<String, ArrayList<Theme>> ltype2themes;
	
	// --- constructor ---
	private ThemeManagerDB()
	{
		// intentionally left blank
	}
	
	// --- instance ---
	private static ThemeManagerDB singleton = null;
	
	/** static method to get the instance of this singleton */
	public static ThemeManagerDB instance()
	{
		if(null==singleton)
			singleton = new ThemeManagerDB();
		return singleton;
	}
	
	// --- FUNCTION: scrubMemory ---
	/** Scrubs memory associated with this manager */
	public void scrubMemory()
	{
		if(null!=this.text2theme){
			// Because of the double keying, the same theme can appear more than once among the
			// values.
			for(Theme t : this.text2theme.values())
				t.scrubMemory();
			this.text2theme.clear();
			this.text2theme = null;
		}
		if(null!=this.ltype2themes){
			this.ltype2themes.clear();
			this.ltype2themes = null;
		}
		System.gc();
	}
	
	// --- FUNCTION: loadThemes ---
	/** attempts to load the themes from the database */
	public void loadThemes()
	{
		LogHelper.debug(true, this, "loadThemes", "started");
		
		// access database
		DB ddb = DB.instance();
		// Locks on the DB singleton, so loads, adds and removes made through this manager run one
		// at a time.
		synchronized(ddb)
		{
			try
			{
				// clear loaded flag
				this.loaded = false;
				
				// count the loads in progress
				this.loading++;
				
				// re-initialize
				this.ltype2themes = new Hashtable<String, ArrayList<Theme>>();
				// The fresh maps replace the old ones before the query runs, so unsynchronized
				// lookups made during a load see a partly filled cache.
				this.text2theme = new Hashtable<String, Theme>();
				
				// create the query
				SQLiteDatabase db = ddb.getReadableDatabase();
				
				String today = DateHelper.isoFormatDate(new Date());
				String locale = ddb.getCurrentLocale();
				// itype of themes
				String itype = String.valueOf(DB.ITYPE_THEME);
				
				// create the query		
				String q = 
					"SELECT d FROM lcore_"+locale+" WHERE itype = "+itype;
				
				// create the query arguments
				String[] args = new String[]{};
				
				// run the query
				Cursor cursor = db.rawQuery(q, args);
				
				LogHelper.marker(true);
				// An empty result leaves both maps empty but still non-null.
				try {
				if(cursor.moveToFirst()){
					do
					{
						// A row with unparsable JSON is logged and skipped, and the remaining rows
						// still load.
						try
						{
							// grab the D value
							JSONObject d = new JSONObject(StringHelper.unnulled(cursor.getString(0),"{}"));
							
							// if the otitle was not set, skip
							String titleID = ItemJSON.getString(d, "otitle", null);
							if(StringHelper.isEmpty(titleID))
							{
								LogHelper.error(true, this, "theme had no otitle?", "d=", d);
								continue;
							}
							
							// create a theme object for this
							Theme theme = new Theme(d);
							
							// grab what locations are in this theme
							List<Location> locations = LocationManager.instance().findLocationsWithTheme(theme);
							// Themes with no matching location stay out of every lookup.
							if(locations.size() == 0)
							{
								LogHelper.debug(true, this, "no location with theme=", theme);
								continue;
							}
							theme.addLocations(locations);
							
							// add the title for this
							this.text2theme.put(titleID, theme);
							// If a GUID equals another theme's title, the later put replaces the
							// earlier entry.
							this.text2theme.put(theme.getGUID(), theme);
							
							// add it into a list based on ltype
							String ltype = theme.ltype();
							ArrayList<Theme> themes = this.ltype2themes.get(ltype);
							// Lists keep row order, so theme_for_ltype returns the first loaded
							// theme of that ltype.
							if(themes == null){
								themes = new ArrayList<Theme>();
								this.ltype2themes.put(ltype, themes);
							}
							themes.add(theme);
														
						} catch (JSONException x) {
							LogHelper.error(true, this, "ignoring UNEXPECTED exception", x);
						}
						
					} while(cursor.moveToNext());
				}
				} finally {
				cursor.close();
				}
			}
			finally
			{
				this.loading--;
				this.loaded = true;
				LogHelper.debug(true, this, "loadThemes", "finished");
			}
		}		
	}

	
	// --- FUNCTION: addOrUpdateTheme ---
	/**
	 * Adds or updates a theme in the database.
	 */
	public void addOrUpdateTheme(JSONObject _d)
	{
		DB ddb = DB.instance();
		synchronized(ddb)
		{
			try {
				SQLiteDatabase db = ddb.getWritableDatabase();
				
				// get title
				String locale = DB.instance().getCurrentLocale();
				// Read before localizing, so otitle keeps the title as it was passed in.
				String title = ItemJSON.getString(_d, "title", null);
				
				// localize
				ItemJSON.localizeJSONObject(_d, locale);
								
				// if the otitle was not set, oops
				if(StringHelper.isEmpty(title))
					LogHelper.error(true, this, "addOrUpdateTheme", "SERIOUS ERROR", "title=",title);
				
				// put the TITLE into the JSON
				_d.put("otitle", StringHelper.unnulled(title));
				
				// finally add into the database
				ddb.addOrUpdateTheme(db, _d, locale);

				LogHelper.debug(true, this, "theme.ld=",_d);
				
			} catch (Exception x) {
				// Every failure is logged and swallowed, and the caller gets no signal.
				LogHelper.error(true, this, "addOrUpdateTheme", "ignoring unexpected exception=", x);
			}
		}		
	}
	
	// --- FUNCTION: removeThemeByGUID ---
	/**
	 * Removes a theme from the database (based on GUID).
	 */
	public void removeThemeByGUID(String _guid)
	{
		DB ddb = DB.instance();
		LogHelper.debug(true, this, "removeThemeByGUID", "guid=",_guid);
		synchronized(ddb)
		{
			try {
				SQLiteDatabase db = ddb.getWritableDatabase();
				ddb.removeThemeByGUID(db, _guid, DB.instance().getCurrentLocale());
			} catch (Exception x) {
				LogHelper.error(true, this, "removeLocationByGUID", "ignoring unexpected exception=", x);
			}		
		}
	}
	
	// --- FUNCTION: nthemes ---
	/** returns the number of entries in the theme lookup table */
	public int nthemes(){ return (null==this.text2theme) ? 0 : this.text2theme.size(); }
	
	// --- FUNCTION: getThemeByGUID ---
	/** 
	 * attempts to find a theme by its GUID 
	 * @param guid GUID to search for
	 * @return the theme, or null if not found
	 */ 
	public Theme getThemeByGUID(String guid){
		if(null == this.text2theme){
			LogHelper.error(true, this, "getThemeByGUID", "this.text2theme is NULL - timing error?");
			return null;
		}
		// Hashtable rejects null keys, so a null GUID is replaced before the lookup.
		return text2theme.get(StringHelper.unnulled(guid));
	}
	
	// --- FUNCTION: getThemeByTitle ---
	/**
	 * attempts to find a theme by its title 
	 * @param _title title to search for
	 * @return the theme, or null if not found
	 */ 
	public Theme getThemeByTitle(String _title)
	{
		if(null == this.text2theme){
			LogHelper.error(true, this, "getThemeByTitle", "this.text2theme is NULL - timing error?");
			return null;
		}
		return text2theme.get(StringHelper.unnulled(_title));
	}


	// --- FUNCTION: themes - for ltype - */
	/** 
	 * returns the themes for an ltype, optionally leaving out those with a supertheme
	 */
	public List<Theme> themes_for_ltype(String ltype, boolean _with_supertheme)
	{
		if(null==this.ltype2themes){
			LogHelper.error(true, this, "themes_for_ltype", "ltype2themes is NULL - timing error?");
			// The returned empty list cannot be modified.
			return Collections.emptyList();
		}
		
		// fetch the ltype and make sure it is valid
		List<Theme> themes = this.ltype2themes.get(ltype);
		if(themes == null)
			return Collections.emptyList();
				
		// if themes with a supertheme are wanted too, return them all
		if(_with_supertheme)
			return themes;
		
		// build a new list
		List<Theme> results = new ArrayList<Theme>();
		for(Theme theme : themes)
		{
			if(!theme.hasSupertheme())
				results.add(theme);
		}
		return results;
	}
	
	/** returns the first theme for an ltype, or null */
	public Theme theme_for_ltype(String ltype){
		if(null==this.ltype2themes){
			LogHelper.error(true, this, "theme_for_ltype", "theme_for_ltype is NULL - timing error?");
			return null;
		}
		List<Theme> themes = this.ltype2themes.get(ltype);
		return (null==themes || themes.isEmpty()) ? null : themes.get(0);
	}

	
}
