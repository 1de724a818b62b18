/*
 * Shows the upcoming departures of one bus line across the stops of the "Bus Schedule" theme,
 * starting from a chosen point in the timetable. onCreate reads the stop GUID, line name, sort
 * threshold and optional event time from the intent. It returns before any layout is set if the
 * tab, GUID or line name is missing. _configureData then fills items with one retitled copy per
 * matching schedule entry, and _configureUI hands that same list to the adapter. The order matters
 * because _configureUI stops when items is still null.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIBusDetail extends AbstractActivityHIDrawerBasic
	{

	String guid;
	String selectedEventTime;
	/**
	 * Lower bound on schedule sort values; it is -1 when the IKEY_SORT extra is absent, which lets
	 * through every entry whose sort is zero or more.
	 */
	long selectedSort;
	String lineName;
	TabHIBus tab;
	Theme theme;
	LocationDB lineLocation;

	List<AbstractItem> items;

	private ITTAdapter listViewAdapter;

	public View uiNavView;
	public TextView uiNavTitle;
	public ImageView uiNavIcon;
	public ImageButton uiOpenCloseButton;
	public View uiView;
	public ListView uiListView;

	@Override
	public void onCreate( Bundle _bundle )
		{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		super.onCreate(_bundle);

		Intent intent = this.getIntent();

		AbstractTab.commonActivityIntentSetup(this,intent);

		// A current tab of another type throws ClassCastException; the catch only logs, so
		// onCreate carries on with tab still null and isOK later reports it.
		try
			{
			this.tab = (TabHIBus) AbstractTab.getCurrentTab();
			// Returning here skips setContentView, so the activity has no layout.
			if( this.tab == null )
				{
				LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",this.tab);
				return;
				}

			}
		catch (ClassCastException x)
			{
			LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",x);
			}

		// A missing GUID or line name also returns before the layout is set.
		this.guid = intent.getStringExtra("IKEY_LOCATION_GUID");
		if( this.guid == null )
			{
			LogHelper.error(true,this,"getTheme","UNEXPECTED","IKEY_LOCATION_GUID=",this.guid);
			return;
			}

		this.lineName = intent.getStringExtra("IKEY_LINE");
		if( this.lineName == null )
			{
			LogHelper.error(true,this,"getTheme","UNEXPECTED","IKEY_LINE=",this.lineName);
			return;
			}

		this.selectedSort = intent.getLongExtra("IKEY_SORT",-1L);
		this.selectedEventTime = intent.getStringExtra("IKEY_EVENT_TIME");

		this.setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// Data must be built before the UI, because _configureUI returns without an adapter while
		// items is null.
		this._configureData();
		this._configureUI();

		this._configureDrawerData();
		this._configureDrawerUI();

		// Saved state is restored only after the adapter is attached to the list view.
		UIBundleHelper.restoreActivityStateFromBundle(this,_bundle);

		PostHelper.onCreate(this);
		}

	@Override
	protected void onPause()
		{
		LogHelper.debug(true,this,"onPause","called");
		super.onPause();
		}

	@Override
	protected void onResume()
		{
		LogHelper.debug(true,this,"onResume","called");

		super.onResume();
		}

	@Override
	protected void onDestroy()
		{
		LogHelper.debug(true,this,"onDestroy","called");

		System.gc();
		super.onDestroy();

		PostHelper.onDestroy(this);
		}

	@Override
	protected void onSaveInstanceState( Bundle _bundle )
		{
		super.onSaveInstanceState(_bundle);
		UIBundleHelper.saveActivityStateToBundle(this,_bundle);
		}

	@Override
	protected boolean isOK()
		{
		boolean result = false;
		if( this.tab == null )
			{
			LogHelper.error(true,this,"isOK","tab == null");
			}
		else if( this.theme == null )
			{
			LogHelper.error(true,this,"isOK","theme == null");
			}
		else if( this.lineLocation == null )
			{
			LogHelper.error(true,this,"isOK","lineLocation == null");
			}
		else
			{
			result = true;
			}
		return result;
		}

	protected void _configureData()
		{
		// A missing theme returns before items is created, which leaves the list view without an
		// adapter.
		this.theme = HIHelper.getThemeByTitle("Bus Schedule");

		if( this.theme == null )
			{
			LogHelper.error(true,this,"getTheme","UNEXPECTED MISSING THEME=","Bus Schedule");
			return;
			}

		DAB.analyticsTrackGeneral("Bus Detail");
		DAB.analyticsTrackTheme(this.theme);

		this.items = new ArrayList<AbstractItem>();

		// A GUID that resolves to nothing returns with items empty, so the list shows the "No
		// listings" message.
		this.lineLocation =(LocationDB) HIHelper.getLocationByGUID(this.guid);
		if( this.lineLocation == null )
			{
			LogHelper.error(true,this,"getTheme","UNEXPECTED","this.lineLocation=",this.lineLocation,"guid=",this.guid);
			return;
			}

		String queryTitle = null;
		String scheduleSectionHeader;
		// The shuttle header has no time. Other lines read lineName + " from " +
		// selectedEventTime, or lineName alone without one.
		if( StringHelper.isSame(this.lineName,"Green Shuttle Route") )
			{
			queryTitle = "Green Shuttle Route";
			scheduleSectionHeader = queryTitle;
			}
		else
			{
			queryTitle = this.lineName;
			scheduleSectionHeader = this.selectedEventTime == null ? queryTitle : queryTitle + " from " + this.selectedEventTime;
			}

		List<Location> locations = HIHelper.getLocationsForTheme(this.theme);
		for( Location l : locations )
			{
			List<JSONObject> schedule = HIScheduleItem.getEventSchedule(l);
			for( JSONObject eventd : schedule )
				{
				String eventTitle = ItemJSON.getString(eventd,"title",null);
				// Entries belong to the line only when their title equals lineName exactly.
				if( StringHelper.isSame(eventTitle,this.lineName) )
					{
					long sort = ItemJSON.getLong(eventd,"sort",-1L);
					// An entry with no sort reads as -1 and is always dropped; with selectedSort
					// 30, sort 45 is kept and sort 20 is dropped.
					if( sort != -1L && sort >= this.selectedSort )
						{
						// Fields go into a fresh object, so replacing the title with the stop's
						// title does not alter eventd itself.
						JSONObject nd = new JSONObject();
						nd.putAll(eventd);
						ItemJSON.setString(nd, "title", l.getTitle());
						ItemJSON.setLong(nd, "sort",sort);
						this.items.add(new HIScheduleItem(nd));
						}
					}
				}
			}

		// This runs before the header loop, so the header lands on whichever item comes first
		// afterwards.
		HIScheduleItem.filterAndSortScheduleItems(this.items,null);

		// Only the first schedule item gets the header, which then heads the whole list; an empty
		// list gets none.
		for( AbstractItem item : this.items )
			{
			if( item instanceof HIScheduleItem )
				{
				((HIScheduleItem)item).sectionHeader = scheduleSectionHeader;
				break;
				}
			}

		}


	protected void _configureUI()
		{
		// The background is set before the checks below, so it shows even when the list cannot be
		// filled.
		HIHelper.setupBackgroundView(this,this.uiView);

		if( this.uiListView == null )
			{
			LogHelper.error(true,this,"_configureUI","unexpected uiListView=null");
			return;
			}

		if( this.theme == null )
			{
			LogHelper.error(true,this,"_configureUI","unexpected theme=null");
			return;
			}

		if( this.items == null )
			{
			LogHelper.error(true,this,"_configureUI","unexpected locations=null");
			return;
			}

		this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit,this,this.items,null);
		StandardGraphics standardGraphics = new StandardGraphics();
		standardGraphics.setIconHidden(true);
		standardGraphics.setSummaryHidden(true);
		// Distance is the only detail left visible; icon, summary and arrow are hidden.
		standardGraphics.setDistanceHidden(false);
		standardGraphics.setArrowHidden(true);
		standardGraphics.setStyled(false);
		this.listViewAdapter.setStandardGraphics(standardGraphics);
		HIHolder standardHolder = new HIHolder();
		standardHolder.setDefaultIcon(HIHelper.iconForItem(this.theme));
		this.listViewAdapter.setStandardHolder(standardHolder);
		this.listViewAdapter.setNoResultsMessage("No listings");
		this.uiListView.setAdapter(this.listViewAdapter);

		HIHelper.setNavTitle(this,this.uiNavTitle,this.theme);
		HIHelper.setNavIcon(this,this.uiNavIcon,this.theme);

		}

	}
