package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;

import org.jsonx.JSONObject;

/**
 * The ferry timetable tab (ActivityHIFerry). It keeps the departure point the user picked on
 * ActivityHIFerrySelect; null means none (the nearest is shown).
 */
public class TabHIFerry extends AbstractTab
	{

	/** Key of a schedule entry's sort value. */
	static final String IKEY_SORT = "sort";

	/**
	 * Key of the weekdays a schedule entry runs on, numbered as DateHelper.isoWeekDay numbers them
	 * (1 Sunday to 7 Saturday), e.g. "23456" for Monday to Friday.
	 */
	static final String IKEY_EVENT_DAYS = "event_days";

	private String selectedLocationGUID;

	public TabHIFerry( JSONObject _d )
		{
		super(_d);
		}

	String getSelectedFerryLocationGUID()
		{
		return this.selectedLocationGUID;
		}

	void setSelectedFerryLocationGUID( String _guid )
		{
		this.selectedLocationGUID = _guid;
		}

	@Override
	public void startActivity( Activity _activity )
		{
		HIHelper.startTab(_activity,this,new Intent(_activity,ActivityHIFerry.class));
		}

	}
