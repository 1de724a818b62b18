/*
 * Drives the resort menus under Robolectric. setUp writes six theme files and three location files
 * through TestSupport, starts its server and launches the main activity once data has arrived. The
 * click helper finds a row by its AbstractItem title, performs the item click and returns the next
 * started intent. describe turns that intent into a short string that the tests compare. One test
 * checks each main menu target and that entries absent from the data start nothing. The other
 * builds ActivityHIMain from the intents two submenu rows produced.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.syvito.TestSupport;
import com.syvito.common.AbstractItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main menu and its two submenus: each entry opens what its id names, on data the updater
 * brought in.
 */
@RunWith(RobolectricTestRunner.class)
public class HIMenuTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	ActivityHIMain main;

	@Before
	public void setUp() throws Exception {
		TestSupport support = new TestSupport(tmp);
		for (String t : new String[] { "sleep|Sleep", "food|Food and Wine", "wine|Wineries|,'superthemes':['food']", "offers|Special Offers",
				"news|Announcements", "tours|Audio Tours" }) {
			// Appending a bar before the split with limit -1 gives at least three fields. For
			// example, "sleep|Sleep|" gives ["sleep","Sleep",""], and the wine entry puts its
			// superthemes fragment in f[2].
			String[] f = (t + "|").split("\\|", -1);
			// f[2] is spliced in after the title, so an empty one leaves a theme with only guid
			// and title.
			support.put("themes/" + f[0] + ".json", "{'guid':'" + f[0] + "','title':'" + f[1] + "'" + f[2] + "}");
		}
		support.put("locations/about.json", "{'guid':'about','title':'About Hamilton Island','themes':['news']}");
		support.put("locations/hotel.json", "{'guid':'hotel','title':'Reef View','themes':['sleep','offers']}");
		support.put("locations/winery.json", "{'guid':'winery','title':'Cellar Door','themes':['food','wine','tours']}");
		// Every file is put before the server starts and the activity is built.
		support.startServer();
		main = Robolectric.buildActivity(ActivityHIMain.class).setup().get();
		TestSupport.awaitData();
	}

	/** Clicks the row titled _title and returns the intent it started (null for none). */
	static Intent click(Activity _activity, ListView _list, String _title) {
		for (int i = 0; i < _list.getAdapter().getCount(); i++) {
			// Titles are compared exactly, so a title with no row falls through to the
			// AssertionError below instead of returning null.
			if (_title.equals(((AbstractItem) _list.getAdapter().getItem(i)).getTitle())) {
				shadowOf(_list).performItemClick(i);
				// getNextStartedActivity takes the next intent off the shadow's queue, so each
				// call sees only what this click started, or null when it started nothing.
				return shadowOf(_activity).getNextStartedActivity();
			}
		}
		throw new AssertionError("no row " + _title);
	}

	static String opened(Activity _activity, ListView _list, String _title) {
		return describe(click(_activity, _list, _title));
	}

	/** The started screen's simple class name, else the action and data, plus the extras. */
	static String describe(Intent _i) {
		if (_i == null) {
			return "";
		}
		// The regex strips everything through the last dot. For example, a component in
		// com.syvito.clients named ActivityHIBus becomes "ActivityHIBus". An implicit intent gives
		// its action, a space and its data URI instead.
		String what = _i.getComponent() != null ? _i.getComponent().getShortClassName().replaceAll(".*\\.", "") : _i.getAction() + " " + _i.getData();
		// The regex removes the "Bundle[{" and "}]" wrapper around the extras. One extra then
		// reads "IKEY_LOCATION_GUID=about". Several extras are comma-joined in no fixed order,
		// which is why some asserts use matches with .*.
		return what + (_i.getExtras() != null ? " " + _i.getExtras().toString().replaceAll("Bundle\\[\\{|\\}\\]", "") : "");
	}

	@Test
	public void mainMenuEntriesOpenWhatTheirIdsName() throws Exception {
		ListView list = main.uiListView;
		assertTrue(opened(main, list, "Home").startsWith("ActivityHIMain"));
		// Clicked again because opened returns only a string; the Home intent must carry
		// FLAG_ACTIVITY_CLEAR_TASK.
		assertTrue((click(main, list, "Home").getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(opened(main, list, "Search").matches("ActivityLocationsTab .*AbstractTab.is_search=true.*"));
		assertEquals("ActivityLocationsMapVF", opened(main, list, "Map"));
		assertEquals("ActivityHIWhatsOn", opened(main, list, "What's On"));
		assertTrue(opened(main, list, "Sleep").startsWith("ActivityLocationsTab AbstractTab.title=Sleep"));
		assertTrue(opened(main, list, "Food and Wine").startsWith("ActivityThemesList AbstractTab.title=Food and Wine"));
		assertTrue(opened(main, list, "Getting Around").contains("IKEY_TITLE=Getting Around"));
		assertEquals("ActivityHIBus", opened(main, list, "Shuttle Bus Timetable"));
		assertTrue(opened(main, list, "Weather").matches("ActivityExternalWeb .*=http://m.sunview-resort.example/weather-2"));
		assertTrue(opened(main, list, "Special Offers").startsWith("ActivityLocationsTab AbstractTab.title=Special Offers"));
		assertTrue(opened(main, list, "Announcements").startsWith("ActivityLocationsTab AbstractTab.title=Announcements"));
		assertEquals("ActivityHIDetail IKEY_LOCATION_GUID=about", opened(main, list, "About this App"));
		assertTrue(opened(main, list, "Social Media").contains("IKEY_TITLE=Social Media"));
		assertEquals(Intent.ACTION_SENDTO + " mailto:feedback@sunview.example " + Intent.EXTRA_SUBJECT + "=Report a Problem with this App",
				opened(main, list, "Report a Problem with this App"));
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + main.getPackageName(), opened(main, list, "Rate this app on the App Store"));

		// "Play" and "Emergency Information" are not in the data: nothing starts, the menu stays.
		assertNull(click(main, list, "Play"));
		assertNull(click(main, list, "Emergency Information"));
		// Clicking absent entries must not finish the menu.
		assertFalse(main.isFinishing());
	}

	@Test
	public void submenusListAndOpenTheirEntries() throws Exception {
		// The submenu is the same activity class, built from the intent whose IKEY_TITLE extra the
		// main menu set.
		ActivityHIMain around = Robolectric.buildActivity(ActivityHIMain.class, click(main, main.uiListView, "Getting Around")).setup().get();
		assertEquals("Getting Around", around.uiNavTitle.getText().toString());
		assertEquals(9, around.uiListView.getAdapter().getCount());
		assertEquals("ActivityHIFerry", opened(around, around.uiListView, "Today\u2019s Ferry Timetable"));

		ActivityHIMain social = Robolectric.buildActivity(ActivityHIMain.class, click(main, main.uiListView, "Social Media")).setup().get();
		assertEquals("Social Media", social.uiNavTitle.getText().toString());
		assertTrue(opened(social, social.uiListView, "Twitter").matches("ActivityExternalWeb .*=http://twitter.com/sunviewresort"));
	}
}
