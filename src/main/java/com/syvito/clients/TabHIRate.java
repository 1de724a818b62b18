/*
 * Opens the store page of the running app when the user picks the rating tab.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvito.android.AbstractTab;

import org.jsonx.JSONObject;

/**
 * The rating tab: the app's page in the store.
 */
public class TabHIRate extends AbstractTab
	{

	public TabHIRate( JSONObject _d )
		{
		super(_d);
		}

	@Override
	public void startActivity( Activity _activity )
		{
		_activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + _activity.getPackageName())));
		}

	}
