package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;

import org.jsonx.JSONObject;

/**
 * A page tab: the detail screen (ActivityHIDetail) of the location titled by the record's
 * "locationTitle". A location the data lacks is logged and nothing opens.
 */
public class TabHIDetail extends AbstractTab
	{

	public TabHIDetail( JSONObject _d )
		{
		super(_d);
		}

	@Override
	public void startActivity( Activity _activity )
		{
		String locationTitle = this.getString("locationTitle",null);
		Location location = HIHelper.getLocationByTitle(locationTitle);
		if( location == null )
			{
			LogHelper.error(true,this,"startActivity","no location titled",locationTitle);
			return;
			}

		this.makeCurrentTab();
		HIHelper.goListing(_activity,location,true);
		}

	}
