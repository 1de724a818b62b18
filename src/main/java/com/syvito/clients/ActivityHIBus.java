package com.syvito.clients;

import android.content.Intent;
import android.widget.ListView;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jsonx.JSONObject;

/**
 * The shuttle bus screen: ActivityHIFerry's screen over the "Bus Schedule" theme, with TabHIBus
 * (a TabHIFerry) as its tab. The selected stop comes first (its row opens ActivityHIBusSelect),
 * then the next departure of each line from it (a row opens ActivityHIBusDetail for that line
 * from that departure on).
 */
public class ActivityHIBus extends ActivityHIFerry
	{

	@Override
	protected void _configureData()
		{
		this.theme = HIHelper.getTrackedTheme(this,"Bus Schedule","Bus");
		if( this.theme != null )
			{
			this.locations = HIHelper.getSortedLocationsForTheme(this.theme);
			this.items = new ArrayList<AbstractItem>();
			}
		}

	/**
	 * The lines keep the order in which the stop's schedule first names them; the rows are then
	 * sorted by time.
	 */
	@Override
	protected void _updateItems()
		{
		if( this.location == null )
			{
			return;
			}

		Map<String,JSONObject> nextByLine = new LinkedHashMap<String,JSONObject>();
		for( JSONObject eventd : HIScheduleItem.getEventSchedule(this.location) )
			{
			String line = ItemJSON.getString(eventd,"title",null);
			JSONObject next = nextByLine.get(line);
			if( line != null && (next == null || ItemJSON.getLong(eventd,TabHIFerry.IKEY_SORT,0L) < ItemJSON.getLong(next,TabHIFerry.IKEY_SORT,0L)) )
				{
				nextByLine.put(line,eventd);
				}
			}

		this.items.clear();
		for( JSONObject eventd : nextByLine.values() )
			{
			// The stop's fields first, then the departure's, so the row is titled by the line.
			HIScheduleItem departure = new HIScheduleItem(new JSONObject());
			departure.getD().putAll(this.location.getD());
			departure.getD().putAll(eventd);
			this.items.add(departure);
			}

		HIScheduleItem.filterAndSortScheduleItems(this.items,null);
		HIHelper.setFirstSectionHeader(this.items,"The next bus on each line leaves at:");
		this.items.add(0,this.location);
		}

	/**
	 * The list holds the stop and departures only.
	 */
	@Override
	public void uiListView_onItemClick( ListView _listView, Object _item )
		{
		Intent intent = new Intent();
		if( _item instanceof HIScheduleItem )
			{
			HIScheduleItem departure = (HIScheduleItem) _item;
			intent.setClass(this,ActivityHIBusDetail.class);
			intent.putExtra("IKEY_LOCATION_GUID",departure.getGUID());
			intent.putExtra("IKEY_LINE",departure.getTitle());
			intent.putExtra("IKEY_SORT",ItemJSON.getLong(departure.getD(),TabHIFerry.IKEY_SORT,-1L));
			intent.putExtra("IKEY_EVENT_TIME",departure.getString("event_times",""));
			}
		else
			{
			intent.setClass(this,ActivityHIBusSelect.class);
			}
		this.startActivity(intent);
		}

	}
