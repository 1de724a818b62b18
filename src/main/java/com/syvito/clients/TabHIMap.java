package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsMapVF;
import com.syvito.common.Location;
import com.syvito.common.LocationManager;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * The map tab: every location on the map screen (ActivityLocationsMapVF).
 */
public class TabHIMap extends AbstractTab
	{

	public TabHIMap( JSONObject _d )
		{
		super(_d);
		}

	/**
	 * All the locations, whatever their theme.
	 */
	@Override
	public List<Location> getLocations()
		{
		return LocationManager.instance().getLocations();
		}

	@Override
	public void startActivity( Activity _activity )
		{
		HIHelper.startTab(_activity,this,new Intent(_activity,ActivityLocationsMapVF.class));
		}

	}
