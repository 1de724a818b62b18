/*
 * Runs the app's data start-up and later update runs end to end. Each test serves location, theme
 * and file records through TestSupport, calls start(), and checks the locations, themes, images
 * and checksum files the app then holds. statuses() and loggedError() read progress back from the
 * log. The Posts activity, registered in setUp, counts database-updated and status-updated posts.
 * Later runs are started by TestSupport.intervalPassed() and then runUpdater(). ShadowLog.clear()
 * before a run limits statuses() to that run.
 */
package com.syvito.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.syvito.TestSupport;
import com.syvito.android.DAB;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Start-up, the database and updates, each from the app's own start (DAB.createIfNeeded) against
 * the update server stand-in with data of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {

	/**
	 * Decoded once at class load; the first test serves these bytes as files/l/media/pin.png so
	 * that loadImage has a served file to read.
	 */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/**
	 * Each test gets its own data folder; tmpAfterRestart gives the restart test a second one.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public TemporaryFolder tmpAfterRestart = new TemporaryFolder();

	TestSupport t;
	/**
	 * Made fresh in setUp, so both counts start at zero in every test.
	 */
	Posts posts;

	/** Counts the app's posts. */
	public static class Posts extends Activity {
		int databaseUpdated;
		int statusUpdated;

		/**
		 * The tests expect one call per run that changed the data: 1 after the first start, still
		 * 1 after a run with nothing new, 2 after a change.
		 */
		public void onPostDatabaseUpdated(Intent _i) {
			databaseUpdated++;
		}

		public void onPostStatusUpdated(Intent _i) {
			statusUpdated++;
		}
	}

	@Before
	public void setUp() throws Exception {
		t = new TestSupport(tmp);
		posts = Robolectric.buildActivity(Posts.class).get();
		// Registers the activity so that its onPost methods receive the app's posts; setUp runs
		// this before any test calls start().
		PostHelper.onCreate(posts);
	}

	/**
	 * Builds the app's data layer if none exists yet and blocks until TestSupport reports the data
	 * loaded; the restart test calls it a second time.
	 */
	static void start() throws Exception {
		DAB.createIfNeeded(RuntimeEnvironment.getApplication());
		TestSupport.awaitData();
	}

	TestSupport location(String _guid, String _title, String _theme) throws Exception {
		// Serving the same guid again replaces the record, which is how the update tests change a
		// title or theme.
		return t.put("locations/" + _guid + ".json", "{'guid': '" + _guid + "', 'title': '" + _title + "', 'themes': ['" + _theme + "']}");
	}

	/** guid -> title of the locations the app holds. */
	static Map<String, String> titles() {
		// Sorted by guid; Map.equals compares entries only, so tests can compare the result with
		// Map.of.
		Map<String, String> result = new TreeMap<String, String>();
		for (Location l : LocationManager.instance().getLocations()) {
			result.put(l.getGUID(), l.getTitle());
		}
		return result;
	}

	/** The update status messages the app went through, in order. */
	static List<String> statuses() {
		List<String> result = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DAB")) {
			// Only messages with this prefix count, and the prefix is cut off: "updateStatus= Copy
			// new checksums" becomes "Copy new checksums".
			if (item.msg.startsWith("updateStatus= ")) {
				result.add(item.msg.substring("updateStatus= ".length()));
			}
		}
		return result;
	}

	/**
	 * Searches every tag, not only DAB; entries removed by ShadowLog.clear() are not seen.
	 */
	static boolean loggedError(String _text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.type == Log.ERROR && item.msg.contains(_text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void firstStartFetchesLocationsThemesAndFilesInBunches() throws Exception {
		// 101 locations plus lx make 102, which the updater fetches as listings 0-100 and then
		// 100-102.
		for (int i = 0; i < 101; i++) {
			location("l" + i, "Place " + i, "t1");
		}
		location("lx", "Untitled theme place", "t3");
		t.put("themes/t1.json", "{'guid': 't1', 'title': 'Dining'}");
		t.put("themes/t2.json", "{'guid': 't2', 'title': 'Nothing here'}");
		// t2 has no locations and t3 has no title; the test expects the app to hold neither.
		t.put("themes/t3.json", "{'guid': 't3'}");
		Files.createDirectories(t.data.toPath().resolve("files/l/media"));
		Files.write(t.data.toPath().resolve("files/l/media/pin.png"), PNG);
		t.startServer();

		start();

		assertEquals(102, titles().size());
		assertEquals("Place 100", titles().get("l100"));
		Theme dining = ThemeManagerDB.instance().getThemeByTitle("Dining");
		assertEquals(101, dining.getLocations().size());
		assertNull(ThemeManagerDB.instance().getThemeByTitle("Nothing here"));
		assertNull(ThemeManagerDB.instance().getThemeByGUID("t3"));
		assertNotNull(DAB.instance.loadImage("l/media/pin.png"));
		assertNull(DAB.instance.loadImage("l/media/none.png"));
		// This image is not served, so it has to come from the app's bundled images.
		assertNotNull("bundled", DAB.instance.loadImage("l/media/black_compass.png"));
		// After a completed run, the updating and updated checksum files hold the same bytes.
		assertArrayEquals(Files.readAllBytes(new File(AbstractDAB.CHECKSUM_JSON_UPDATING).toPath()),
				Files.readAllBytes(new File(AbstractDAB.CHECKSUM_JSON_UPDATED).toPath()));
		assertEquals(1, posts.databaseUpdated);

		List<String> statuses = statuses();
		// The first five statuses must come in this order; the rest are only checked as present.
		assertEquals(List.of("Starting update cycle", "updating: download checksums", "updating: processing checksums",
				"updating: section: locationd", "updating listings: 0-100 of 102"), statuses.subList(0, 5));
		assertTrue(statuses.containsAll(List.of("updating listings: 100-102 of 102", "updating themes: 0-3 of 3",
				"updating file: l/media/pin.png", "Copy new checksums")));
		assertNull(DAB.instance.getUpdateStatus());
		// There is one more status post than logged statuses, and the status is back to null once
		// the run ends.
		assertEquals(statuses.size() + 1, posts.statusUpdated);
	}

	@Test
	public void laterUpdateFollowsTheServer() throws Exception {
		location("a", "Old title", "t1");
		location("b", "Going", "t2");
		t.put("themes/t1.json", "{'guid': 't1', 'title': 'Dining'}");
		t.put("themes/t2.json", "{'guid': 't2', 'title': 'Bars'}");
		t.put("files/l/x.txt", "x").put("files/l/y.txt", "y");
		t.startServer();
		start();
		assertEquals(Map.of("a", "Old title", "b", "Going"), titles());

		// same master checksum: nothing is fetched
		ShadowLog.clear();
		TestSupport.intervalPassed();
		DAB.instance.runUpdater();
		assertEquals(List.of("Starting update cycle", "updating: download checksums", "updating: processing checksums"), statuses());
		assertEquals(1, posts.databaseUpdated);

		// only what changed is fetched; what the server no longer lists goes
		location("a", "New title", "t1");
		location("c", "Added", "t1");
		// x.txt is left as it was, so only y.txt is fetched again.
		t.remove("locations/b.json").remove("themes/t2.json").put("files/l/y.txt", "y2");
		ShadowLog.clear();
		TestSupport.intervalPassed();
		DAB.instance.runUpdater();
		assertEquals(Map.of("a", "New title", "c", "Added"), titles());
		assertEquals(2, ThemeManagerDB.instance().getThemeByTitle("Dining").getLocations().size());
		assertNull(ThemeManagerDB.instance().getThemeByGUID("t2"));
		// Fetched files land under ORIGINAL_PATH with the served files/ prefix dropped.
		assertEquals("y2", new String(Files.readAllBytes(new File(AbstractDAB.ORIGINAL_PATH, "l/y.txt").toPath())));
		List<String> statuses = statuses();
		assertTrue(statuses.containsAll(List.of("updating listings: 0-2 of 2", "updating file: l/y.txt")));
		assertFalse(statuses.contains("updating file: l/x.txt"));
		// t1 itself did not change, so no theme batch runs.
		assertFalse(statuses.contains("updating themes: 0-1 of 1"));
		assertEquals(2, posts.databaseUpdated);

		// an older checksums.json stops the run
		location("a", "Older", "t1");
		// Every served file's modification time is set to one fixed earlier instant, which makes
		// the served checksums.json older than the one already held. The changed title of a must
		// then not reach the app.
		try (Stream<Path> s = Files.walk(t.data.toPath())) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Files.setLastModifiedTime(p, FileTime.fromMillis(978307200000L));
			}
		}
		TestSupport.intervalPassed();
		DAB.instance.runUpdater();
		assertEquals(Map.of("a", "New title", "c", "Added"), titles());

		// the server down: the run ends in error, the data stays
		t.stopServer();
		ShadowLog.clear();
		TestSupport.intervalPassed();
		DAB.instance.runUpdater();
		assertTrue(loggedError("new_checksums download failed"));
		assertEquals(Map.of("a", "New title", "c", "Added"), titles());
		assertNull(DAB.instance.getUpdateStatus());
		assertEquals(2, posts.databaseUpdated);
	}

	/** Calls recheckForUpdates and gives the threads it started (still alive). */
	static Thread[] recheck() throws Exception {
		// The caller runs in its own group. Once it has been joined it is dead, so enumerate
		// counts only threads that recheckForUpdates started and that are still alive, up to four,
		// and copyOf trims the array to that count.
		ThreadGroup group = new ThreadGroup("recheck");
		Thread caller = new Thread(group, AbstractDAB::recheckForUpdates);
		caller.start();
		caller.join();
		Thread[] started = new Thread[4];
		return Arrays.copyOf(started, group.enumerate(started));
	}

	@Test
	public void recheckRunsTheUpdaterAgainOnlyAfterACompletedRunAndTheInterval() throws Exception {
		location("a", "Old title", "t1");
		t.startServer();
		start();
		location("a", "New title", "t1");

		Thread updater;
		// a started updater waits for the database while the test holds it
		synchronized (DB.instance()) {
			// With lastCompletedUpdateTMS at 0, recheck starts nothing. With one minute of
			// MIN_UPDATE_INTERVAL_TMS still left, it starts nothing either. At exactly the
			// interval, it starts one updater.
			AbstractDABUpdate.lastCompletedUpdateTMS = 0;
			assertEquals(0, recheck().length);
			AbstractDABUpdate.lastCompletedUpdateTMS = System.currentTimeMillis() - AbstractDABUpdate.MIN_UPDATE_INTERVAL_TMS + 60000;
			assertEquals(0, recheck().length);
			AbstractDABUpdate.lastCompletedUpdateTMS = System.currentTimeMillis() - AbstractDABUpdate.MIN_UPDATE_INTERVAL_TMS;
			Thread[] started = recheck();
			assertEquals(1, started.length);
			updater = started[0];
			// Waits up to 200 * 50 ms = 10 s for the updater to set running before the second run
			// is tried.
			for (int i = 0; i < 200 && !AbstractDABUpdate.running; i++) {
				Thread.sleep(50);
			}
			// a second run while one is running returns at once
			Thread second = new Thread(DAB.instance::runUpdater);
			second.start();
			second.join(10000);
			assertFalse(second.isAlive());
			assertTrue(updater.isAlive());
		}
		// Leaving the synchronized block lets the updater reach the database and finish.
		updater.join(60000);
		TestSupport.idle();
		assertEquals("New title", titles().get("a"));
		assertEquals(2, posts.databaseUpdated);

		// a change of day reloads the data although nothing changed
		AbstractDABUpdate.lastDateChecked = "2000-01-01";
		DAB.instance.today = "2000-01-01";
		TestSupport.intervalPassed();
		DAB.instance.runUpdater();
		assertEquals(3, posts.databaseUpdated);
		assertEquals(AbstractDAB.nowAsDate(), DAB.instance.today);
		assertEquals(AbstractDAB.nowAsDate(), AbstractDABUpdate.lastDateChecked);
	}

	@Test
	public void favouritesAreKeptAcrossARestart() throws Exception {
		location("a", "Kept", "t1");
		location("b", "Dropped", "t1");
		t.startServer();
		start();
		// Every location is marked favourite and b is then unmarked, so only a stays a favourite.
		for (Location l : LocationManager.instance().getLocations()) {
			l.setFavorite(true);
			if (l.getGUID().equals("b")) {
				l.setFavorite(false);
			}
		}
		t.stopServer();

		// Stands for the restart: a new TestSupport on the second folder with the server stopped,
		// then start() again.
		new TestSupport(tmpAfterRestart);
		start();

		assertEquals(Map.of("a", "Kept", "b", "Dropped"), titles());
		for (Location l : LocationManager.instance().getLocations()) {
			// The guid is the failure message: a must be a favourite and b must not.
			assertEquals(l.getGUID(), l.getGUID().equals("a"), l.isFavorite());
		}
	}
}
