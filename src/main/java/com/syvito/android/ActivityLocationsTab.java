package com.syvito.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.TabHost;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;

public class ActivityLocationsTab extends AbstractProviderActivityTab {


	// ========== Activity Handlers ==========
	@Override
	public void onCreate(Bundle bundle) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		// NOTE: We do not create a provider helper here.
		
		super.onCreate(bundle);

		// Call helper routine to do the tab stuff
		TabHost tabHost = getTabHost();
		if (tabHost == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tabHost=", tabHost);
		} else {
			AbstractTab tab = AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			} else {
				
				// Pass the search flag on to the list
				boolean is_search = getIntent().getBooleanExtra("AbstractTab.is_search", false);


				// Create the list tab
				{
					Intent intent = new Intent();
					intent.putExtra("AbstractTab.is_search", is_search);
					intent.setClass(this, ActivityLocationsList.class);
					tabHost.addTab(tabHost.newTabSpec("tab_list")
							.setIndicator(tab.getTitle(), new BitmapDrawable(DAB.context.getResources(), (Bitmap) tab.getIconBitmap()))
							.setContent(intent));
				}

				// Create a map tab
				{
					boolean addTab = true;
					if (StringHelper.isSame(tab.getString("ltype", ""), "page")) addTab = false; // Don't add maps for "pages"
					if (addTab) {
						Intent intent = new Intent();
						intent.setClass(this, ActivityLocationsMapVF.class);						
						StringBuilder mapTabString = new StringBuilder("Map");
					    if (ARHelper.isARAvailable()) {
					    	mapTabString.append(" / AR");
					    }
						tabHost.addTab(tabHost.newTabSpec("tab_map")
								.setIndicator(mapTabString, DAB.context.getResources().getDrawable(R.drawable.tab_map))
								.setContent(intent));							
					}
				}
				
				// Let the top list configure the tab host
				ActivityTopList.configureTabActivity(tabHost);
				
				// Update the tabs
				updateTabs();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		super.onDestroy();
	}


	@Override
	public void onResume() {
		super.onResume();

		// See if we need to transfer to another location
		if (AbstractTab.hasNavigateToTab()) {
			finish();
		}
		
	}
	
	// ========== Reorientation Handling ==========
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		updateTabs();
	}

	private void updateTabs() {
	}

}
