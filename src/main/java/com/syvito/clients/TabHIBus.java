package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import org.jsonx.JSONObject;

/**
 * The shuttle bus timetable tab (ActivityHIBus). The bus screen is ActivityHIFerry's screen, so
 * this is a TabHIFerry: the stop picked on ActivityHIBusSelect is its selection.
 */
public class TabHIBus extends TabHIFerry
	{

	public TabHIBus( JSONObject _d )
		{
		super(_d);
		}

	void setSelectedBusLocationGUID( String _guid )
		{
		this.setSelectedFerryLocationGUID(_guid);
		}

	@Override
	public void startActivity( Activity _activity )
		{
		HIHelper.startTab(_activity,this,new Intent(_activity,ActivityHIBus.class));
		}

	}
