/*
 * Launches the main activity under Robolectric and checks the menu it builds once data has loaded.
 * The data layer must report ready, the current tab must be the main options tab, and the nav
 * title must be set. The list must hold 19 rows, each with an icon, and section headers must show
 * on exactly three of them.
 */
package com.syvito.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syvito.TestSupport;
import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHIMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// The instance is not kept; only its construction with the temporary folder is needed
		// before each test.
		new TestSupport(tmp);
	}

	@Test
	public void launcherShowsTheMainMenu() throws Exception {
		ActivityHIMain main = Robolectric.buildActivity(ActivityHIMain.class).setup().get();
		// Waits for loading to finish after setup(), because the checks below read the loaded
		// menu.
		TestSupport.awaitData();

		assertTrue(AbstractDAB.instance.isReady());
		assertTrue(AbstractTab.getCurrentTab() instanceof TabHIMainOptions);
		assertEquals("Sunview Resort", main.uiNavTitle.getText().toString());

		ListAdapter adapter = main.uiListView.getAdapter();
		List<String> titles = new ArrayList<String>();
		List<String> sections = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as convertView inflates a fresh row, so the header visibility depends
			// on position i alone and not on a recycled view.
			View row = adapter.getView(i, null, main.uiListView);
			titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
			assertNotNull("icon of row " + i, ((ImageView) row.findViewById(R.id.icon)).getDrawable());
			View header = row.findViewById(R.id.sectionHeaderWrapper);
			// A header counts only where its wrapper is visible, so sections gets one name for
			// each group start rather than one for each row.
			if (header.getVisibility() == View.VISIBLE) {
				sections.add(((TextView) row.findViewById(R.id.sectionHeader)).getText().toString());
			}
		}
		assertEquals(19, titles.size());
		assertEquals("Home", titles.get(0));
		assertEquals("What's On", titles.get(3));
		assertEquals(List.of("Quicklinks", "Categories", "More..."), sections);
	}
}
