package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.syvito.TestSupport;
import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.ITTAdapter;
import com.syvito.android.LocationsOverlay;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.DB;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.helper.DateHelper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.jsonx.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The resort screens (What's On, bus, ferry, the detail page and its links), their list cells and
 * the drawer of the HI screens, each reached from the menus, on data the updater brought in.
 */
@RunWith(RobolectricTestRunner.class)
public class HIScreensTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	TestSupport support;
	ActivityHIMain main;

	@Before
	public void setUp() throws Exception {
		support = new TestSupport(tmp);
		ActivityHIWhatsOn.selectedDate = new Date();
	}

	/** An ISO day _n days from today. */
	static String day(int _n) {
		return LocalDate.now().plusDays(_n).toString();
	}

	/** A schedule entry on day _n at _time (HHMM), shown as _times. */
	static String at(int _n, int _time, String _times, String _more) {
		return "{'event_start':'" + day(_n) + "','event_time':" + _time + ",'event_times':'" + _times + "'" + _more + "}";
	}

	void location(String _guid, String _title, String _theme, String _more) throws Exception {
		String ll = _more.contains("'latitude'") ? "" : ",'latitude':-20.35,'longitude':148.95";
		support.put("locations/" + _guid + ".json", "{'guid':'" + _guid + "','title':'" + _title + "','themes':['" + _theme + "']" + ll + _more + "}");
	}

	void theme(String _guid, String _title) throws Exception {
		support.put("themes/" + _guid + ".json", "{'guid':'" + _guid + "','title':'" + _title + "'}");
	}

	void resortData() throws Exception {
		theme("whatson", "What\\u0027s On");
		location("jazz", "Sunset Jazz", "whatson", ",'event_schedule':[" + at(2, 1800, "6pm", "") + "," + at(1, 1800, "6pm", "") + "]");
		location("walk", "Reef Walk", "whatson", ",'event_schedule':[" + at(-1, 930, "9:30am", "") + "," + at(1, 930, "9:30am", "") + "]");
		theme("bus", "Bus Schedule");
		String g = ",'title':'Green Shuttle Route'", b = ",'title':'Blue Line'";
		location("busa", "A Stop", "bus", ",'latitude':-20.30,'longitude':148.95,'event_schedule':[" + at(1, 700, "7:00", g) + ","
				+ at(1, 1200, "12:00", g) + "," + at(1, 715, "7:15", b) + "]");
		location("busb", "B Stop", "bus", ",'latitude':-20.40,'longitude':148.95,'event_schedule':[" + at(1, 710, "7:10", g) + ","
				+ at(1, 1210, "12:10", g) + "," + at(1, 730, "7:30", b) + "]");
		theme("ferry", "Ferry Schedule");
		String today = String.valueOf(DateHelper.isoWeekDay(null)), otherDays = "1234567".replace(today, "");
		location("fa", "Airport", "ferry", ",'structured':{'arrival_title':'Marina','route':''},'event_schedule':[" + at(1, 1100, "11:00", "") + "]");
		location("fm1", "Marina", "ferry", ",'structured':{'arrival_title':'Airport','route':''},'event_schedule':[" + at(1, 900, "9:00", "") + ","
				+ at(1, 1500, "15:00", "") + "]");
		location("fm2", "Marina", "ferry", ",'structured':{'arrival_title':'Shute Harbour','route':'via Dent Passage'},'event_schedule':["
				+ at(1, 800, "8:00", ",'event_days':'" + otherDays + "'") + "," + at(1, 1000, "10:00", ",'event_days':'" + today + "'") + ","
				+ at(1, 1200, "12:00", "") + "]");
	}

	void launch() throws Exception {
		support.startServer();
		main = Robolectric.buildActivity(ActivityHIMain.class).setup().get();
		TestSupport.awaitData();
	}

	<T extends Activity> T open(Class<T> _class, ActivityHIMain _menu, String _row) {
		return openScreen(_class, _menu, _row).get();
	}

	/** Starts the screen a menu row opens (in _menu, the main menu when null). */
	<T extends Activity> ActivityController<T> openScreen(Class<T> _class, ActivityHIMain _menu, String _row) {
		ActivityHIMain menu = _menu != null ? _menu : main;
		Intent intent = HIMenuTest.click(menu, menu.uiListView, _row);
		assertEquals(_class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(_class, intent).setup();
	}

	/** What each row of the list shows: "[header] title annotation". */
	static List<String> rows(ListView _list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < _list.getAdapter().getCount(); i++) {
			View row = _list.getAdapter().getView(i, null, _list);
			String text = "";
			if (row.findViewById(R.id.sectionHeaderWrapper).getVisibility() == View.VISIBLE) {
				text = "[" + ((TextView) row.findViewById(R.id.sectionHeader)).getText() + "] ";
			}
			TextView other = (TextView) row.findViewById(R.id.other);
			rows.add(text + ((TextView) row.findViewById(R.id.title)).getText() + (other.getVisibility() == View.VISIBLE ? " " + other.getText() : ""));
		}
		return rows;
	}

	static <T extends Activity> T build(Class<T> _class, Intent _intent) {
		return Robolectric.buildActivity(_class, _intent).setup().get();
	}

	static Intent clickRow(Activity _activity, ListView _list, int _position) {
		shadowOf(_list).performItemClick(_position);
		return shadowOf(_activity).getNextStartedActivity();
	}

	@Test
	public void whatsOnListsTheEventsOfEachDayFromToday() throws Exception {
		resortData();
		// an entry without a start is left out of the slider and the list
		location("swim", "Daily Swim", "whatson", ",'event_schedule':[{'event_times':'daily'}]");
		launch();
		ActivityHIWhatsOn whatsOn = open(ActivityHIWhatsOn.class, null, "What's On");
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < whatsOn.uiSliderHorizontalListView.getAdapter().getCount(); i++) {
			days.add(DateHelper.isoFormatDate((Date) whatsOn.uiSliderHorizontalListView.getAdapter().getItem(i)));
		}
		assertEquals(List.of(day(1), day(2)), days);
		assertEquals(List.of("Reef Walk 9:30am", "Sunset Jazz 6pm"), rows(whatsOn.uiListView));

		whatsOn.uiSliderHorizontalListView.getChildAt(1).performClick();
		assertEquals(List.of("Sunset Jazz 6pm"), rows(whatsOn.uiListView));
		assertEquals("ActivityHIDetail IKEY_LOCATION_GUID=jazz", HIMenuTest.describe(clickRow(whatsOn, whatsOn.uiListView, 0)));

		// The update status line: hidden after the update, shown while another runs.
		assertEquals(View.GONE, whatsOn.uiUpdateStatus.getVisibility());
		// A second update, held where it reads the database, which the test holds.
		location("walk2", "Beach Walk", "whatson", "");
		TestSupport.intervalPassed();
		Thread update = new Thread(() -> AbstractDAB.instance.runUpdater());
		synchronized (DB.instance()) {
			update.start();
			while (update.isAlive() && (update.getState() != Thread.State.BLOCKED || !String.valueOf(AbstractDAB.instance.getUpdateStatus()).startsWith("updating: section"))) {
				Thread.sleep(10);
			}
			TestSupport.idle();
			assertEquals(View.VISIBLE, whatsOn.uiUpdateStatus.getVisibility());
			assertTrue(whatsOn.uiUpdateStatus.getText().toString().startsWith("updating: section"));
		}
		update.join(60000);
		TestSupport.idle();
		assertEquals(View.GONE, whatsOn.uiUpdateStatus.getVisibility());
	}

	@Test
	public void scheduleRowsShowTheDistanceToTheirPlace() throws Exception {
		resortData();
		launch();
		LL.setUserLocation(new LL(-20.36, 148.95));
		ListView list = open(ActivityHIWhatsOn.class, null, "What's On").uiListView;
		assertEquals("0.7 mi", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.distance)).getText().toString());
	}

	@Test
	public void busShowsTheStopAndTheNextDepartureOfEachLine() throws Exception {
		resortData();
		launch();
		LL.setUserLocation(new LL(-20.41, 148.95)); // nearer B Stop
		ActivityController<ActivityHIBus> screen = openScreen(ActivityHIBus.class, null, "Shuttle Bus Timetable");
		ActivityHIBus bus = screen.get();
		assertEquals(List.of("[Please select your departure point] B Stop", "[The next bus on each line leaves at:] Green Shuttle Route 7:10",
				"Blue Line 7:30"), rows(bus.uiListView));

		ActivityHIBusSelect busSelect = build(ActivityHIBusSelect.class, clickRow(bus, bus.uiListView, 0));
		assertEquals(List.of("[Select your stop:] B Stop", "A Stop"), rows(busSelect.uiListView));
		clickRow(busSelect, busSelect.uiListView, 1);
		assertTrue(busSelect.isFinishing());
		screen.pause().resume();
		assertEquals(List.of("[Your selected departure point is:] A Stop", "[The next bus on each line leaves at:] Green Shuttle Route 7:00",
				"Blue Line 7:15"), rows(bus.uiListView));

		Intent line = clickRow(bus, bus.uiListView, 2);
		assertTrue(HIMenuTest.describe(line).matches("ActivityHIBusDetail .*IKEY_LOCATION_GUID=busa.*IKEY_LINE=Blue Line.*|ActivityHIBusDetail .*IKEY_LINE=Blue Line.*IKEY_LOCATION_GUID=busa.*"));
		ActivityHIBusDetail busDetail = build(ActivityHIBusDetail.class, line);
		assertEquals(List.of("[Blue Line from 7:15] A Stop 7:15", "B Stop 7:30"), rows(busDetail.uiListView));
		busDetail = build(ActivityHIBusDetail.class, clickRow(bus, bus.uiListView, 1));
		assertEquals(List.of("[Green Shuttle Route] A Stop 7:00", "B Stop 7:10", "A Stop 12:00", "B Stop 12:10"), rows(busDetail.uiListView));
	}

	@Test
	public void ferryShowsTheNextFerryToEachDestination() throws Exception {
		resortData();
		launch();
		ActivityHIMain around = open(ActivityHIMain.class, null, "Getting Around");
		ActivityController<ActivityHIFerry> screen = openScreen(ActivityHIFerry.class, around, "Today\u2019s Ferry Timetable");
		ActivityHIFerry ferry = screen.get();
		assertEquals(List.of("[Please select your departure point] Airport", "[The next ferry is timetabled to arrive at:] to Marina 11:00"),
				rows(ferry.uiListView));

		ActivityHIFerrySelect ferrySelect = build(ActivityHIFerrySelect.class, clickRow(ferry, ferry.uiListView, 0));
		assertEquals(List.of("[Select your departure point:] Airport", "Marina", "Marina"), rows(ferrySelect.uiListView));
		clickRow(ferrySelect, ferrySelect.uiListView, 2);
		assertTrue(ferrySelect.isFinishing());
		screen.pause().resume();
		// fm2's 8:00 does not run today.
		assertEquals(List.of("[Your selected departure point is:] Marina", "[The next ferry is timetabled to arrive at:] to Airport 9:00",
				"to Shute Harbour via Dent Passage 10:00"), rows(ferry.uiListView));

		ActivityHIFerryDetail ferryDetail = build(ActivityHIFerryDetail.class, clickRow(ferry, ferry.uiListView, 2));
		assertEquals(List.of("[Departures from Marina:] to Shute Harbour via Dent Passage 10:00", "to Shute Harbour via Dent Passage 12:00"),
				rows(ferryDetail.uiListView));
	}

	@Test
	public void drawerOnEveryHIScreen() throws Exception {
		resortData();
		launch();
		List<Activity> screens = new ArrayList<Activity>(List.of(main));
		ActivityHIBus bus = open(ActivityHIBus.class, null, "Shuttle Bus Timetable");
		screens.add(bus);
		screens.add(build(ActivityHIBusSelect.class, clickRow(bus, bus.uiListView, 0)));
		screens.add(build(ActivityHIBusDetail.class, clickRow(bus, bus.uiListView, 1)));
		ActivityController<ActivityHIFerry> ferry = openScreen(ActivityHIFerry.class, open(ActivityHIMain.class, null, "Getting Around"),
				"Today\u2019s Ferry Timetable");
		screens.add(ferry.get());
		screens.add(build(ActivityHIFerryDetail.class, clickRow(ferry.get(), ferry.get().uiListView, 1)));
		screens.add(open(ActivityHIWhatsOn.class, null, "What's On"));
		screens.add(build(ActivityHIDetail.class, new Intent().putExtra("IKEY_LOCATION_GUID", "jazz")));
		for (Activity screen : screens) {
			ListView drawer = (ListView) screen.findViewById(R.id.uiDrawerListView);
			String seen = "" + drawer.getVisibility();
			for (int i = 0; i < 3; i++) {
				screen.findViewById(R.id.uiOpenCloseButton).performClick();
				seen += " " + drawer.getVisibility();
			}
			Intent whatsOn = HIMenuTest.click(screen, drawer, "What's On");
			assertEquals(View.GONE + " " + View.VISIBLE + " " + View.GONE + " " + View.VISIBLE + " " + View.GONE + " ActivityHIWhatsOn",
					seen + " " + drawer.getVisibility() + " " + HIMenuTest.describe(whatsOn));
			build(ActivityHIWhatsOn.class, whatsOn);
		}
		// Back on the ferry screen after What's On: its stop row still opens the picker.
		ferry.pause().resume();
		ActivityHIFerrySelect select = build(ActivityHIFerrySelect.class, clickRow(ferry.get(), ferry.get().uiListView, 0));
		assertEquals(3, select.uiListView.getAdapter().getCount());
	}

	@Test
	public void cellsLabelTheSliderDaysAndArrowOnlyFeedItemsThatNeedALogin() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Date jan3 = DateHelper.makeDate(2099, 0, 3);
		ActivityHIWhatsOn.selectedDate = jan3;
		HICellDateAdapter cells = new HICellDateAdapter(activity, List.of(DateHelper.makeDate(2099, 0, 2), jan3));
		Button cell0 = (Button) cells.getView(0, null, null).findViewById(R.id.uiDateButton);
		Button cell1 = (Button) cells.getView(1, null, null).findViewById(R.id.uiDateButton);
		assertEquals("Fri\n2 Jan false Sat\n3 Jan true", cell0.getText() + " " + cell0.isSelected() + " " + cell1.getText() + " " + cell1.isSelected());

		CCFeedItem open = new CCFeedItem(), closed = new CCFeedItem();
		closed.setString("login_required", "true");
		CCHolder holder = new CCHolder();
		holder.setArrowBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		ITTAdapter adapter = new ITTAdapter(activity, List.of(open, closed, new HIScheduleItem(new JSONObject())), null);
		adapter.setStandardHolder(holder);
		ListView list = new ListView(activity);
		assertEquals("false true false false", arrow(adapter.getView(0, null, list)) + " " + arrow(adapter.getView(1, null, list)) + " "
				+ arrow(adapter.getView(2, null, list)) + " " + arrow(adapter.getView(0, adapter.getView(1, null, list), list))); // recycled
	}

	static boolean arrow(View _row) {
		Object d = ((ImageView) _row.findViewById(R.id.arrow)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}

	@Test
	public void scheduleKeepsWhatIsToComeAndSortsByTimeThenTitle() throws Exception {
		theme("whatson", "What\\u0027s On");
		location("s", "S", "whatson", ",'event_schedule':[" + at(-1, 930, "past", "") + ",{'event_start':'" + day(-1) + "','event_times':'past day'},"
				+ at(1, 930, "tomorrow", "") + ",{'event_start':'" + day(0) + "','event_times':'today'},{'event_times':'daily'}]");
		launch();
		List<String> kept = new ArrayList<String>();
		for (JSONObject e : HIScheduleItem.getEventSchedule(HIHelper.getLocationByGUID("s"))) {
			kept.add(ItemJSON.getString(e, "event_times", "") + "@" + ItemJSON.getLong(e, "sort", 0));
		}
		long today = DateHelper.intizeYMD(new Date()) * 10000, tomorrow = DateHelper.intizeYMD(DateHelper.addDays(null, 1)) * 10000;
		assertEquals(List.of("tomorrow@" + (tomorrow + 930), "today@" + today, "daily@" + today), kept);

		List<AbstractItem> items = new ArrayList<AbstractItem>(List.of(item("b", 900), item("A", 900), item("c", 800), item("Other", 700)));
		ItemJSON plain = new ItemJSON();
		plain.setString("title", "Z");
		items.add(plain);
		HIScheduleItem.filterAndSortScheduleItems(items, null);
		assertEquals("Z Other c A b", items.stream().map(AbstractItem::getTitle).collect(Collectors.joining(" ")));
		HIScheduleItem.filterAndSortScheduleItems(items, "A");
		assertEquals("Z A", items.stream().map(AbstractItem::getTitle).collect(Collectors.joining(" ")));
	}

	static HIScheduleItem item(String _title, long _time) {
		HIScheduleItem item = new HIScheduleItem(new JSONObject());
		item.setString("title", _title);
		ItemJSON.setLong(item.getD(), "event_time", _time);
		return item;
	}

	static final String AUDIO = "http://audio.example/sunview/D/1/tour.pls?.mp3";

	/** Launches on a tavern with all a detail page shows, its What's On entries and hours, coupons. */
	void startWithTavern() throws Exception {
		theme("whatson", "What\\u0027s On");
		String jazz = "";
		for (String at : "1 1800 6pm,1 2000 8pm,2 1800 6pm,2 2000 8pm,3 1800 6pm,3 2000 8pm,3 2100 9pm,6 1800 late".split(",")) {
			String[] a = at.split(" ");
			jazz += "," + at(Integer.parseInt(a[0]), Integer.parseInt(a[1]), a[2], "");
		}
		location("jazz", "Sunset Jazz", "whatson", ",'client_1':'tavern','event_schedule':[" + jazz.substring(1) + "]");
		location("other", "Theme Entry", "whatson", ",'client_1':'own','event_schedule':[" + at(1, 900, "9am", "") + "]");
		theme("food", "Food and Wine");
		location("tavern", "Marina Tavern", "food", ",'phone':'+61 7 5550 0101','menu_url':'http://x.example/menu.pdf','booking_url':'http://book.example/t',"
				+ "'audio':'" + AUDIO + "','content':'<p>Pub & grill</p>','structured':{'title':'Tavern & Bar','links':[{'title':'Nearby'},{'title':'Jazz','guid':'jazz'}]}");
		location("own", "Fish & Co", "food", ",'inaccurate':true,'event_schedule':[" + at(3, 1200, "in three days", "") + ","
				+ at(4, 1200, "in four days", "") + "]");
		theme("hours", "Opening Hours");
		location("tavernhours", "Tavern Hours", "hours", ",'client_1':'tavern','event_schedule':[" + at(0, 0, "11am - 10pm", "") + ","
				+ at(1, 0, "11am - midnight", "") + "," + at(-1, 0, "closed", "") + "]");
		theme("offers", "Special Offers");
		location("coupon", "Two for One", "offers", ",'ltype':'coupon','client_1':'tavern','content':'<p>Two cocktails</p>',"
				+ "'structured':{'association':'Marina Tavern','end_readable':'Jan 31, 2099'}");
		location("plaincoupon", "Half Price", "offers", ",'ltype':'coupon','structured':{'end_readable':'Feb 1, 2099'}");
		support.put("files/tour.pls", "[playlist]\nFile1=http://radio.example/stream.mp3\nFile2=http://radio.example/other.mp3\n");
		launch();
	}

	/** The detail page of _guid, opened as a What's On row opens one. */
	ActivityHIDetail detail(String _guid) {
		ActivityHIWhatsOn whatsOn = open(ActivityHIWhatsOn.class, null, "What's On");
		Intent intent = clickRow(whatsOn, whatsOn.uiListView, 0).putExtra("IKEY_LOCATION_GUID", _guid);
		return build(ActivityHIDetail.class, intent);
	}

	static String html(ActivityHIDetail _detail) {
		return shadowOf(_detail.uiWebView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void detailPageShowsActionsLinksHoursAndWhatsOn() throws Exception {
		startWithTavern();
		ActivityHIDetail detail = detail("tavern");
		assertEquals("Marina Tavern", detail.uiNavTitle.getText().toString());
		String html = html(detail);
		assertTrue(html.contains("<a href='" + AUDIO + "'><div class='action' id='id_play'>") && html.contains("<audio src='" + AUDIO + "'"));
		assertTrue(html.contains("<a href='tel:+61 7 5550 0101'>") && html.contains("Call +61 7 5550 0101"));
		assertTrue(html.contains("<a href='damhamiltonisland://go/map/tavern/'>"));
		assertTrue(html.contains("<a href='http://x.example/menu.pdf'>") && html.contains("View menu"));
		assertTrue(html.contains("<a href='http://book.example/t'>") && html.contains("Check availability"));
		// The structured title (escaped) stands instead of the h1; the content is not escaped.
		assertTrue(html.contains("<div>Tavern &amp; Bar</div>") && !html.contains("<h1>") && html.contains("<p>Pub & grill</p>"));
		assertTrue(html.contains("<div class='action title'>\n\t\t\t<div>Nearby</div>"));
		assertTrue(html.contains("<a href='damhamiltonisland://go/location/jazz/'>\t\t<div class='action'>\n\t\t\t<div>Jazz</div>"));
		// Opening hours from today on; What's On: the first six in time order.
		assertTrue(html.matches("(?s).*Opening Hours.*Today\\s*</div>\\s*<div class='title'>\\s*11am - 10pm.*11am - midnight.*") && !html.contains("closed"));
		assertEquals(7, html.split("<div class='whatson item'>").length);
		assertTrue(html.matches("(?s).*6pm.*8pm.*6pm.*8pm.*6pm.*8pm.*") && !html.contains("9pm") && !html.contains("late"));

		String coupon = html(detail("coupon"));
		assertTrue(coupon.contains("<h1>Two for One</h1>") && coupon.contains("<p>Two cocktails</p>"));
		assertTrue(coupon.matches("(?s).*<h3>Where</h3>.*Marina Tavern.*<h3>Expires</h3>.*Jan 31, 2099.*go/location/tavern/.*"));

		// A wide landscape screen shows the location on the map, and no map link.
		RuntimeEnvironment.setQualifiers("sw600dp-w960dp-h600dp-land");
		ActivityHIDetail wide = detail("tavern");
		assertEquals(1, wide.uiMapView.getOverlays().size());
		assertTrue(wide.uiMapView.getOverlays().get(0) instanceof LocationsOverlay.HIMarker);
		GeoPoint center = wide.uiMapView.getController().getCenter();
		assertEquals(-20350000, center.getLatitudeE6(), 10);
		assertEquals(148950000, center.getLongitudeE6(), 10);
		assertTrue(!html(wide).contains("go/map/") && html(wide).contains("go/location/jazz/"));
	}

	/** Opens _url as a tap in the page does: whether the page keeps it, and what was started. */
	static String tap(ActivityHIDetail _detail, String _url) {
		WebViewClient client = shadowOf(_detail.uiWebView).getWebViewClient();
		boolean handled = client.shouldOverrideUrlLoading(_detail.uiWebView, _url);
		return (handled ? "" : "page ") + HIMenuTest.describe(shadowOf(_detail).getNextStartedActivity());
	}

	@Test
	public void linksOpenWhatTheyName() throws Exception {
		startWithTavern();
		ActivityHIDetail detail = detail("tavern");
		assertEquals("ActivityHIDetail IKEY_LOCATION_GUID=jazz", tap(detail, "damhamiltonisland://go/location/jazz/"));
		assertEquals("ActivityLocationMap", tap(detail, "damhamiltonisland://go/map/jazz/"));
		assertEquals("jazz", AbstractTab.getCurrentTab().getLocation().getGUID());
		assertEquals(Intent.ACTION_DIAL + " tel:+61755500101", tap(detail, "tel:+61755500101"));
		assertEquals(Intent.ACTION_SENDTO + " mailto:info@x.example", tap(detail, "mailto:info@x.example"));
		assertEquals("page ", tap(detail, "file:///data/l/media/page.html"));
		assertTrue(tap(detail, "http://x.example/menu.pdf").matches("ActivityExternalWeb .*=http://docs.google.com/gview\\?embedded=true&url=http%3A%2F%2Fx.example%2Fmenu.pdf"));
		assertEquals(Intent.ACTION_VIEW + " http://www.example/page", tap(detail, "http://www.example/page"));
		// dam links are always kept from the page; an unknown location or mode starts nothing.
		assertEquals("", tap(detail, "damhamiltonisland://go/location/nowhere/") + tap(detail, "damhamiltonisland://go/map/nowhere/")
				+ tap(detail, "damhamiltonisland://go/share/jazz/"));
		assertTrue(tap(detail, "http://x.example/Guide.PDF").startsWith("ActivityExternalWeb"));

		// Audio: the playlist is read through the server; a second tap stops the stream.
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((_player, _shadow) -> players.add(_shadow));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DAB.context, Uri.parse("http://radio.example/stream.mp3")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		assertEquals("", tap(detail, AUDIO));
		TestSupport.idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals("Starting stream", ShadowToast.getTextOfLatestToast());
		assertEquals("", tap(detail, AUDIO));
		TestSupport.idle();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals("Stopped audio", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageTemplateRules() throws Exception {
		startWithTavern();
		ActivityHIDetail detail = detail("own");
		JSONObject d = new JSONObject("{'a':'x<y','n':5,'z':0,'f':0.0,'e':'','o':{},'l':[],'b':false,'t':true,'m':{'k':'v'},'arr':[1,{'k':'v'}]}".replace('\'', '"'));
		assertEquals("x&lt;y-5-v--", detail.translate(d, "{{ a }}-{{ n }}-{{ m.k }}-{{ missing }}-{{ m.k.x }}"));
		assertEquals("x<y {{a}}", detail.translate(d, "{{ a|safe }} {{a}}"));
		String truth = "";
		for (String k : "a n t m arr z f e o l b missing m.k.x".split(" ")) {
			truth += detail.isTrue(d, k) ? "T" : "F";
		}
		assertEquals("TTTTTFFFFFFFF", truth);
		assertEquals(1, detail.arrayOfObject(d, "arr").size());

		// The location's own schedule goes before the theme's entries, up to three days on; an
		// inaccurate location has no map link; without a structured title the h1 is escaped.
		String html = html(detail);
		assertTrue(html.contains("in three days") && !html.contains("in four days") && !html.contains("9am"));
		assertFalse(html.contains("go/map/"));
		assertTrue(html.contains("<h1>Fish &amp; Co</h1>"));
		// A coupon without an association shows its expiry, but no where and no link.
		String coupon = html(detail("plaincoupon"));
		assertTrue(coupon.contains("<h1>Half Price</h1>") && coupon.matches("(?s).*<h3>Expires</h3>.*Feb 1, 2099.*")
				&& !coupon.contains("<h3>Where</h3>") && !coupon.contains("go/location"));
	}
}
