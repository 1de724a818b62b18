package com.syvito.clients;

import android.content.Intent;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * The departures from one ferry departure point (IKEY_LOCATION_GUID) that run today, from the
 * departure picked on ActivityHIFerry (IKEY_EVENT_TIME, an HHMM time; absent, all of today's) on,
 * as ActivityHIBusDetail lists a bus line's departures. Each row names where the ferry goes and
 * shows its time.
 */
public class ActivityHIFerryDetail extends AbstractActivityHIList
	{

	Theme theme;

	@Override
	protected void _configureData()
		{
		Intent intent = this.getIntent();
		Location location = HIHelper.getLocationByGUID(intent.getStringExtra("IKEY_LOCATION_GUID"));
		this.theme = HIHelper.getTrackedTheme(this,"Ferry Schedule","Ferry Detail");
		if( location == null || this.theme == null )
			{
			LogHelper.error(true,this,"_configureData","UNEXPECTED","location=",location,"IKEY_LOCATION_GUID=",intent.getStringExtra("IKEY_LOCATION_GUID"));
			return;
			}

		JSONObject structured = HIHelper.getStructured(location);
		String destination = ("to " + ItemJSON.getString(structured,"arrival_title","") + " " + ItemJSON.getString(structured,"route","")).trim();
		int fromTime = NumberHelper.parseInt(intent.getStringExtra("IKEY_EVENT_TIME"));
		// An entry without event_days runs every day; one with them runs on the weekdays they hold.
		String today = String.valueOf(DateHelper.isoWeekDay(null));

		List<AbstractItem> departures = new ArrayList<AbstractItem>();
		for( JSONObject eventd : HIScheduleItem.getEventSchedule(location) )
			{
			String days = ItemJSON.getString(eventd,TabHIFerry.IKEY_EVENT_DAYS,"");
			if( ItemJSON.getInt(eventd,"event_time",0) >= fromTime && (days.isEmpty() || days.contains(today)) )
				{
				// A copy, so that the title does not land on the location's record.
				HIScheduleItem departure = new HIScheduleItem(new JSONObject());
				departure.getD().putAll(eventd);
				departure.setString("title",destination);
				departures.add(departure);
				}
			}

		HIScheduleItem.filterAndSortScheduleItems(departures,null);
		HIHelper.setFirstSectionHeader(departures,"Departures from " + location.getTitle() + ":");
		this.items = departures;
		}

	@Override
	void _showItems()
		{
		this.uiListView.setAdapter(HIHelper.makeTransitAdapter(this,this.items,this.theme,true));
		HIHelper.setNavTitle(this,this.uiNavTitle,this.theme);
		}

	}
