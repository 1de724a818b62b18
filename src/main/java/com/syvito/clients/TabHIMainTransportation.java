/*
 * Supplies a menu tab whose entries are a hard-coded list, not data read from the tab's JSON.
 * startActivity opens ActivityHIMain with a fixed title and this tab's own image path, then marks
 * the tab current. getItems builds nine ItemJSON entries, each with an "id" string, a title and an
 * image path. Depending on the id, an entry also has a locationTitle, a url or a theme. The public
 * constructor gives the superclass a fixed drawable icon, and the protected one lets a subclass
 * pass its own.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * The "Getting Around" menu tab: a fixed list of transport entries, shown on ActivityHIMain.
 */
public class TabHIMainTransportation extends TabHIMain {

	public static final String TAB_ID = "HIMainTransportationTab";

	
	@Override
	public boolean needsDB() {
		// Always true; the answer does not depend on the fixed item list or the tab data.
		return true;
	}
	
	@Override
	public boolean isOK() {
		// Always true; no check is made on the tab's JSON.
		return true;
	}
	
	@Override
	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIMain.class);
		next.putExtra("IKEY_TITLE", "Getting Around");
		// The tab's imagePath, looked up with null as the default, goes through
		// StringHelper.unnulled before it is stored as an extra.
		next.putExtra("IKEY_IMAGE_PATH", StringHelper.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		// Marks this tab current only after the launch request has been issued.
		makeCurrentTab();
	}
	
	/**
	 * The fixed list of transportation items.
	 */
	@Override
	List<AbstractItem> getItems() {
		// A new list is built on every call, so a caller that changes the result does not affect
		// later calls.
		List<AbstractItem> items = new ArrayList<AbstractItem>();
		
		{ // Bus Timetable
			ItemJSON item = new ItemJSON();
			// The item is added before its fields are set; the list holds the same object, so the
			// setString calls that follow still show up in it.
			items.add(item);
			item.setString("id", "HIBusTab");
			item.setString("title", "Today\u2019s Shuttle Bus Timetable");
			item.setString("imagePath", "l/media/black_category_shuttlebus.png");
		}
		{ // Bus Info
			ItemJSON item = new ItemJSON();
			items.add(item);
			// Several entries share the id HIDetailTab and differ only in their strings;
			// locationTitle need not match the title, as here.
			item.setString("id", "HIDetailTab");
			item.setString("title", "Free Shuttle Bus Information");
			item.setString("locationTitle", "Free Island Shuttle Bus Information");
			item.setString("imagePath", "l/media/black_category_shuttlebus.png");
		}
		{ // Ferry Timetable
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIFerryTab");
			item.setString("title", "Today\u2019s Ferry Timetable");
			item.setString("imagePath", "l/media/black_category_ferry.png");
		}
		{ // Ferry Info
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIDetailTab");
			item.setString("title", "Ferry Timetable Information");
			item.setString("locationTitle", "Ferry Timetable Information");
			item.setString("imagePath", "l/media/black_category_ferry.png");
		}
		{ // Golf Buggy Rental
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIDetailTab");
			item.setString("title", "Golf Buggy Rental");
			item.setString("locationTitle", "Golf Buggy Rental");
			item.setString("imagePath", "l/media/black_category_buggy.png");
		}
		{ // Airport Arrival and Departures
			ItemJSON item = new ItemJSON();
			items.add(item);
			// The HIWebTab entry carries a url in place of a locationTitle.
			item.setString("id", "HIWebTab");
			item.setString("title", "Airport Arrival and Departures");
			item.setString("url", "http://www.airport-fids.example/webfids-mobile.pl?webfids_type=arrivals&webfids_passengercargo=passenger&webfids_domesticinternational=both&webfids_airline=ALL");
			item.setString("imagePath", "l/media/black_category_plane.png");
		}
		{ // Audio Tours
			ItemJSON item = new ItemJSON();
			items.add(item);
			// The HIListingsTab entry carries a theme string in place of a locationTitle or url.
			item.setString("id", "HIListingsTab");
			item.setString("title", "Audio Tours");
			item.setString("theme", "Audio Tours");
			item.setString("imagePath", "l/media/black_audiotours.png");
		}
		{ // Resort Link
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIDetailTab");
			item.setString("title", "Resort Link");
			item.setString("locationTitle", "Resort Link");
			item.setString("imagePath", "l/media/black_compass.png");
		}
		{ // Night Link
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIDetailTab");
			item.setString("title", "Night Link");
			item.setString("locationTitle", "Night Link");
			item.setString("imagePath", "l/media/black_compass.png");
		}
		
		return items;
	}
	
	/**
	 * Lets a subclass supply its own icon resource id.
	 */
	protected TabHIMainTransportation(JSONObject tabd, int _iconID) {
		super(tabd, _iconID);
	}
	
	public TabHIMainTransportation(JSONObject tabd) {
		// The default icon is R.drawable.top_youtube; use the protected constructor to pass
		// another.
		super(tabd, R.drawable.top_youtube);
	}
	
}
