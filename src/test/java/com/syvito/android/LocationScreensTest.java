/*
 * Robolectric tests of the theme lists, locations tabs, search and single-location screens, each
 * reached from the launcher's main menu. setUp fills a temporary update-server data folder with
 * themes and locations, starts the server and the launcher, and waits for the data thread, so
 * every test begins with the same loaded data. A test clicks rows, takes each activity start the
 * app records with next() or expect(), and builds that activity with open() to go one screen
 * further. Recorded starts are queued, so each must be taken in the order the app made them. The
 * current tab and pending navigation live in AbstractTab's static state, which TestSupport clears
 * before each test.
 */
package com.syvito.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.syvito.TestSupport;
import com.syvito.clients.ActivityHIMain;
import com.syvito.common.AbstractItem;
import com.syvito.common.DB;
import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The listings, search and location screens, reached from the main menu. Robolectric's own
 * TabActivity/TabHost shadows give a detached TabHost that starts no tab content and has no
 * TabWidget, so the shadows below let the framework's TabHost and LocalActivityManager run; the
 * sandbox check that ActivityThread makes for each child reads a system context Robolectric
 * leaves null, so it answers "no sandbox" here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { LocationScreensTest.RealTabActivity.class, LocationScreensTest.RealTabHost.class,
		LocationScreensTest.RealTabSpec.class, LocationScreensTest.NoSdkSandbox.class })
public class LocationScreensTest {

