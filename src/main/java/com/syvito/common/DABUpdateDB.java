/*
 * Runs one database update cycle against a remote checksum manifest. _run calls checkChecksums,
 * doSectionDeltas and cleanup in that order, stopping at the first result other than GO, and calls
 * databaseHasBeenUpdated only when all three return GO. checkChecksums downloads the manifest into
 * checksums-new.json and fills new_checksumd and old_checksumd; doSectionDeltas and
 * updateSectionFiled then read new_checksumd, so it must run first. Each section's per-GUID
 * checksums are compared with those stored in DB, changed items are fetched and absent ones
 * removed, and cleanup then copies the new manifest over the old one.
 */
package com.syvito.common;

import android.database.sqlite.SQLiteDatabase;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * DABUpdateDB
 * 
 * This class is responsible for updating the database.
 */
public class DABUpdateDB extends AbstractDABUpdate
{

	/**
	 * Store-version details read from the new manifest at the end of _run; getAndroidMarketVersion
	 * returns null unless code is non-zero and both version and url are non-empty.
	 */
	public static class AndroidMarketVersion
	{
		public int code;
		public String version;
		public String url;
		@Override
		public String toString()
		{
			return "AndroidMarketVersion[version="+version+";code="+code+";url="+url+"]";
		}
	}
	
	/**
	 * Keys of the per-section objects inside the checksums manifest.
	 */
	public static final String SECTION_LOCATIOND = "locationd";
	public static final String SECTION_THEMED = "themed";
	public static final String SECTION_FILED = "filed";
	
	/**
	 * doSectionDeltas walks the sections in this order, so locations are processed before themes
	 * and files.
	 */
	public static final String[] sections = { SECTION_LOCATIOND, SECTION_THEMED, SECTION_FILED };

	/**
	 * checksums.json is the copy from the last completed cycle and checksums-new.json is the fresh
	 * download; cleanup copies the second over the first.
	 */
	public static final String FILE_THEMES = "themes.json";
	public static final String FILE_CHECKSUMS = "checksums.json";
	public static final String FILE_NEW_CHECKSUMS = "checksums-new.json";

	/**
	 * Directory under the data path whose .zip files cleanup deletes.
	 */
	public static final String DIR_L = "l";

	String TEST_1 = "http://updates-b.cityguide.example/testupdates/test.1/";
	String TEST_2 = "http://updates-b.cityguide.example/testupdates/test.2/";
	String TEST_3 = "http://updates-b.cityguide.example/testupdates/test.3/";
	String TEST_4 = "http://updates-b.cityguide.example/testupdates/test.4/";
	String TEST_5 = "http://updates-b.cityguide.example/testupdates/test.5/";
	String TEST_6 = "http://updates-b.cityguide.example/testupdates/test.6/";

	/**
	 * Builds the update URL by appending each part after a "/"; when TEST is non-empty it is the
	 * base, otherwise the base is built from the destination ID and db_variant. For example,
	 * makeURL("checksums.json") ends in "/D/" + variant + "/checksums.json".
	 */
	public String makeURL(String ...parts)
	{
		StringBuffer result = new StringBuffer();
		if ( StringHelper.isNotEmpty(TEST) )
		{
			result.append(TEST);
		} else {
			result.append("http://");
			result.append(AbstractApp.instance.getDestinationID());
			result.append(".updates.cityguide.example/");
			result.append(AbstractApp.instance.getDestinationID());
			result.append("/D/"+AbstractApp.instance.db_variant());
		}
		for (String part : parts)
		{
			result.append("/");
			result.append(part);
		}
		return result.toString();
	}

	/**
	 * Builds a local path under AbstractDAB.ORIGINAL_PATH, joining each part with "/", so
	 * makePath("l") gives ORIGINAL_PATH + "/l".
	 */
	public String makePath(String ...parts)
	{
		StringBuffer result = new StringBuffer(AbstractDAB.ORIGINAL_PATH);
		for (String part : parts)
		{
			result.append("/");
			result.append(part);
		}
		return result.toString();
	}

	/**
	 * When non-empty, makeURL uses this string as its base instead of the destination-derived
	 * host.
	 */
	String TEST = null;
	boolean VERBOSE = true;
	/**
	 * When true, _run logs an error and returns without checking anything or touching
	 * androidMarketVersion.
	 */
	boolean FORCE_STOP = false;
	/**
	 * Skips the check that rejects a manifest whose "created" value is older than the stored one.
	 */
	boolean FORCE_IGNORE_CREATED = false;
	/**
	 * Makes checkChecksums return GO even when the master checksum is unchanged, forcing the
	 * per-section comparison.
	 */
	boolean FORCE_IGNORE_MASTER_CHECKSUM = false;

