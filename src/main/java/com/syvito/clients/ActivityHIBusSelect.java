/*
 * Lets the user pick a stop for the "Bus Schedule" theme and hands the choice back through the
 * current TabHIBus. _configureData loads the theme's locations into a list of its own and orders
 * them with LocationHelper.sortByDistanceTitle. It then clears their section headers and puts a
 * single header on the first LocationDB. _configureUI binds that list to the adapter. A tap on a
 * Location stores its GUID with setSelectedBusLocationGUID and finishes, so the stored GUID is the
 * only result the screen gives back.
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
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;

public class ActivityHIBusSelect extends AbstractActivityHIDrawerBasic
	{

	TabHIBus tab;
	Theme theme;

	/**
	 * Stays null until _configureData gets past the theme check; isOK and _configureUI both refuse
	 * to go on without it.
	 */
	ArrayList<Location> locations;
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
			// As in the other schedule screens, a tab of the wrong type is only logged, leaving
			// tab null.
			this.tab = (TabHIBus) AbstractTab.getCurrentTab();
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

		// Data first: _configureUI returns early while locations is null.
		this._configureData();
		this._configureUI();

		this._configureDrawerData();
		this._configureDrawerUI();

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
			LogHelper.error(true, this, "isOK", "tab == null");
			}
		else if( this.theme == null )
			{
			LogHelper.error(true, this, "isOK", "theme == null");
			}
		else if( this.locations == null )
			{
			LogHelper.error(true, this, "isOK", "locations == null");
			}
		else
			{
			result = true;
			}
		return result;
		}

	/**
	 * A Location tap writes its GUID to the shared tab before finishing; any other item type is
	 * only logged and the screen stays open.
	 */
	public void uiListView_onItemClick( ListView _listView, Object _item )
		{
		LogHelper.debug(true,this,"uiListView_onItemClick","CLICKED","_listView=",_listView,"_item=",_item);

		if( _item instanceof Location )
			{
			Location location = (Location) _item;
			this.tab.setSelectedBusLocationGUID(location.getGUID());

			this.finish();
			return;
			}

		LogHelper.error(true,this,"uiListView_onItemClick","unexpected type for _item","class=",_item.getClass());

		}


	protected void _configureData()
		{
		this.theme = HIHelper.getThemeByTitle("Bus Schedule");

		if( this.theme == null )
			{
			LogHelper.error(true,this,"getTheme","UNEXPECTED MISSING THEME=","Bus Schedule");
			return;
			}

		DAB.analyticsTrackGeneral("Bus Select");
		DAB.analyticsTrackTheme(this.theme);

		// The theme's locations are copied into a new list, so sorting here does not reorder the
		// list HIHelper returned.
		this.locations = new ArrayList<Location>();
		this.locations.addAll(HIHelper.getLocationsForTheme(this.theme));
		LocationHelper.sortByDistanceTitle(this.locations );
		// Headers live on the location objects themselves, so any already set are cleared first;
		// this leaves at most one header in the list.
		LocationDB.clearSectionHeaders(this.locations);

		// After sorting, the first LocationDB gets the header and the loop stops; items that are
		// not LocationDB are passed over.
		for( Location l : this.locations )
			{
			if( l instanceof LocationDB )
				{
				LocationDB ldb = (LocationDB) l;
				ldb.setSectionHeader("Select your stop:");
				break;
				}
			}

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

		if( this.locations == null )
			{
			LogHelper.error(true,this,"_configureUI","unexpected locations=null");
			return;
			}

		this.listViewAdapter = new ITTAdapter(R.layout.hi_item_transit,this,this.locations,null);
		StandardGraphics standardGraphics = new StandardGraphics();
		standardGraphics.setIconHidden(true);
		standardGraphics.setSummaryHidden(true);
		// Distance is hidden here, while the bus detail screen shows it.
		standardGraphics.setDistanceHidden(true);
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
