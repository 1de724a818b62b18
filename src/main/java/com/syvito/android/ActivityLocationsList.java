/*
 * Lists the current tab's locations and opens ActivityLocationTab for the one tapped. When the
 * launching intent sets "AbstractTab.is_search", the screen also works as a search. It then shows
 * a search box, turns ads off, and requests a full-text index update. A progress dialog, created
 * in onResume, waits until onPostSearchIndexUpdated reports the update has finished. Each
 * keystroke passes the query to the tab's ThemeSearch and refreshes the list adapter. A navigation
 * target left pending by another screen is consumed once in onCreate by opening that location.
 */
package com.syvito.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.syvito.common.AbstractItemAdapter;
import com.syvito.common.Location;
import com.syvito.common.LocationManagerDB;
import com.syvito.common.PostHelper;
import com.syvito.common.ThemeSearch;
import com.syvito.helper.LogHelper;
import com.syvito.provider.AbstractProviderActivity;

import java.util.List;

public class ActivityLocationsList extends AbstractProviderActivity implements AdapterView.OnItemClickListener, TextWatcher, AbstractITAdapter.Delegate {

	// ========== Member Variables ==========
	private BannerAdHolder bannerAdHolder = new BannerAdHolder();
	/**
	 * Stays null if onCreate finds no current tab, and is set back to null in onDestroy.
	 */
	private ITTAdapter topListAdapter;
	private AbstractItemAdapter locationsListItemAdapter;
	private ProgressDialog progressDialog = null;
	private EditText searchEditText;
	private boolean isSearch = false;
	/**
	 * Set in onCreate when a search index update is requested, and cleared only by
	 * onPostSearchIndexUpdated.
	 */
	private boolean isSearchIndexUpdating = false;

	// ========== Activity Handlers ==========
	@Override
	public void onCreate(Bundle bundle) {		
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(bundle);

		// Set View
		setContentView(R.layout.theme_list);
		
		// Force portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Paired with PostHelper.onDestroy in onDestroy.
		PostHelper.onCreate(this);

		bannerAdHolder.onCreate(this);
		
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
		} else {

			// If this is a search, make the search bar visible
			this.isSearch = getIntent().getBooleanExtra("AbstractTab.is_search", false);
			
			// Create the item adapters 
			locationsListItemAdapter = tab.getLocationsListItemAdapter();
			// The emeraldcoast destination uses its own row layout and gets no StandardGraphics.
			// Every other destination uses the default layout with graphics.
			if (App.isDestination_emeraldcoast()) {
				topListAdapter = new ITTAdapter(R.layout.itt_emeraldcoast, this, tab.getLocations(), this);
			} else {
				topListAdapter = new ITTAdapter(this, tab.getLocations(), this);
				topListAdapter.setStandardGraphics(new StandardGraphics("ActivityLocationsList"));
			}
			// The adapter takes the tab's message for when the list has no rows.
			topListAdapter.setNoResultsMessage(tab.getNoResultsMessage());
	
			// Get associated list view
			ListView topList = (ListView) findViewById(R.id.list);
	
			// Associate adapter with listview
			topList.setAdapter(topListAdapter);
			topList.setOnItemClickListener(this);

			// Make sure list explicitly has background
			App.instanceApp.setupBackgroundView(findViewById(R.id.page_theme_list));
			App.instanceApp.setupListView(topList);
			
			// If this is search, set up the listener.
			if (isSearch) {
				this.searchEditText = (EditText) findViewById(R.id.search);
				if (searchEditText != null) {
					searchEditText.setVisibility(View.VISIBLE);
					// The listener is attached only when the layout has a search view.
					// onTextChanged logs an error if this field is null.
					searchEditText.addTextChangedListener(this);
				}
				
				// Request a full-text search index update now
				this.isSearchIndexUpdating = true;
				LogHelper.marker(true);
		        LogHelper.debug(true, this, "call fullTextUpdate");
		        // The index update is requested here, but its progress dialog is created in
		        // onResume.
		        LocationManagerDB.instance().requestFullTextUpdate();
				LogHelper.debug(true, this, "end fullTextUpdate");
			}
			
		    // Handle ads
			if (isSearch) bannerAdHolder.setActivated(false); // no ads on search
			
	        // Handle case where a transfer has been requested
	        Location nextLocation = AbstractTab.getNavigateToTabLocation();
	        // The pending target is cleared before the activity starts, so a later onCreate does
	        // not open it again.
	        if (nextLocation != null) {
	        	AbstractTab.clearNavigateToTab();
	        	tab.setLocation(nextLocation);
				Intent intent = new Intent();
				intent.setClass(this, ActivityLocationTab.class);
				startActivity(intent);
	        }

			// Send the theme to analytics
			DAB.analyticsTrackTheme(tab.getTheme());

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		bannerAdHolder.onResume(this);

		// Start up a ProgressDialog for the initial search index update
		if (isSearch && isSearchIndexUpdating && progressDialog == null) {
			// A dialog is created only while the update is pending and none exists yet, so later
			// resumes do not stack dialogs.
			LogHelper.debug(true, this, "onResume", "creating ProgressDialog");
			// The dialog is indeterminate and cannot be cancelled. onPostSearchIndexUpdated
			// dismisses it, or onDestroy when the screen goes first.
			progressDialog = ProgressDialog.show(this, "Updating Search Index...","Please wait a few seconds", true, false);
		}
		
		// Shut off media player
		try {
			// Any exception from clearing the media player is swallowed so resume always
			// completes.
			ActivityLocationDetail.clearMediaPlayer();
		} catch (Exception e) {
		} // just in case!
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		PostHelper.onDestroy(this);

		bannerAdHolder.onDestroy(this);
		// Closes a still-visible progress dialog if the screen is destroyed before the index
		// update finishes.
		if (progressDialog != null) progressDialog.dismiss();

		topListAdapter = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// ========== AdapterView.OnItemClickListener Handlers ==========
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		LogHelper.debug(true, this, "onItemClick", "position=", position);
		AbstractTab tab = AbstractTab.getCurrentTab();
		if (tab == null) {
			LogHelper.error(true, this, "onItemClick", "this should never happen - almost certainly a programming error", "tab=", tab);
		} else {
			List<Location> locations = tab.getLocations();
			// A position at or past the list size is logged instead of opened, for example
			// position 3 with 3 locations.
			if (position < locations.size()) {
				tab.setLocation(locations.get(position));
				Intent intent = new Intent();
				intent.setClass(this, ActivityLocationTab.class);
				startActivity(intent);

			} else {
				LogHelper.error(true, this, "onItemClick", "ERROR - out of bounds", "position=", position, "locations.size=", locations.size());
			}
		}
	}