	// Extends only ShadowActivityGroup and adds nothing, so TabActivity's own tab code runs on top
	// of the group's child-activity handling.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	// Registered for TabHost but adds nothing to ShadowViewGroup, so the framework's TabHost
	// builds its TabWidget and starts tab content.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// With no @Implementation methods, TabSpec runs its real code in place of Robolectric's
	// shadow.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// isInAndroidSdk is false because this class is not part of the public SDK.
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Every intent counts as a non-sandbox intent, so each tab child starts as an ordinary
		 * activity.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context _context, Intent _intent) {
			return false;
		}
	}

	// A new folder for each test; TestSupport makes its "server" data folder inside it, and JUnit
	// deletes it afterwards.
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// Kept so that menu() can click the launcher's list and pendingTab() can pause and resume it.
	private ActivityController<ActivityHIMain> main;

	@Before
	public void setUp() throws Exception {
		// Made first: the constructor clears the app's static state and points the HTTP proxy at a
		// closed port, so nothing is fetched before the server runs.
		TestSupport ts = new TestSupport(tmp);
		// Theme tree: Beaches, Walks, Sports and Marina sit under Play; Reef Walks under Walks;
		// Kayaking and Golf under Sports. Marina is a region and Announcements a page theme with
		// no parent.
		theme(ts, "p", "Play", "'imagePath':'l/media/black_kayak.png'");
		theme(ts, "b", "Beaches", "'superthemes':['p'],'imagePath':'l/media/black_palmtree.png'");
		theme(ts, "w", "Walks", "'superthemes':['p']");
		theme(ts, "rw", "Reef Walks", "'superthemes':['w']");
		theme(ts, "s", "Sports", "'superthemes':['p']");
		theme(ts, "k", "Kayaking", "'superthemes':['s']");
		theme(ts, "g", "Golf", "'superthemes':['s']");
		theme(ts, "r", "Marina", "'superthemes':['p'],'ttype':'region'");
		theme(ts, "a", "Announcements", "'ltype':'page'");
		// Catseye Beach has every optional field the location screen and its menu are checked for:
		// summary, phone, three web pages, e-mail, photos, street address and content.
		location(ts, "l1", "Catseye Beach", "'p','b','r'", -20.35, 148.95, "'summary':'Sand and shade','phone':'+61 (7) 5550-0102',"
				+ "'url':'http://beach.example/','menu_url':'http://beach.example/menu','booking_url':'http://beach.example/book',"
				+ "'email':'info@beach.example','nphotos':2,'street_address':'Beach Road','content':'<p>Swim here</p>'");
		location(ts, "l2", "Reef Walk", "'w','rw','r'", -20.37, 148.97, "'summary':'Along the reef'");
		location(ts, "l3", "Kayak Hire", "'s','k'", -20.34, 148.94, "'summary':'Kayaks by the hour'");
		// Golf Club is the place the tests expect to be left off maps and to get only About and
		// Details tabs.
		location(ts, "l4", "Golf Club", "'s','g','k','r'", -20.30, 148.90, "'flags':1");
		// A place at 0,0; in the nearby list it comes last.
		location(ts, "l5", "Anchor Shop", "'g'", 0, 0, "'summary':'No position'");
		// A page under Announcements, opened from that menu row.
		location(ts, "n1", "Pool Closed", "'a'", -20.35, 148.95, "'ltype':'page','content':'<p>Closed today</p>'");
		// The server starts only after the folder is filled; startServer moves the proxy to its
		// port.
		ts.startServer();
		// setup creates, starts and resumes the launcher, which begins the app's data thread.
		main = Robolectric.buildActivity(ActivityHIMain.class).setup();
		// Joins that thread and runs its main-looper posts, so the lists hold the server's records
		// before any click.
		TestSupport.awaitData();
	}

	// put turns single quotes into double ones, so theme(ts, "g", "Golf", "'superthemes':['s']")
	// writes themes/g.json as {"guid":"g","title":"Golf","superthemes":["s"]}; a title with an
	// apostrophe would break the JSON.
	private static void theme(TestSupport _ts, String _guid, String _title, String _more) throws Exception {
		_ts.put("themes/" + _guid + ".json", "{'guid':'" + _guid + "','title':'" + _title + "'," + _more + "}");
	}

	private static void location(TestSupport _ts, String _guid, String _title, String _themes, double _lat, double _lon, String _more) throws Exception {
		// _themes is already a quoted list body such as "'s','k'"; coordinates go in as Java
		// prints doubles, e.g. -20.35.
		_ts.put("locations/" + _guid + ".json", "{'guid':'" + _guid + "','title':'" + _title + "','themes':[" + _themes + "],'latitude':" + _lat
				+ ",'longitude':" + _lon + "," + _more + "}");
	}

	// ========== Helpers ==========
	private static Intent next() {
		// Takes the oldest recorded activity start, or null when none is left, which tests use to
		// show that nothing opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent expect(Class<? extends Activity> _class) {
		Intent intent = next();
		// Only the component's class name is compared; the caller reads any extras.
		assertEquals(_class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The activity the next started intent names, created and resumed. */
	private static <T extends Activity> ActivityController<T> open(Class<T> _class) {
		// The recorded intent is passed on so the new activity sees its extras, such as
		// AbstractTab.title.
		return Robolectric.buildActivity(_class, expect(_class)).setup();
	}

	private static void click(ListView _list, String _title) {
		for (int i = 0; i < _list.getAdapter().getCount(); i++) {
			// Matches the adapter item's own title, not the drawn row, and needs every item before
			// the match to be an AbstractItem.
			if (_title.equals(((AbstractItem) _list.getAdapter().getItem(i)).getTitle())) {
				// Runs the list's item-click listener for row i with no row view, as a tap would.
				_list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + _title);
	}

	private static List<String> titles(ListView _list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < _list.getAdapter().getCount(); i++) {
			// Each row is drawn through the adapter, so placeholder rows such as "No results" are
			// listed too.
			View row = _list.getAdapter().getView(i, null, _list);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	private static List<String> tabLabels(TabActivity _activity) {
		List<String> labels = new ArrayList<String>();
		// The TabWidget exists only because of the TabHost shadow above.
		TabWidget widget = _activity.getTabHost().getTabWidget();
		for (int i = 0; i < widget.getTabCount(); i++) {
			labels.add(((TextView) widget.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		return labels;
	}

	private static ListView list(Activity _activity) {
		return (ListView) _activity.findViewById(R.id.list);
	}

	private static ActivityLocationsList locationsList(ActivityLocationsTab _tab) {
		// "tab_list" is the tag of the locations tab's list child.
		return (ActivityLocationsList) _tab.getLocalActivityManager().getActivity("tab_list");
	}

	/** The tab's content activity, once the tab is shown. */
	private static Activity showTab(TabActivity _activity, String _tag) {
		// Showing the tab has the LocalActivityManager start its child, which getActivity then
		// finds by the same tag.
		_activity.getTabHost().setCurrentTabByTag(_tag);
		return _activity.getLocalActivityManager().getActivity(_tag);
	}

	private void menu(String _title) {
		click(main.get().uiListView, _title);
	}

	/** Main menu "Play", then each theme of _path in the theme lists: the last one's locations tab. */
	private ActivityController<ActivityLocationsTab> playTheme(String... _path) {
		// Each theme click starts the next screen: playTheme("Marina", "Kayaking") opens the Play
		// list, then the Marina list, and clicking Kayaking starts the locations tab.
		menu("Play");
		for (String theme : _path) {
			click(list(open(ActivityThemesList.class).get()), theme);
		}
		return open(ActivityLocationsTab.class);
	}

	private ActivityLocationTab locationScreen(String _title, String... _path) {
		// Clicking a place in the tab's list starts ActivityLocationTab, which is then opened.
		click(list(locationsList(playTheme(_path).get())), _title);
		return open(ActivityLocationTab.class).get();
	}

	private static List<String> menuTitles(Activity _activity) {
		// RoboMenu collects the items onCreateOptionsMenu adds, in the order added.
		Menu menu = new RoboMenu(_activity);
		_activity.onCreateOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	private static void select(Activity _activity, int _id) {
		// A menu item with only an id, enough for handlers that switch on getItemId.
		_activity.onOptionsItemSelected(new RoboMenuItem(_id));
	}

	/** The launcher resumes once the screens above it have closed, and opens the pending tab. */
	private ActivityLocationsTab pendingTab() {
		// Pausing and resuming stands for the user coming back to the launcher, which then starts
		// the tab left pending.
		main.pause().resume();
		return open(ActivityLocationsTab.class).get();
	}

	private static GeoPoint center(Activity _map, int _id) {
		MapView map = (MapView) _map.findViewById(_id);
		// Requires exactly one overlay before the centre is read.
		assertEquals(1, map.getOverlays().size());
		// GeoPoint holds microdegrees: -20350000 divided by 1E6 gives -20.35.
		return map.getController().getCenter();
	}

	// ========== Tests ==========
	@Test
	public void themeListShowsTheTabsThemesAndOpensTheirLocations() {
		menu("Play");
		ActivityThemesList themes = open(ActivityThemesList.class).get();
		assertEquals("Play", themes.getTitle());
		ListView list = list(themes);
		// Sorted because row order is not checked; only Play's direct children appear, not Reef
		// Walks, Kayaking or Golf.
		assertEquals(List.of("Beaches", "Marina", "Sports", "Walks"), titles(list).stream().sorted().toList());
		int beaches = titles(list).indexOf("Beaches");
		ImageView icon = (ImageView) list.getAdapter().getView(beaches, null, list).findViewById(R.id.icon);
		// Beaches has an imagePath, so its row icon holds a bitmap.
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());

		click(list, "Beaches");
		Intent intent = expect(ActivityLocationsTab.class);
		assertEquals("Beaches", intent.getStringExtra("AbstractTab.title"));
		assertEquals("Beaches", AbstractTab.getCurrentTab().getTheme().getTitle());
	}

	@Test
	public void themeNavigationFollowsTheSubthemes() {
		menu("Play");
		ActivityThemesList themes = open(ActivityThemesList.class).get();
		// The same tab object is checked after each click below.
		AbstractTab tab = AbstractTab.getCurrentTab();

		// one subtheme: straight to its locations
		click(list(themes), "Walks");
		expect(ActivityLocationsTab.class);
		// Walks has the single subtheme Reef Walks, so the tab's theme becomes Reef Walks rather
		// than Walks.
		assertEquals("Reef Walks", tab.getTheme().getTitle());

		// more: another theme list of them
		click(list(themes), "Sports");
		ActivityThemesList sports = open(ActivityThemesList.class).get();
		assertEquals("Sports", sports.getTitle());
		assertEquals(List.of("Golf", "Kayaking"), titles(list(sports)).stream().sorted().toList());

		// a region: the themes of its locations
		click(list(themes), "Marina");
		ActivityThemesList marina = open(ActivityThemesList.class).get();
		// Marina's places are Catseye Beach, Reef Walk and Golf Club; their themes other than
		// Marina give these seven, and as the list is not sorted here the screen itself orders
		// them by title.
		assertEquals(List.of("Beaches", "Golf", "Kayaking", "Play", "Reef Walks", "Sports", "Walks"), titles(list(marina)));
	}

	@Test
	public void pendingNavigationOpensTheThemeOfItsLocation() {
		menu("Play");
		// Takes the Play list's start without opening it, so it can be built later while a
		// navigation is pending.
		Intent playList = next();
		AbstractTab tab = AbstractTab.getCurrentTab();
		// Marks a navigation to this tab as pending, aimed at Kayak Hire.
		AbstractTab.setNavigateToTab(tab);
		for (Location l : com.syvito.common.LocationManager.instance().getLocations()) {
			if (l.getTitle().equals("Kayak Hire")) {
				tab.setLocation(l);
			}
		}

		// The list finishes at once and starts a further theme list; opening that one starts the
		// locations tab of Kayak Hire's theme Kayaking.
		assertTrue("a list closes while a navigation is pending", Robolectric.buildActivity(ActivityThemesList.class, playList).setup().get().isFinishing());
		open(ActivityThemesList.class);
		Intent kayaking = expect(ActivityLocationsTab.class);
		assertEquals("Kayaking", kayaking.getStringExtra("AbstractTab.title"));
		assertTrue(AbstractTab.hasNavigateToTab());
		Robolectric.buildActivity(ActivityLocationsTab.class, kayaking).setup();
		// Creating the locations tab clears the pending flag and starts the location screen.
		assertFalse(AbstractTab.hasNavigateToTab());
		open(ActivityLocationTab.class);
		assertEquals("Kayak Hire", tab.getLocation().getTitle());
	}

	@Test
	public void locationsTabHasAListAndAMapOfTheLocations() {
		ActivityLocationsTab tab = playTheme("Beaches").get();
		// With no camera or compass feature the second tab is labelled plain Map.
		assertEquals(List.of("Play", "Map"), tabLabels(tab));
		assertNotNull(locationsList(tab));

		Activity map = showTab(tab, "tab_map");
		assertTrue(map instanceof ActivityLocationsMapVF);
		// Catseye Beach is the only beach, so the map centres on its position.
		GeoPoint center = center(map, R.id.mapview_vf);
		assertEquals(-20.35, center.getLatitudeE6() / 1E6, 1E-5);
		assertEquals(148.95, center.getLongitudeE6() / 1E6, 1E-5);
	}

	@Test
	public void aRegionsThemeListsOnlyThePlacesInTheRegion() {
		ActivityLocationsTab kayaking = playTheme("Marina", "Kayaking").get();
		// Kayak Hire and Golf Club both have Kayaking, but only Golf Club is in the Marina region.
		assertEquals(List.of("Golf Club"), titles(list(locationsList(kayaking))));
	}

	@Test
	public void anOpenListFollowsTheUsersPosition() {
		ListView view = list(locationsList(playTheme("Beaches").get()));
		TextView distance = (TextView) view.getChildAt(0).findViewById(R.id.distance);
		// Before any fix the distance is empty.
		assertEquals("", distance.getText().toString());
		TestSupport.userAt(-20.36, 148.95);
		// The row is fetched again because the list redraws its children after the fix.
		distance = (TextView) view.getChildAt(0).findViewById(R.id.distance);
		// The fix is 0.01 degree of latitude south of Catseye Beach, about 1.1 km, shown as 0.7
		// mi.
		assertEquals("0.7 mi", distance.getText().toString());
	}

	@Test
	public void mapTabIsLeftOutForPagesAndNamesAR() {
		// the inaccurate Golf Club is not on the map
		assertEquals(-20.34, center(showTab(playTheme("Sports", "Kayaking").get(), "tab_map"), R.id.mapview_vf).getLatitudeE6() / 1E6, 1E-5);

		// With camera and compass features the map tab is labelled "Map / AR", as checked below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
		assertEquals(List.of("Play", "Map / AR"), tabLabels(playTheme("Beaches").get()));

		menu("Announcements");
		// A page theme's locations tab has only its list tab, named after the theme.
		assertEquals(List.of("Announcements"), tabLabels(open(ActivityLocationsTab.class).get()));
	}

	@Test
	public void locationsListShowsRowsAndOpensALocation() {
		// A fix is given so that the rows show distances.
		TestSupport.userAt(-20.35, 148.96);
		ActivityLocationsList list = locationsList(playTheme("Sports", "Kayaking").get());
		ListView view = list(list);
		// The search field shows only on the Search tab.
		assertEquals(View.GONE, list.findViewById(R.id.search).getVisibility());
		int kayak = titles(view).indexOf("Kayak Hire");
		((LocationDB) view.getAdapter().getItem(kayak)).setSectionHeader("Hire");
		// After a section header is set on the item, the drawn row shows the header wrapper with
		// that text.
		View row = view.getAdapter().getView(kayak, null, view);
		assertEquals("Kayaks by the hour", ((TextView) row.findViewById(R.id.summary)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.distance)).getText().toString().endsWith("mi"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.sectionHeaderWrapper).getVisibility());
		assertEquals("Hire", ((TextView) row.findViewById(R.id.sectionHeader)).getText().toString());

		click(view, "Kayak Hire");
		open(ActivityLocationTab.class);
		assertEquals("Kayak Hire", AbstractTab.getCurrentTab().getLocation().getTitle());
	}

	@Test
	public void searchBuildsTheIndexAndFiltersAsTheUserTypes() throws Exception {
		ActivityController<ActivityLocationsTab> searchTab;
		// the index waits for the database while the screen resumes a second time
		synchronized (DB.instance()) {
			// While this thread holds the lock, the index build cannot finish, so its progress
			// dialog is still up when checked.
			menu("Search");
			searchTab = open(ActivityLocationsTab.class).pause().resume();
		}
		ActivityLocationsList list = locationsList(searchTab.get());
		EditText search = (EditText) list.findViewById(R.id.search);
		assertEquals(View.VISIBLE, search.getVisibility());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertEquals("Updating Search Index...", shadowOf(progress).getTitle().toString());
		// Polls for at most 400 × 25 ms, ten seconds, running main-looper posts each time so the
		// dialog's dismissal can happen.
		for (int i = 0; i < 400 && progress.isShowing(); i++) {
			Thread.sleep(25);
			TestSupport.idle();
		}
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}

		// Matching ignores case and needs every word: "KAYAKS hour" finds Kayak Hire through its
		// summary "Kayaks by the hour".
		search.setText("KAYAKS hour");
		assertEquals(List.of("Kayak Hire"), titles(list(list)));
		search.setText("reef");
		assertEquals(List.of("Reef Walk"), titles(list(list)));
		search.setText("nothing like it");
		assertEquals(List.of("No results"), titles(list(list)));
		// Clicking the "No results" row starts nothing, so next() is null.
		list(list).performItemClick(null, 0, 0);
		assertNull(next());
	}

	@Test
	public void locationScreenShowsItsTabs() {
		ActivityLocationTab screen = locationScreen("Catseye Beach", "Beaches");
		// Catseye Beach has content, attributes, photos and a position, so it gets all four tabs.
		assertEquals(List.of("About", "Details", "Photos", "Map"), tabLabels(screen));

		WebView about = (WebView) showTab(screen, "tab_about").findViewById(R.id.webview);
		assertEquals("<p>Swim here</p>", shadowOf(about).getLastLoadDataWithBaseURL().data);
		String details = ((TextView) showTab(screen, "tab_attr").findViewById(R.id.attrTextView)).getText().toString();
		// The Details text holds both the street address and the phone as given.
		assertTrue(details, details.contains("Beach Road") && details.contains("+61 (7) 5550-0102"));
		WebView photos = (WebView) showTab(screen, "tab_photos").findViewById(R.id.webview);
		// The Photos tab loads a page whose URL is built with the guid l1.
		assertEquals("http://sunview.city-app.example/exact-l1/p.html", shadowOf(photos).getLastLoadedUrl());
		assertEquals(148.95, center(showTab(screen, "tab_map"), R.id.mapview).getLongitudeE6() / 1E6, 1E-5);

		// No fix is given in this test, and the list has no Map Route; with a fix it appears, as
		// the later tests show.
		assertEquals(List.of("Go to Web Page", "Go to Menu Page", "Go to Booking Page", "E-Mail", "What's Nearby", "Add to Favorites", "Phone"),
				menuTitles(screen));
	}

	@Test
	public void pagesAndInaccuratePlacesHaveFewerTabsAndItems() {
		menu("Announcements");
		click(list(locationsList(open(ActivityLocationsTab.class).get())), "Pool Closed");
		assertEquals(List.of("About"), tabLabels(open(ActivityLocationTab.class).get()));

		TestSupport.userAt(-20.35, 148.96);
		ActivityLocationTab golf = locationScreen("Golf Club", "Sports", "Kayaking");
		assertEquals(List.of("About", "Details"), tabLabels(golf));
		// Even with a fix, Golf Club's menu offers only favourites, while Kayak Hire's offers Map
		// Route.
		assertEquals(List.of("Add to Favorites"), menuTitles(golf));
		assertTrue(menuTitles(locationScreen("Kayak Hire", "Sports", "Kayaking")).contains("Map Route"));
	}

	@Test
	public void locationMenuOpensPagesMailRouteAndPhone() {
		TestSupport.userAt(-20.35, 148.96);
		ActivityLocationTab screen = locationScreen("Catseye Beach", "Beaches");
		// Menu ids and expected URLs are paired by index.
		int[] pages = { ActivityLocationTab.MENU_URL, ActivityLocationTab.MENU_MENU_URL, ActivityLocationTab.MENU_BOOKING_URL };
		String[] urls = { "http://beach.example/", "http://beach.example/menu", "http://beach.example/book" };
		WebView web = null;
		for (int i = 0; i < pages.length; i++) {
			select(screen, pages[i]);
			web = (WebView) open(ActivityExternalWeb.class).get().findViewById(R.id.webview);
			assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
		}
		// the web screen's phone links go to the dialler, other links stay in it
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5550102"));
		// The tel: link is passed on as a dialler start.
		assertEquals("tel:5550102", next().getDataString());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://beach.example/more"));

		select(screen, ActivityLocationTab.MENU_EMAIL);
		Intent mail = next();
		assertEquals("mailto:info@beach.example", mail.getDataString());
		assertEquals("Catseye Beach", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		select(screen, ActivityLocationTab.MENU_MAP_ROUTE);
		Intent route = next();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// The pattern allows trailing digits, as doubles may print more; the same coordinates
		// appear as the geo point and the query.
		assertTrue(route.getDataString(), route.getDataString().matches("geo:-20\\.35\\d*,148\\.9\\d*\\?q=-20\\.35\\d*,148\\.9\\d*"));

		select(screen, ActivityLocationTab.MENU_PHONE);
		Intent dial = next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial number is the phone field with every non-digit removed: "+61 (7) 5550-0102"
		// gives 61755500102.
		assertEquals("tel:61755500102", dial.getDataString());

		// With activity checking on, a start that no activity resolves fails, and the app then
		// shows the number in an alert instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		select(screen, ActivityLocationTab.MENU_PHONE);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		assertEquals("61755500102", shadowOf(shown).getMessage().toString());
	}

	@Test
	public void withoutGpsSetLocationMakesThePlaceTheUsersPosition() throws Exception {
		TestSupport.userAt(-20.30, 148.90);
		Field gps = DABLL.class.getDeclaredField("gpsSupported");
		gps.setAccessible(true);
		// gpsSupported is a private static of DABLL; clearing it makes the screen offer Set
		// Location.
		gps.setBoolean(null, false);
		ActivityLocationTab screen = locationScreen("Catseye Beach", "Beaches");
		assertTrue(menuTitles(screen).contains("Set Location"));
		select(screen, ActivityLocationTab.MENU_MAKE_THIS_MY_LOCATION);
		assertNull("no dialler", next());
		// The user position moves from the fix at -20.30, 148.90 to Catseye Beach's coordinates.
		assertEquals(-20.35, LL.getUserLocation().latitude, 1E-5);
		assertEquals(148.95, LL.getUserLocation().longitude, 1E-5);
	}

	@Test
	public void nearbyAndFavouritesOpenTheirTabs() {
		ActivityController<ActivityLocationsTab> beaches = playTheme("Beaches");
		click(list(locationsList(beaches.get())), "Catseye Beach");
		ActivityLocationTab screen = open(ActivityLocationTab.class).get();
		select(screen, ActivityLocationTab.MENU_NEARBY);
		// Nearby finishes the location screen, and the Beaches tab below finishes when it resumes.
		assertTrue(screen.isFinishing());
		assertTrue("the screens below close as they resume", beaches.pause().resume().get().isFinishing());
		ActivityLocationsTab nearby = pendingTab();
		assertTrue(AbstractTab.getCurrentTab() == AbstractTab.tabNearbyLocation);
		// Places by distance from Catseye Beach: Kayak Hire about 1.5 km, Reef Walk about 3 km,
		// Golf Club about 7.5 km, and Anchor Shop at 0,0; the page Pool Closed is left out.
		assertEquals(List.of("Catseye Beach", "Kayak Hire", "Reef Walk", "Golf Club", "Anchor Shop"), titles(list(locationsList(nearby))));

		click(list(locationsList(nearby)), "Reef Walk");
		// Adding a favourite leaves the favourites tab pending, opened once the launcher resumes.
		select(open(ActivityLocationTab.class).get(), ActivityLocationTab.MENU_ADD_FAVORITES);
		ActivityLocationsTab favourites = pendingTab();
		assertTrue(AbstractTab.getCurrentTab() == AbstractTab.tabFavorites);
		ListView list = list(locationsList(favourites));
		assertEquals(List.of("Reef Walk"), titles(list));

		click(list, "Reef Walk");
		ActivityLocationTab favourite = open(ActivityLocationTab.class).get();
		assertTrue(menuTitles(favourite).contains("Remove from Favorites"));
		select(favourite, ActivityLocationTab.MENU_REMOVE_FAVORITES);
		// After the removal, the favourites list is empty and shows a single "No results" row.
		assertEquals(List.of("No results"), titles(list(locationsList(pendingTab()))));
	}
}