	// Parsed JSON
	JSONObject new_checksumd = null;
	/**
	 * Both are filled by checkChecksums and stay set afterwards; _run reads new_checksumd for the
	 * market version even when the cycle stopped early.
	 */
	JSONObject old_checksumd = null;
	/**
	 * Left null when the manifest lacks any of android_code, android_version or android_url.
	 */
	private AndroidMarketVersion androidMarketVersion;

	/**
	 * GO lets _run continue to the next step; STOP and ERROR both end the cycle, differing only in
	 * what is logged.
	 */
	enum Result
	{
		GO, STOP, ERROR
	};

	// download flags; the verbose flag is added in _run()
	int download_flags = 31;

	public AndroidMarketVersion getAndroidMarketVersion()
	{
		return androidMarketVersion;
	}
	
	/**
	 * The loop body runs at most once, since it always ends in break; it exists so that each
	 * failed step can break out and skip the remaining ones.
	 */
	@Override
	public void _run()
	{
		LogHelper.marker(true);
		LogHelper.debug(true,this,"DABUpdateDB._run: started");

		Result r;

		// ORs the verbose bit into the download flags used for the manifest download; the file
		// downloads in updateSectionFiled use their own flag value instead.
		if ( VERBOSE )
			download_flags |= DABIO.FLAG_VERBOSE;

		if ( FORCE_STOP )
		{
			LogHelper.error(true, this, "FORCE_STOP is set - stopping" );
		} else {
			AbstractDAB.instance.setUpdateStatus("Starting update cycle");

			// A termination request already pending means no step runs, but the market version is
			// still derived from whatever new_checksumd holds.
			boolean do_partial_db_update = !AbstractDAB.instance.isTerminating();

			for (;do_partial_db_update;)
			{
				r = checkChecksums();
				if ( r != Result.GO )
				{
					LogHelper.debug(true, this, "QUIT - because checkChecksums="+r);
					break;
				}

				// Checked again after the manifest download, which may take a while, so a shutdown
				// does not start any section work.
				if ( AbstractDAB.instance.isTerminating() )
				{
					break;
				}
				
				r = doSectionDeltas();
				if ( r != Result.GO )
				{
					LogHelper.debug(true, this, "QUIT - because this.updateSections="+r);
					break;
				}

				r = cleanup();
				if ( r != Result.GO )
				{
					LogHelper.debug(true, this, "QUIT - because this.cleanup="+r);
					break;
				}
				
				LogHelper.debug(true, this, "calling databaseHasBeenUpdated");
				databaseHasBeenUpdated();

				break;
			}
		
			// Built whatever the outcome above, so a cycle that stopped because nothing changed
			// still reports the store version from the fresh manifest.
			androidMarketVersion = new AndroidMarketVersion();
			if (new_checksumd != null)
			{
				androidMarketVersion.code = ItemJSON.getInt(new_checksumd, "android_code", 0);
				androidMarketVersion.version = ItemJSON.getString(new_checksumd, "android_version", null);
				androidMarketVersion.url = ItemJSON.getString(new_checksumd, "android_url", null);
			} 
			// Any missing field discards the whole object, so callers get either all three values
			// or null.
			if ((androidMarketVersion.code == 0) || StringHelper.isEmpty(androidMarketVersion.version) || StringHelper.isEmpty(androidMarketVersion.url))
			{
				androidMarketVersion = null;
			}
			
			LogHelper.debug(true, this, "finished" );
		}
	}

