/*
 * Checks values derived by Location, DateHelper, ItemJSON, LLBox and LL. One test loads five
 * records through the full update path and reads dates, addresses, distances and URLs from them.
 * The other tests call the helpers directly on fixed inputs. In the record test the data is loaded
 * before DABLL starts and TestSupport.userAt sets the user's position, which the distances depend
 * on.
 */
package com.syvito.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syvito.TestSupport;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.helper.DateHelper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * LocationDB's derived values from records the updater brought, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDBTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	TestSupport t;

	@Before
	public void setUp() throws Exception {
		t = new TestSupport(tmp);
	}

	/**
	 * Fails the test at once for an unknown guid instead of returning null.
	 */
	static Location get(String _guid) {
		for (Location l : LocationManager.instance().getLocations()) {
			if (l.getGUID().equals(_guid)) {
				return l;
			}
		}
		throw new AssertionError("no location " + _guid);
	}

	@Test
	public void derivedValuesOfRecordsFromTheServer() throws Exception {
		// e1 has a full address, an event within one month and forecast set; its content URL comes
		// back as a web page for e1 and not a file.
		t.put("locations/e1.json", "{'guid': 'e1', 'title': 'Jazz', 'ltype': 'event', 'latitude': -20.0, 'longitude': 149.01,"
				+ " 'event_start': '2090-03-05', 'event_end': '2090-03-07', 'forecast': 'yes',"
				+ " 'street_address': '1 Front Street', 'extended_address': 'Unit 2', 'locality': 'Marina Village',"
				+ " 'region_state': 'QLD', 'postal_code': '4803'}");
		// e2's event runs across a year end, and its content_url is a path relative to the
		// downloaded files.
		t.put("locations/e2.json", "{'guid': 'e2', 'title': 'New Year', 'latitude': -20.0005, 'longitude': 149.0,"
				+ " 'event_start': '2090-12-30', 'event_end': '2091-01-02', 'locality': 'Marina Village', 'content_url': 'l/e2/c.html'}");
		// e3 started long before today and ends later, so its start is shown as Today.
		t.put("locations/e3.json", "{'guid': 'e3', 'title': 'Season', 'event_start': '2000-01-01', 'event_end': '2090-03-07',"
				+ " 'photos_url': 'http://photos.example/e3'}");
		// l4 has no event dates and sits exactly where the user is placed below.
		t.put("locations/l4.json", "{'guid': 'l4', 'title': 'Shop', 'latitude': -20.0, 'longitude': 149.0}");
		// e5 has only an end date and a theme that no served record defines.
		t.put("locations/e5.json", "{'guid': 'e5', 'title': 'Sale', 'event_end': '2090-03-07', 'themes': ['gone']}");
		t.put("files/l/e2/c.html", "<p>content</p>");
		t.put("files/l/e2/p.html", "<p>photos</p>");
		t.startServer();
		Context app = RuntimeEnvironment.getApplication();
		DAB.createIfNeeded(app);
		TestSupport.awaitData();

		// Started only after the data is loaded; userAt puts the user at l4's position.
		DABLL.createIfNeeded(app);
		TestSupport.userAt(-20.0, 149.0);

		Location e1 = get("e1"), e2 = get("e2"), e3 = get("e3"), l4 = get("l4");
		assertEquals("2090-03-05", e1.getEventStartFormatted());
		// Within one month and year the range shortens to "Mar 5 - 7, 2090"; across a year end
		// both dates carry their year.
		assertEquals("Mar 5 - 7, 2090", e1.getEventInfo());
		assertEquals("Dec 30, 2090 - Jan 2, 2091", e2.getEventInfo());
		assertEquals("Today", e3.getEventStartFormatted());
		assertEquals("Today - Mar 7, 2090", e3.getEventInfo());
		// With no start date, e5 is shown as starting Today, like e3.
		assertEquals("Today - Mar 7, 2090", get("e5").getEventInfo());
		assertNull("a theme the app does not hold", get("e5").getTheme());
		assertEquals("", l4.getEventStartFormatted());
		assertFalse(l4.isEvent());

		assertEquals("1 Front Street", e1.getAddressShort());
		assertEquals("1 Front Street, Unit 2, Marina Village, QLD 4803", e1.getAddressLong(", "));
		assertEquals("Marina Village", e2.getAddressShort());
		assertEquals("Marina Village", e2.getAddressLong());

		// e1 lies 0.01 degrees of longitude east at latitude -20, about 1045 m or 0.65 mi, shown
		// as "0.6 mi". e2 lies 0.0005 degrees south, about 56 m, shown as "182 ft". e3 has no
		// coordinates, so it has no distance.
		assertEquals("0.6 mi", e1.getDistance());
		assertEquals("182 ft", e2.getDistance());
		assertEquals("", e3.getDistance());
		assertFalse(e3.hasDistanceToUser());

		assertEquals("http://sunview.city-app.example/weather-e1/?color=white", e1.getContentURL());
		// Relative URLs resolve to file URLs under ORIGINAL_PATH. e2's photos URL points to p.html
		// beside its content page even though its record names no photos_url, while l4's falls
		// back to a web page built from its guid.
		String dir = "file://" + AbstractDAB.ORIGINAL_PATH + "/l/e2/";
		assertEquals(dir + "c.html", e2.getContentURL());
		assertNull(l4.getContentURL());
		assertEquals(dir + "p.html", e2.getPhotosURL());
		assertEquals("http://photos.example/e3", e3.getPhotosURL());
		assertEquals("http://sunview.city-app.example/exact-l4/p.html", l4.getPhotosURL());
	}

	/**
	 * Noon in the system zone, so converting to a Date and back does not slip to the neighbouring
	 * day.
	 */
	static Date day(LocalDate _d) {
		return Date.from(_d.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
	}

	@Test
	public void dateRules() {
		assertEquals("2024-03-05", DateHelper.isoFormatDate(day(LocalDate.of(2024, 3, 5))));
		assertEquals("2024-12-31", DateHelper.isoFormatDate(DateHelper.parseIsoDate("2024-12-31")));
		// Each must parse to null: null, empty, an unpadded month, slashes, a zero year, month or
		// day, and day-first order.
		for (String bad : new String[] { null, "", "2024-3-05", "2024/03/05", "0000-03-05", "2024-00-05", "2024-03-00", "05-03-2024" }) {
			assertNull(bad, DateHelper.parseIsoDate(bad));
		}
		LocalDate today = LocalDate.now();
		// A null second date means today: yesterday is before it, today is not.
		assertTrue(DateHelper.isDateBeforeDate(day(today.minusDays(1)), null));
		assertFalse(DateHelper.isDateBeforeDate(day(today), null));
		// intizeYMD has to keep order across month and year ends, for example Jan 31 before Feb 1.
		assertTrue(DateHelper.intizeYMD(day(LocalDate.of(2024, 1, 31))) < DateHelper.intizeYMD(day(LocalDate.of(2024, 2, 1))));
		assertTrue(DateHelper.intizeYMD(day(LocalDate.of(2023, 12, 31))) < DateHelper.intizeYMD(day(LocalDate.of(2024, 1, 1))));
		// 16 days ahead counts as far future and 12 days does not, so the limit lies between them.
		assertTrue(DateHelper.isFarFuture(today.plusDays(16).toString()));
		assertFalse(DateHelper.isFarFuture(today.plusDays(12).toString()));
	}

	@Test
	public void dottedKeysOfRecords() throws Exception {
		org.jsonx.JSONObject d = new org.jsonx.JSONObject("{\"item\": {\"content\": \"c\", \"n\": \"12\", \"on\": \"true\"},"
				+ " \"text\": \"t\", \"none\": null, \"l/media/x.png\": \"sum\"}");
		// Dotted keys step into nested objects, and numeric or boolean strings convert to int and
		// boolean.
		assertEquals("c", ItemJSON.getString(d, "item.content", null));
		assertEquals(12, ItemJSON.getInt(d, "item.n", 0));
		assertTrue(ItemJSON.getBoolean(d, "item.on", false));
		assertEquals("-", ItemJSON.getString(d, "item.missing", "-"));
		// A path through a string, through a missing object, or to a null value falls back to the
		// default.
		assertEquals("-", ItemJSON.getString(d, "text.content", "-"));
		assertEquals("-", ItemJSON.getString(d, "missing.content", "-"));
		assertEquals("-", ItemJSON.getString(d, "none", "-"));
		// getString splits keys at dots, so a key that holds a file path is found only by
		// getStringForKey, which uses it whole.
		assertEquals("-", ItemJSON.getString(d, "l/media/x.png", "-"));
		assertEquals("sum", ItemJSON.getStringForKey(d, "l/media/x.png", "-"));
	}

	@Test
	public void boxesAndDistances() {
		LLBox box = new LLBox();
		box.addLL(new LL(0.0, 0.0));
		box.addLL(new LL(91.0, 10.0));
		// Neither the point at 0,0 nor the one at latitude 91 makes the box valid, and the centre
		// and spans below show that both were left out.
		assertFalse(box.isValid());
		box.addLL(new LL(-20.5, 149.0));
		box.addLL(new LL(-20.0, 148.5));
		box.addLL(new LL(-20.25, 148.75));
		assertTrue(box.isValid());
		// The three kept points span -20.5..-20.0 latitude and 148.5..149.0 longitude, so the span
		// is 0.5 degrees = 500000 E6. The argument 2.0 doubles the longitude span to 1000000.
		assertEquals(-20.25, box.getCenter().latitude, 1e-9);
		assertEquals(148.75, box.getCenter().longitude, 1e-9);
		assertEquals(500000, box.getLatitudeSpanE6());
		assertEquals(1000000, box.getLongitudeSpanE6(2.0));

		// One degree of latitude comes out at about 111195 m; a null point or one at 0,0 gives -1.
		assertEquals(111195.0, LL.computeDistanceBetween(new LL(-20.0, 149.0), new LL(-21.0, 149.0)), 1.0);
		assertEquals(-1.0, LL.computeDistanceBetween(new LL(-20.0, 149.0), null), 0.0);
		assertEquals(-1.0, LL.computeDistanceBetween(new LL(-20.0, 149.0), new LL(0.0, 0.0)), 0.0);
	}
}
