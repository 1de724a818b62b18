package com.syvito.clients;

import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.Theme;

import java.util.List;

/**
 * Lets the user pick a departure point from the "Ferry Schedule" theme, nearest first, as
 * ActivityHIBusSelect does for bus stops. The choice is stored on the current TabHIFerry, and the
 * screen then closes.
 */
public class ActivityHIFerrySelect extends AbstractActivityHIList
	{

	TabHIFerry tab;
	Theme theme;

	public void uiListView_onItemClick( ListView _listView, Object _item )
		{
		this.tab.setSelectedFerryLocationGUID(((Location) _item).getGUID());
		this.finish();
		}

	/**
	 * The header goes on the first location only, above the whole list.
	 */
	@Override
	protected void _configureData()
		{
		this.tab = (TabHIFerry) AbstractTab.getCurrentTab();
		this.theme = HIHelper.getTrackedTheme(this,"Ferry Schedule","Ferry Select");
		if( this.theme != null )
			{
			List<Location> locations = HIHelper.getSortedLocationsForTheme(this.theme);
			LocationDB.clearSectionHeaders(locations);
			HIHelper.setFirstSectionHeader(locations,"Select your departure point:");
			this.items = locations;
			}
		}

	@Override
	void _showItems()
		{
		this.uiListView.setAdapter(HIHelper.makeTransitAdapter(this,this.items,this.theme,false));
		HIHelper.setNavTitle(this,this.uiNavTitle,this.theme);
		}

	}