	// ========== TextWatcher Methods ==========
	@Override
	public void afterTextChanged(Editable e) {
		// Determine if Enter was typed
		String s = e.toString();
		// Editing the Editable inside afterTextChanged calls this watcher again. Each call removes
		// the first newline, so "pizza\n" becomes "pizza" at index 5, and any further newlines go
		// on the next pass.
		int nx = s.indexOf("\n");
		if (nx > -1) {
			// Remove Enter
			e.replace(nx, nx + 1, "", 0, 0);
			// Close the keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0); 
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		LogHelper.debug(false, this, "onTextChanged", "search=",s);
		if (searchEditText == null) {
			LogHelper.error(true, this, "onTextChanged", "this should never happen - almost certainly a programming error", "searchEditText=", searchEditText);
		} else {
			
			AbstractTab tab = AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			} else {
				// The cast assumes a search tab's theme is a ThemeSearch. Setting the query and
				// then notifying the adapter is what refreshes the visible rows.
				ThemeSearch themeSearch = (ThemeSearch)tab.getTheme();
				themeSearch.setSearch(s.toString());
				topListAdapter.notifyDataSetChanged();
			}
		}
	}
	

	// ========== AbstractITAdapter.Delegate methods ==========
	@Override
	public AbstractItemAdapter getItemAdapter() {
		// Hands the adapter the tab's item adapter that onCreate obtained.
		return locationsListItemAdapter;
	}

	@Override
	public void customizeHolder(StandardHolder holderNotUsed) {
	}

	
	// ========== Post Handlers ==========
	public void onPostItemsUpdated(Intent intent) {
		// The adapter can be null before setup or after onDestroy, so the refresh is skipped then.
		if (topListAdapter!=null) {
			topListAdapter.notifyDataSetChanged();
		}
	}
	
	public void onPostSearchIndexUpdating(Intent intent) {
		// Shows the progress value from the "IKEY_VALUE_STRING" extra only while a dialog is open.
		if (progressDialog != null && intent != null) {
			String value = intent.getStringExtra("IKEY_VALUE_STRING");
			LogHelper.debug(true, this, "onPostSearchIndexUpdating", "value=",value);
			progressDialog.setMessage("Updating: "+value);
		}
	}
	
	
	public void onPostSearchIndexUpdated(Intent intent) {
		LogHelper.debug(true, this, "onPostSearchIndexUpdated");
		// The flag is cleared even when no dialog exists, so a later onResume will not show one.
		isSearchIndexUpdating = false;
		if (progressDialog != null) {
			LogHelper.debug(true, this, "onPostSearchIndexUpdated","dismissing ProgressDialog");
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
}