	/**
	 * Returns ERROR when the download fails or either manifest file cannot be parsed; STOP when
	 * the new "created" value sorts below the old one or the master checksums match; GO when the
	 * master checksum differs.
	 */
	public Result checkChecksums()
	{
		AbstractDAB.instance.setUpdateStatus("updating: download checksums");
		// UPDATED and UNCHANGED both go on to compare the files on disk; any other download result
		// ends the cycle with ERROR.
		switch( DABIO.loadFromURLIntoFile(makeURL(FILE_CHECKSUMS), makePath(FILE_NEW_CHECKSUMS), download_flags) )
		{
		case UPDATED:
			LogHelper.debug(VERBOSE, this, "checkChecksums", "new_checksums updated" , "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS) );
			break;
		case UNCHANGED:
			LogHelper.debug(VERBOSE, this, "checkChecksums", "new_checksums unchanged" , "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS) );
			break;
		default:
			LogHelper.error(true, this, "checkChecksums", "new_checksums download failed" , "path=", makePath(FILE_NEW_CHECKSUMS), "url=", makeURL(FILE_CHECKSUMS) );
			return Result.ERROR;
		}

		AbstractDAB.instance.setUpdateStatus("updating: processing checksums");


		Result r;

		// The previous manifest must exist; without it nothing can be compared and the cycle ends
		// with ERROR.
		old_checksumd = DABIO.loadJSONObjectFromFile( makePath(FILE_CHECKSUMS) );
		if (old_checksumd == null )
		{
			LogHelper.error(true, this, "checkChecksums", "PROBLEM: this.old_checksumd is empty", "file=", makePath(FILE_CHECKSUMS) );
			r = Result.ERROR;
		} else {
			new_checksumd = DABIO.loadJSONObjectFromFile( makePath(FILE_NEW_CHECKSUMS) );
			if (new_checksumd == null )
			{
				LogHelper.error(true, this, "checkChecksums", "PROBLEM: this.new_checksumd is empty", "file=", makePath(FILE_NEW_CHECKSUMS) );
				r = Result.ERROR;
			} else {

				if (FORCE_IGNORE_CREATED)
				{
					LogHelper.error(true, this, "checkChecksums", "debug flag FORCE_IGNORE_CREATED is set - not for production!");
				} else {
					// The values are compared as strings, so this works only while "created" is
					// written in a form that sorts by time. An equal value passes and the master
					// checksum decides.
					String old_created = StringHelper.unnulled(ItemJSON.getString(old_checksumd, "created", null));
					String new_created = StringHelper.unnulled(ItemJSON.getString(new_checksumd, "created", null));
					// A new manifest older than the stored one ends the cycle with STOP before the
					// master checksum is looked at.
					if (StringHelper.compareTo(new_created, old_created) < 0 )
					{
						LogHelper.debug(true, this, "checkChecksums", "new checksums.created is OUT-OF-DATE", "old_created=", old_created, "new_created=", new_created);
						return Result.STOP; // somehow the new checksums.json is older
					}

					LogHelper.debug(VERBOSE, this, "checkChecksums", "new checksums.created is GOOD", "old_created=", old_created, "new_created=", new_created);
				}
										
				if (FORCE_IGNORE_MASTER_CHECKSUM)
				{
					LogHelper.error(true, this, "checkChecksums", "debug flag FORCE_IGNORE_MASTER_CHECKSUM is set - not for production!");
					r = Result.GO;
				} else {
					String old_master_checksum = StringHelper.unnulled(ItemJSON.getString(old_checksumd, "master_checksum", null));
					String new_master_checksum = StringHelper.unnulled(ItemJSON.getString(new_checksumd, "master_checksum", null));

					// Matching master checksums mean nothing changed, so _run stops without
					// touching the database or the stored manifest.
					if (StringHelper.isSame(new_master_checksum, old_master_checksum))
					{
						LogHelper.debug(VERBOSE, this, "checkChecksums", "new checksums.master_checksum is UNCHANGED - we're finished", "old_master_checksum=", old_master_checksum, "new_master_checksum=", new_master_checksum);
						r = Result.STOP;
					}else{
						LogHelper.debug(true, this, "checkChecksums", "new checksums.master_checksum is CHANGED - we've work to do", "old_master_checksum=", old_master_checksum, "new_master_checksum=", new_master_checksum);
						r = Result.GO;
					}
				}
			}
		}
		return r;
	}

	/**
	 * Returns GO only if at least one section had a changed, added or removed item, and every
	 * update or delete call also returned GO. If nothing differed it returns STOP, so _run skips
	 * cleanup and checksums.json is left unchanged.
	 */
	public Result doSectionDeltas()
	{
		LogHelper.debug(VERBOSE, this, "doSectionDeltas", "started" );
		// Overwritten at the end of the loop; this value is returned only if an exception escapes
		// before then.
		Result r = Result.STOP; // unless updates are needed
		try
		{

			boolean is_changed = false;

			for (String section : sections)
			{
				AbstractDAB.instance.setUpdateStatus("updating: section: "+section);
				LogHelper.debug(VERBOSE, this, "doSectionDeltas", "section=", section);

				if ( AbstractDAB.instance.isTerminating() )
				{
					return Result.STOP;
				}
				
				// A section absent from the new manifest is skipped, not treated as having all of
				// its items removed.
				JSONObject new_sectiond = ItemJSON.getJSONObject(new_checksumd, section);
				if (new_sectiond == null )
				{
					LogHelper.error(true, this, "doSectionDeltas", "BIG PROBLEM: this.new_checksumd.sectiond is empty???", "section=", section );
					continue;
				}

// Maps the section name to the item type under which DB stores that section's checksums.
int itype;
if (StringHelper.isSame(section, SECTION_LOCATIOND)) {
	itype = DB.ITYPE_LOCATION;
} else if (StringHelper.isSame(section, SECTION_THEMED)) {
	itype = DB.ITYPE_THEME;
} else if (StringHelper.isSame(section, SECTION_FILED)) {
	itype = DB.ITYPE_FILE;
} else {
	LogHelper.error(true, this, "doSectionDeltas", "UNEXPECTED unknown section - ignoring", "section=", section );
	continue;
}

LogHelper.debug(true, this, "doSectionDeltas", "section=", section, "itype=", itype );
			
DB ddb = DB.instance();
String locale = ddb.getCurrentLocale();
SQLiteDatabase db = ddb.getReadableDatabase();

HashMap<String,String> old_sectiond = null; 
synchronized(ddb)
{
	// The stored checksums for the current locale and this item type act as the old side of the
	// comparison; a null result skips the section.
	old_sectiond = DB.instance().queryChecksums(db,locale,itype);
	if (old_sectiond == null )
	{
		LogHelper.error(true, this, "doSectionDeltas", "BIG PROBLEM: this.old_checksumd.sectiond is empty???", "section=", section );
		continue;
	}
}

				// find any GUIDs that are new or changed
				boolean once = false;
				List<String> guids = new ArrayList<String>();
				// Adds a GUID when its new checksum differs from the stored one, and also when DB
				// has no entry for it, because the missing old value does not match.
				for (String new_guid : new_sectiond) // iterates over the keys of the JSONObject
				{

					if ( AbstractDAB.instance.isTerminating() )
					{
						return Result.STOP;
					}

					String new_checksum = ItemJSON.getStringForKey(new_sectiond, new_guid, null );
					if (new_checksum == null)
					{
						LogHelper.debug(true, this, "doSectionDeltas(update)", "MINOR PROBLEM: checksum was null for guid - don't expect this to happen?", "section=", section, "guid=", new_guid, "has_key=",  new_sectiond.has(new_guid), "inner=", new_sectiond.map.get(new_guid) );
						if ( !once )
						{
							once = true;
							LogHelper.debug(true, this, "old_sectiond=", old_sectiond, "new_sectiond=", new_sectiond);
						}
						continue;
					}
	
					String old_checksum;
// File sections are keyed by file name in the manifest, while DB keys them by a GUID made from the
// MD5 of that name, so the key is converted before lookup.
if (itype==DB.ITYPE_FILE)
{
	// file checksums are stored under a GUID derived from the MD5 of the file name
	old_checksum = old_sectiond.get(StringHelper.guid2guid(StringHelper.MD5(new_guid)));	
}else{
	old_checksum = old_sectiond.get(new_guid);
}

					// A changed checksum marks the item for a refetch; the item's new checksum is
					// not written here.
					if ( !StringHelper.isSame(new_checksum, old_checksum) )
					{
						LogHelper.debug(true, this, "section=", section, "guid=", new_guid, "old_checksum=", old_checksum, "new_checksum=", new_checksum );
						guids.add(new_guid);
					}
				}

				// Any non-GO result from an update call ends the whole method, leaving later
				// sections for the next cycle.
				if ( !guids.isEmpty() )
				{
					is_changed = true;

					r = Result.GO;
					if (StringHelper.isSame(section, SECTION_LOCATIOND))
					{
						r = updateSectionLocationd(guids);
					}else if (StringHelper.isSame(section, SECTION_FILED))
					{
						r = updateSectionFiled(guids);
					}else if (StringHelper.isSame(section, SECTION_THEMED))
					{
						r = updateSectionThemed(guids);
					} else {
						LogHelper.error(true, this, "doSectionDeltas", "DEC24", "section=", section, "WHAT?????" );
					}

					if ( r != Result.GO )
					{
						return r;
					}
				}

				// find any GUIDs that are missing
				guids.clear();
				// Collects stored GUIDs that are absent from, or empty in, the new section; an
				// entry whose stored checksum is null is skipped.
				for (Iterator<Map.Entry<String,String>> iter = old_sectiond.entrySet().iterator(); iter.hasNext(); )
				{
					if ( AbstractDAB.instance.isTerminating() )
					{
						return Result.STOP;
					}

					Map.Entry<String,String> e = iter.next();
					String old_guid = e.getKey();
					String old_checksum = e.getValue();
					if (old_checksum == null)
					{
						LogHelper.debug(true, this, "doSectionDeltas(remove)", "MINOR PROBLEM: checksum was null for guid - don't expect this to happen?", "section=", section, "guid=", old_guid );
						continue;
					}

					String new_checksum = ItemJSON.getStringForKey(new_sectiond, old_guid, null );
					// Absence is tested with the raw stored key, so for the file section the
					// MD5-derived keys are looked up as names in the manifest.
					if ( StringHelper.isEmpty(new_checksum) )
					{
						guids.add(old_guid);
					}
				}
				if ( !guids.isEmpty() )
				{
					is_changed = true;

					r = Result.GO; 
					if (StringHelper.isSame(section, SECTION_LOCATIOND))
					{
						r = deleteSectionLocationd(guids);
					}else if (StringHelper.isSame(section, SECTION_FILED))
					{
						r = deleteSectionFiled(guids);
					}else if (StringHelper.isSame(section, SECTION_THEMED))
					{
						r = deleteSectionThemed(guids);
					} else {
						LogHelper.error(true, this, "doSectionDeltas", "DEC24", "section=", section, "WHAT?????" );
					}
					if ( r != Result.GO )
					{
						return r;
					}
				}

			}

			// is_changed is set whenever either list was non-empty for any section.
			r = ( is_changed ? Result.GO : Result.STOP );
		} finally {
			LogHelper.debug(VERBOSE, this, "doSectionDeltas", "finished" );
		}
		return r;
	}

	/**
	 * Fetches changed locations in batches of 100 GUIDs and hands each returned JSON object to
	 * LocationManager. A failed batch download returns ERROR, but batches already applied stay
	 * applied.
	 */
	public Result updateSectionLocationd(List<String> guids)
	{
		LogHelper.debug(false, this, "updateSectionLocationd", "guids=", guids );

		int gbunch = 100;
		// For 250 GUIDs the batches cover indexes 0-100, 100-200 and 200-250; subList's end index
		// is exclusive.
		for (int gstart=0; gstart < guids.size(); gstart+=gbunch )
		{
			int gend = Math.min(gstart + gbunch, guids.size());
			List<String> sguids = guids.subList(gstart,gend);

			// The GUIDs are sent comma-joined in a single query parameter.
			String url = dbUpdateLocationsURL()+"?guids="+StringHelper.join(sguids,",");
			AbstractDAB.instance.setUpdateStatus("updating listings: "+gstart+"-"+gend+" of "+guids.size());

			JSONArray lds = DABIO.loadJSONArrayFromURL(url);
LogHelper.debug(false, this, "updateSectionLocationd", "url=", url, "lds=", lds );
			if (lds == null )
			{
				return Result.ERROR;
			}

			// parse the location JSON file
			for (int ldi = 0; ldi < lds.length(); ldi++)
			{
				try
				{
					JSONObject ld = lds.getJSONObject(ldi);

					// sanity check on the location data
					//
					String guid = ld.getString("guid");
					// Reading guid and title throws JSONException when either is missing, so such
					// an entry is logged and skipped without being stored.
					String title = ld.getString("title");
	
					// Adds the location or updates it; the same call handles both new and changed
					// GUIDs.
					LocationManager.instance().addOrUpdateLocation(ld);

try{
	// While activityCreatingCount is above zero, each stored location is followed by a 250 ms
	// pause, slowing the update.
	if (AbstractDAB.activityCreatingCount()>0)Thread.sleep(250);				
} catch (InterruptedException e) {}
LogHelper.debug(true, this, "updateSectionLocationd", "updated", "guid=", ld.getString("guid"), "creating=", AbstractDAB.activityCreatingCount());

					// Reports batch and item position; with gstart 100 and ldi 5 out of 250 GUIDs
					// it shows "100-200/105 of 250".
					AbstractDAB.instance.setUpdateStatus("updating listing: "+gstart+"-"+gend+"/"+(gstart + ldi)+" of "+guids.size());
				} catch (JSONException x)
				{
					LogHelper.error(true, this, "updateSectionLocationd", "unexpected exception", x);
				}
			}
		}
		return Result.GO;
	}

	/**
	 * Same batching as updateSectionLocationd, 100 GUIDs per request, with entries passed to
	 * ThemeManager. Unlike locations, an entry is stored before its guid and title are read for
	 * the log line.
	 */
	public Result updateSectionThemed(List<String> guids)
	{
		LogHelper.debug(false, this, "updateSectionThemed", "guids=", guids );

		int gbunch = 100;
		for (int gstart=0; gstart < guids.size(); gstart+=gbunch )
		{
			int gend = Math.min(gstart + gbunch, guids.size());
			List<String> sguids = guids.subList(gstart,gend);
				
			String url = dbUpdateThemesURL()+"?guids="+StringHelper.join(sguids,",");
			AbstractDAB.instance.setUpdateStatus("updating themes: "+gstart+"-"+gend+" of "+guids.size());			

			JSONArray tds = DABIO.loadJSONArrayFromURL(url);
			LogHelper.debug(true, this, "updateSectionThemed", "url=", url, "tds=", tds );
			if (tds == null )
			{
				return Result.ERROR;
			}
			
			// parse the theme JSON file
			for (int tdi = 0; tdi < tds.length(); tdi++)
			{
				try
				{
					JSONObject td = tds.getJSONObject(tdi);

					ThemeManager.instance().addOrUpdateTheme(td);
					
LogHelper.debug(true, this, "updateSectionThemed", "updated", "guid=", td.getString("guid"), "title=", td.getString("title"));
					AbstractDAB.instance.setUpdateStatus("updating theme: "+gstart+"-"+gend+"/"+(gstart + tdi)+" of "+guids.size());
				} catch (JSONException x)
				{
					LogHelper.error(true, this, "updateSectionThemed", "unexpected exception", x);
				}
			}
		}
		
		return Result.GO;
	}

	/**
	 * Removes each location by GUID and always returns GO.
	 */
	public Result deleteSectionLocationd(List<String> guids)
	{
		LogHelper.debug(true, this, "deleteSectionLocationd", "guids=", guids );

		for ( String guid : guids )
		{
			LocationManager.instance().removeLocationByGUID(guid);
		}
		return Result.GO;
	}

	/**
	 * Removes each theme by GUID and always returns GO.
	 */
	public Result deleteSectionThemed(List<String> guids)
	{
		LogHelper.debug(true, this, "deleteSectionThemed", "guids=", guids );

		for ( String guid : guids )
		{
			ThemeManager.instance().removeThemeByGUID(guid);
		}
		return Result.GO;
	}
	
	/**
	 * Downloads each changed file from the update URL to the same relative name under the data
	 * path and records its new checksum in DB. The first download ERROR or unexpected exception
	 * ends the method with ERROR; files processed before that keep their new checksums.
	 */
	public Result updateSectionFiled(List<String> _names)
	{
		LogHelper.debug(false, this, "updateSectionFiled", "names=", _names);
		
		Result r;
		JSONObject new_sectiond = ItemJSON.getJSONObject(new_checksumd, "filed");
		if (new_sectiond == null )
		{
			LogHelper.error(true, this, "updateSectionFiled", "BIG PROBLEM: this.new_checksumd.sectiond is empty???", "section=", "filed" );
			r = Result.ERROR;
		} else {
			DB ddb = DB.instance();
			
			for (String name : _names)
			{
				String checksum = null;
				try {
					checksum = new_sectiond.getString(name);
				} catch(Exception x) { LogHelper.error(true, this, "updateSectionFiled", "ignoring unexpected exception=", x); }

				if (checksum == null )
				{
					LogHelper.error(true, this, "updateSectionFiled", "UNEXPECTED!", "name=", name, "checksum=", checksum);
					continue;
				}

				// A name with a ".." segment is skipped and not recorded, so it is found as
				// changed again in the next cycle.
				if (!isContainedName(name))
				{
					LogHelper.error(true, this, "updateSectionFiled", "file name leaves the data directory - ignoring", "name=", name);
					continue;
				}

				// The DB lock is held across the download and the checksum write, so the recorded
				// checksum is only ever written after its own download.
				synchronized (ddb)
				{
					try {
						//todo: need to implement some kind of transaction
						SQLiteDatabase db = ddb.getWritableDatabase();
						
						String src_url = makeURL(name);
						String dst_file = makePath(name);
						
						LogHelper.debug(true, this, "DOWNLOAD", "src_url=", src_url, "dst_file=", dst_file);
						AbstractDAB.instance.setUpdateStatus("updating file: "+name);

						// UPDATED and UNCHANGED both lead to the checksum being recorded; only
						// ERROR stops the loop.
						DABIO.DownloadResult dr = DABIO.loadFromURLIntoFile(src_url, dst_file, 22);

						if (dr == DABIO.DownloadResult.ERROR)
						{
							LogHelper.error(true, this, "updateSectionFiled", "error downloading file -- stopping", "name=", name, "checksum=", checksum, "src_url=", src_url, "dst_file=", dst_file );
							return Result.ERROR;
						}

						// Recording the checksum makes the next doSectionDeltas see this file as
						// current.
						ddb.addOrUpdateFile(db, name, checksum);
					} catch(Exception x) { LogHelper.error(true, this, "updateSectionFiled", "unexpected exception -- stopping", x); return Result.ERROR; }
				}
				try {
LogHelper.debug(true, this, "sleeping", "thread=", Thread.currentThread().getId());					
					// A 75 ms pause after each file, taken outside the DB lock.
					Thread.sleep(75,0);
				} catch (InterruptedException e) {}
			}

			r = Result.GO;
		}

		return r;
	}

	/**
	 * Returns false for null and for any name with a ".." segment when split on either "/" or "\",
	 * so "a/../b" and "..\\x" are both rejected while "a..b" passes.
	 */
	private static boolean isContainedName(String name)
	{
		if (name == null)
			return false;
		for (String segment : name.split("[/\\\\]"))
		{
			if (segment.equals(".."))
				return false;
		}
		return true;
	}

	/**
	 * Always GO; removed file entries leave both the files on disk and their DB checksums in
	 * place.
	 */
	public Result deleteSectionFiled(List<String> _names)
	{
		// files are not removed
		return Result.GO;
	}
	
	/**
	 * Base URL for location batches; updateSectionLocationd appends the ?guids= query.
	 */
	public String dbUpdateLocationsURL()
	{
		return "http://"+AbstractApp.instance.getDestinationID()+".cityguide.example/api/locations/";
	}
	
	/**
	 * Base URL for theme batches; updateSectionThemed appends the ?guids= query.
	 */
	public String dbUpdateThemesURL()
	{
		return "http://"+AbstractApp.instance.getDestinationID()+".cityguide.example/api/themes/";
	}
	
	/**
	 * Here is where we're going to copy the new checksums file into place. If for any reason the copy fails, then we quit. 
	 */
	public Result cleanup()
	{
		// After the copy, the next cycle compares against this manifest, so copying only after all
		// section updates succeeded means a failed cycle is retried in full.
		String from_file = makePath(FILE_NEW_CHECKSUMS);
		String to_file = makePath(FILE_CHECKSUMS);

		AbstractDAB.instance.setUpdateStatus("Copy new checksums");
		// A failed copy returns ERROR, so databaseHasBeenUpdated is not called even though section
		// data may already be changed.
		if ( !DABIO.copyFile(from_file, to_file) )
		{
			LogHelper.error(true, this, "cleanup", "could not rename files", "from_file=", from_file, "to_file=", to_file );
			return Result.ERROR;
		}

		AbstractDAB.instance.setUpdateStatus("Cleanup ZIP");
		// Deletes each entry listed in the l directory whose name ends in ".zip", passing the
		// listed name straight to removeFile.
		String[] files = DABIO.listDirectory( makePath(DIR_L) );
		for (int fi = 0; fi < files.length; fi++ )
		{
			if (files[fi].endsWith(".zip"))
			{
				LogHelper.debug(VERBOSE, this, "cleanup", "delete zipfile=", files[fi] );
				DABIO.removeFile(files[fi]);
			}
		}

		LogHelper.debug(true, this, "cleanup", "new checksums is in place - ready to relaunch DB", "from_file=", from_file, "to_file=", to_file );
		AbstractDAB.instance.setUpdateStatus("Post cleanup");

		return Result.GO;
	}

}
