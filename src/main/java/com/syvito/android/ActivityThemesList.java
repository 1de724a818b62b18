/*
 * Shows the current tab's themes in a list and, when one is picked, moves the user on to another
 * theme list or to the locations screen. onCreate pulls the theme list and the stack of
 * superthemes from the current tab, binds them to an ITTAdapter, and may jump straight into a
 * theme when a navigation target is pending. _navigateToTheme stores the picked theme and its
 * subthemes on the current tab before starting the next activity. onResume finishes this screen
 * while a tab navigation is pending.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* Lists the themes of the current tab and navigates into subthemes or locations.
*/

public class ActivityThemesList extends AbstractProviderActivity implements AdapterView.OnItemClickListener {
	private ListView topList;
	private ITTAdapter topListAdapter;
	private List<Theme> themes;
	private BannerAdHolder bannerAdHolder = new BannerAdHolder();
	/**
	 * Superthemes already passed through to reach this list, used to resolve subthemes and handed
	 * on to the tab with each choice.
	 */
	private List<Theme> themeStack;
	private boolean hideIcons = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_list);

		PostHelper.onCreate(this);
		bannerAdHolder.onCreate(this);

		Intent intent = this.getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		AbstractTab abstractTab = AbstractTab.getCurrentTab();
		// Without a current tab the layout is shown but no adapter is set, so topListAdapter stays
		// null.
		if (abstractTab == null) {
			LogHelper.error(true, this, "AbstractTab.getCurrentTab is null!!????");
			return;
		}

		this.themes = abstractTab.getThemes();
		this.themeStack = abstractTab.getThemeStack();
		
		// This destination uses its own row layout; every other destination uses the default
		// layout with StandardGraphics.
		if (App.isDestination_emeraldcoast()) {
			this.topListAdapter = new ITTAdapter(R.layout.itt_emeraldcoast, this, this.themes, null);
		} else {
	    	this.topListAdapter = new ITTAdapter(this, this.themes, null);
	    	this.topListAdapter.setStandardGraphics(new StandardGraphics("ActivityThemesList"));
		}

		this.topList = (ListView)this.findViewById(R.id.list);
		this.topList.setAdapter(this.topListAdapter);
		this.topList.setOnItemClickListener(this);
		
		App.instanceApp.setupBackgroundView(this.findViewById(R.id.page_theme_list));
		App.instanceApp.setupListView(topList);
		
		// Jump straight to the first theme of a pending navigation target
		Location nextLocation = AbstractTab.getNavigateToTabLocation();
		// Only the first theme in list order that the target location has is followed, and only
		// once.
		if (nextLocation != null) {
			for (Theme t : themes) {
				if (nextLocation.hasTheme(t)) {
					_navigateToTheme(t);
					break;
				}
			}
		}
		
		DAB.analyticsTrackTheme(abstractTab.getTheme());
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);
		bannerAdHolder.onDestroy(this);
		this.topList = null;
		this.topListAdapter = null;
		// The lists obtained from the tab are emptied and the fields dropped before
		// super.onDestroy.
		if (this.themes != null) {
			this.themes.clear();
		}
		this.themes = null;
		if (this.themeStack != null) {
			this.themeStack.clear();
		}
		this.themeStack = null;
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the end of themes are logged and ignored, for example position 5
		// when there are 5 themes.
		if (position>=this.themes.size()) {
			LogHelper.error(true, this, "ActivityThemesList.Adapter.onItemClick", "position=", position, "themes.size=", this.themes.size());
			return;
		}
		Theme theme = this.themes.get(position);
		_navigateToTheme(theme);
	}

	/**
	 * Picks the next screen from the number of subthemes: none opens the locations tab, one opens
	 * the locations tab for that single subtheme, and more opens a new theme list.
	 */
	private void _navigateToTheme(Theme theme) {
		List<Theme> subthemes;
		if (theme.isRegion()) {
			subthemes = theme.getThemesInThisRegion();
		} else {
			// A null stack is replaced by an empty list, so the lookup always gets a non-null
			// list.
			if (themeStack != null) {
				LogHelper.debug(true, this, "AUG9: _navigateToTheme", "themeStack=", themeStack, "theme=", theme);
				subthemes = theme.getSubthemesUsingSuperthemes(themeStack);
			} else {
				subthemes = theme.getSubthemesUsingSuperthemes(new ArrayList<Theme>());
			}
		}
		
		LogHelper.debug(false, this, "_navigateToTheme: clicked-theme=", theme, "themeStack=", themeStack, "subthemes=", subthemes);

		// A null result is treated the same as an empty one.
		if ((subthemes==null) || (subthemes.isEmpty())) {
			AbstractTab.getCurrentTab().setThemeDetails(theme, this.themeStack, null);
			LogHelper.debug(false, this, "onItemClick: A.3");
			Intent intent = new Intent();
			intent.putExtra("AbstractTab.title", theme.getTitle());
			intent.setClass(this, ActivityLocationsTab.class);
			this.startActivity(intent);
		} else if (subthemes.size()==1) {
    		Theme subtheme = subthemes.get(0);
			AbstractTab.getCurrentTab().setThemeDetails(subtheme, this.themeStack, null);
			LogHelper.debug(false, this, "onItemClick: A.1");
    		Intent intent = new Intent();
	    	intent.setClass(this, ActivityLocationsTab.class);
	    	this.startActivity(intent);
		} else {
			// The subthemes are stored on the tab before the new instance of this list starts.
			AbstractTab.getCurrentTab().setThemeDetails(theme, this.themeStack, subthemes);
			LogHelper.debug(false, this, "onItemClick: A.2");
			Intent intent = new Intent();
			intent.putExtra("AbstractTab.title", theme.getTitle());
			intent.setClass(this, ActivityThemesList.class);
			this.startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		bannerAdHolder.onResume(this);
		// While a navigation to a tab is pending, each theme list that resumes finishes itself.
		if (AbstractTab.hasNavigateToTab()) {
			finish();
		}
	}

	public void onPostItemsUpdated(Intent _intent) {
		// Only redraws rows from the current themes list, and does nothing when the adapter was
		// never created.
		if (this.topListAdapter!=null) this.topListAdapter.notifyDataSetChanged();
	}

}
