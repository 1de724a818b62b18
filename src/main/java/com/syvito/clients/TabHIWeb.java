package com.syvito.clients;

import android.app.Activity;

import com.syvito.android.AbstractTab;

import org.jsonx.JSONObject;

/**
 * A web tab: the page at the record's "url" in the app's web screen.
 */
public class TabHIWeb extends AbstractTab
	{

	public TabHIWeb( JSONObject _d )
		{
		super(_d);
		}

	@Override
	public void startActivity( Activity _activity )
		{
		HIHelper.goInternalWeb(_activity,this.getString("url",null),this.getTitle());
		}

	}
