/*
 * Wraps schedule entries from a location's JSON and orders them for display. getEventSchedule
 * drops entries that are already past and stamps each kept one with a numeric sort key.
 * filterAndSortScheduleItems then narrows a mixed list to one line's entries and sorts it, placing
 * schedule items after all other items.
 */
package com.syvito.clients;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.helper.DateHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jsonx.JSONArray;
import org.jsonx.JSONObject;

public class HIScheduleItem extends ItemJSON {

	protected String sectionHeader = null;

	public HIScheduleItem(JSONObject _d) {
		super(_d);
	}

	/**
	 * Two virtual keys: _annotation reads event_times, and _sectionHeader returns the field set by
	 * setSectionHeader, ignoring the fallback, so it can be null.
	 */
	@Override
	public String getString(String _key, String _otherwise) {
		return (StringHelper.isSame(_key, "_annotation") ? getString("event_times", null) : (StringHelper
				.isSame(_key, "_sectionHeader") ? sectionHeader : ItemJSON
				.getString(getD(), _key, _otherwise)));
	}

	public void setSectionHeader(final String _sectionHeader) {
		sectionHeader = _sectionHeader;
	}

	static public List<JSONObject> getEventSchedule(Location _location) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray eventds = ItemJSON.getJSONArray(_location.getD(), "event_schedule");
		if (eventds != null) {

			Date nowDate = new Date();
			long nowYMD = DateHelper.intizeYMD(nowDate);
			long nowHM = DateHelper.intizeHM(nowDate);
			// The date is shifted four decimal places and the HM value added, so one number orders
			// first by day, then by time.
			long nowYMDHM = nowYMD * 100 * 100 + nowHM;

			for (JSONObject eventd : ItemJSON.iterateJSONObject(eventds)) {
				long itemYMD;
				String itemDate = ItemJSON.getString(eventd, "event_start", null);
				if (itemDate == null) {
					itemYMD = nowYMD;
				}
				else {
					itemYMD = DateHelper.intizeYMD(DateHelper.parseIsoDate(itemDate));
				}

				long sortKey;
				int itemHM = ItemJSON.getInt(eventd, "event_time", 0);
				// An entry with no time is kept for its whole day because only its date is
				// compared. Its key has 0 in the time places, so it sorts before timed entries on
				// that day. A timed entry at 930 today is dropped once the current time passes
				// 930.
				if (itemHM == 0) {
					if (itemYMD < nowYMD) {
						continue;
					}
					sortKey = itemYMD * 100 * 100;
				}
				else {
					long itemYMDHM = itemYMD * 100 * 100 + itemHM;
					if (itemYMDHM < nowYMDHM) {
						continue;
					}
					sortKey = itemYMDHM;
				}
				// The key is written into the same JSON object that is added to the result.
				ItemJSON.setLong(eventd, "sort", sortKey);

				items.add(eventd);
			}
		}
		return items;
	}

	static public void filterAndSortScheduleItems(List<AbstractItem> _items,
			final String _line) {
		if (_items != null) {
			// Removals are collected first so the list is not changed while it is iterated. A null
			// or empty line removes nothing.
			List<AbstractItem> removes = new ArrayList<AbstractItem>();
			for (AbstractItem item : _items) {
				if (item instanceof HIScheduleItem && StringHelper.isNotEmpty(_line)
						&& !StringHelper.isSame(_line, item.getTitle())) {
					removes.add(item);
				}
			}
			_items.removeAll(removes);
			Collections.sort(_items, new ScheduleItemComparator());
		}
	}

	static int comparatorTime() {
		Date d = new Date();
		return (d.getHours() * 100 + d.getMinutes());
	}

	static public class ScheduleItemComparator implements Comparator {
		/**
		 * Schedule items compare by event_time, with a missing time counting as 0. Equal times,
		 * and pairs of other items, fall back to a case-insensitive title comparison.
		 */
		public int compare(Object _l, Object _r) {
			if (_l instanceof HIScheduleItem) {
				if (!(_r instanceof HIScheduleItem)) {
					return 1;
				}
				else {
					HIScheduleItem l = ((HIScheduleItem) _l);
					HIScheduleItem r = ((HIScheduleItem) _r);
					int result = l.getInt("event_time", 0) - r.getInt("event_time", 0);
					if (result != 0) {
						return result;
					}
				}
			}
			else if (_r instanceof HIScheduleItem) {
				return -1;
			}

			AbstractItem l = (AbstractItem) _l;
			AbstractItem r = (AbstractItem) _r;

			return StringHelper.compareToIgnoreCase(l.getTitle(), r.getTitle());
		}
	}

}
