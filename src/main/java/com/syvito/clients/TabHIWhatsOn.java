/*
 * Opens the What's On screen (ActivityHIWhatsOn) by handing HIHelper.startTab this tab together
 * with an explicit intent for that activity.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;

import org.jsonx.JSONObject;

/**
 * The "What's On" tab (ActivityHIWhatsOn).
 */
public class TabHIWhatsOn extends AbstractTab
	{

	public TabHIWhatsOn( JSONObject _d )
		{
		super(_d);
		}

	@Override
	public void startActivity( Activity _activity )
		{
		HIHelper.startTab(_activity,this,new Intent(_activity,ActivityHIWhatsOn.class));
		}

	}
