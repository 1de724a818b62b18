/*
 * Builds a ferry departure board that is rebuilt each time the screen comes to the front. onCreate
 * sets up the drawer and loads the "Ferry Schedule" locations sorted by distance and title, but
 * does not attach an adapter. onResume then runs _updateLocation, _updateItems and _configureUI,
 * in that order. The departure point chosen in ActivityHIFerrySelect travels through TabHIFerry,
 * and leaving the screen for good clears it. Tapping a schedule row opens ActivityHIFerryDetail
 * with that row's GUID and event time.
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
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * Shows a departure point first. For each ferry location with the same title, it adds that
 * location's first schedule entry that passes the day check. Tapping the location row opens
 * ActivityHIFerrySelect. The selected GUID is read back from the tab on every resume.
 */
public class ActivityHIFerry extends AbstractActivityHIDrawerBasic
	{

	/**
	 * Shared with the select screen, which writes the chosen departure GUID that _updateLocation
	 * reads.
	 */
	TabHIFerry tab;

	/**
	 * Current departure point; whenever _updateItems completes, it sits at index 0 of items.
	 */
	LocationDB location;
	List<Location> locations;
	/**
	 * One list object reused across resumes; it is cleared and refilled rather than replaced.
	 */
	List<AbstractItem> items;

	Theme theme;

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

		try
			{
			this.tab = (TabHIFerry) AbstractTab.getCurrentTab();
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

		this.setContentView(R.layout.hi_wrapper_list);
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// Unlike the bus screens, no adapter is built here, because items stays empty until
		// onResume fills it.
		this._configureDrawerData();
		this._configureDrawerUI();

		this._configureData();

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
		// Items are refreshed before a new adapter is built from them, which also covers the first
		// display after onCreate.
		this._updateData();
		this._configureUI();
		super.onResume();
		}

	@Override
	protected void onDestroy()
		{
		LogHelper.debug(true,this,"onDestroy","called");
		// Headers set in _updateLocation are cleared on exit. Leaving the screen resets the
		// selection, so the next visit starts from the first sorted location; a rotation keeps it.
		LocationDB.clearSectionHeaders(HIHelper.getLocationsForTheme(this.theme));
		if( this.tab != null && this.isFinishing() )
			{
			this.tab.setSelectedFerryLocationGUID(null);
			}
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
		if( this.locations == null )
			{
			LogHelper.error(true,this,"isOK","locations == null");
			}
		else if( this.items == null )
			{
			LogHelper.error(true,this,"isOK","items == null");
			}
		else
			{
			result = true;
			}
		return result;
		}

	public void uiListView_onItemClick( ListView _listView, Object _item )
		{
		LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

		// The Location row here is the departure point at the top of the list.
		if( _item instanceof Location )
			{
			Intent intent = new Intent();
			intent.setClass(this,ActivityHIFerrySelect.class);
			this.startActivity(intent);
			}
		else if( _item instanceof HIScheduleItem )
			{
			HIScheduleItem scheduleItem = (HIScheduleItem) _item;
			Intent intent = new Intent();
			// An item without event_time passes an empty string rather than null.
			intent.putExtra("IKEY_LOCATION_GUID",scheduleItem.getGUID());
			intent.putExtra("IKEY_EVENT_TIME",scheduleItem.getString("event_time",""));
			intent.setClass(this,ActivityHIFerryDetail.class);
			this.startActivity(intent);
			}
		else
			{
			LogHelper.error(true,this,"uiListView_onItemClick","unexpected type for _item","class=",_item.getClass());
			}

		}

	protected void _configureData()
		{
		this.theme = HIHelper.getThemeByTitle("Ferry Schedule");

		if( this.theme == null )
			{
			LogHelper.error(true,this,"_configureData","UNEXPECTED MISSING THEME=","Ferry Schedule");
			return;
			}

		DAB.analyticsTrackGeneral("Ferry");
		DAB.analyticsTrackTheme(this.theme);

		// On this early return items stays null, which makes _updateData and _configureUI stop and
		// isOK fail.
		this.locations = new ArrayList<Location>();
		List<Location> locations = HIHelper.getLocationsForTheme(this.theme);
		if( locations == null )
			{
			LogHelper.error(true,this,"_configureData","no locations for theme?","theme=","Ferry Schedule");
			return;
			}
		this.locations.addAll(locations);
		// Sorting decides which location becomes the default departure point when nothing is
		// selected.
		LocationHelper.sortByDistanceTitle(this.locations);

		this.items = new ArrayList<AbstractItem>();

		}

	/**
	 * Returns quietly when onCreate bailed out, so onResume still reaches _configureUI.
	 */
	protected void _updateData()
		{
		if( this.locations == null || this.items == null || this.tab == null )
			{
			return;
			}

		this._updateLocation();
		this._updateItems();

		}

	protected void _updateLocation()
		{
		if( this.locations == null || this.items == null || this.tab == null )
			{
			return;
			}

		String selectedGUID = this.tab.getSelectedFerryLocationGUID();

		// With no stored selection, the nearest location in sort order is used; an empty list
		// leaves location unchanged, which is null on the first pass.
		if( selectedGUID == null )
			{
			if( this.locations.size() > 0 )
				{
				this.location = (LocationDB) this.locations.get(0);
				this.location.setSectionHeader("Please select your departure point");
				}
			}
		else
			{
			// An unknown GUID sets location to null; _updateItems then returns before clearing, so
			// the previous rows stay on screen.
			this.location = (LocationDB) HIHelper.getLocationByGUID(selectedGUID);
			if( this.location != null )
				{
				this.location.setSectionHeader("Your selected departure point is:");
				}
			}

		if( this.location == null )
			{
			LogHelper.error(true,this,"unexpected no lineLocation");
			return;
			}

		}

	protected void _updateItems()
		{
		if( this.locations == null || this.location == null || this.items == null || this.tab == null )
			{
			return;
			}

		this.items.clear();

        // Each location whose title matches the selected one, itself included, adds at most one item.
        for( Location l : this.locations )
        	{
           	// Locations titled differently from the departure point add nothing to the board.
           	if( !StringHelper.isSame(l.getTitle(),this.location.getTitle()) )
        		{
        		continue;
        		}

           	JSONObject structured = HIHelper.getStructured(l);

    		// Today's weekday is turned into text and matched as a substring of event_days. If it
    		// is 3, "135" keeps the entry and "246" skips it; an empty or missing event_days means
    		// every day.
    		String today = "" + DateHelper.isoWeekDay(null);


    		String arrival_title = ItemJSON.getString(structured,"arrival_title","");
    		String route = ItemJSON.getString(structured,"route","");

    		List<JSONObject> schedule = HIScheduleItem.getEventSchedule(l);
    		for( JSONObject eventd : schedule )
    			{
    			// A missing sort reads as 0 here, so only an explicit -1 skips an entry, unlike
    			// the bus detail screen.
    			int sort = ItemJSON.getInt(eventd,TabHIFerry.IKEY_SORT,0);
    			if( sort == -1 )
    				{
    				LogHelper.debug(false,this,"no sort");
    				continue;
    				}

    			String event_days = ItemJSON.getString(eventd,TabHIFerry.IKEY_EVENT_DAYS,null);
    			if( StringHelper.isNotEmpty(event_days) )
    				{
    				if( event_days.indexOf(today) == -1 )
    					{
    					LogHelper.debug(false,this,"event day not found");
    					continue;
    					}
    				}

       			// Location fields go in first and event fields second, so an event key overrides a
       			// location key of the same name.
       			JSONObject d = new JSONObject();
    			d.putAll(l.getD());
       			d.putAll(eventd);

    			HIScheduleItem item = new HIScheduleItem(d);

    			// With arrival_title "Harbour" and route "R2", the title becomes "to Harbour R2";
    			// an empty route gives "to Harbour".
    			if( StringHelper.isNotEmpty(route) )
    				item.setString("title","to " + arrival_title + " " + route);
    			else
    				item.setString("title","to " + arrival_title);

    			this.items.add(item);

    			// Which entry wins depends on the order getEventSchedule returns, since the first
    			// one that passes is kept.
    			break;
    			}

        	}

		// The header goes on whichever schedule item comes first after this call.
		HIScheduleItem.filterAndSortScheduleItems(this.items,null);

		for( AbstractItem i : this.items )
			{
			if( i instanceof HIScheduleItem )
				{
				HIScheduleItem item = (HIScheduleItem) i;
				item.sectionHeader = "The next ferry is timetabled to arrive at:";
				break;
				}
			}

  		// The departure point is inserted after sorting, so it stays above every schedule row.
  		this.items.add(0,this.location);

	   }

	protected void _configureUI()
		{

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

		// A fresh adapter is built on every resume, because _configureUI runs from onResume each
		// time.
		this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit,this,this.items,null);
		StandardGraphics standardGraphics = new StandardGraphics();
		standardGraphics.setIconHidden(true);
		standardGraphics.setSummaryHidden(true);
		standardGraphics.setDistanceHidden(false);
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
