package com.syvito.clients;

import com.syvito.android.AbstractTab;
import com.syvito.common.AbstractItem;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * A menu tab: ActivityHIMain lists its entries (getItems), each of which opens the tab its "id"
 * names. Its icon is the "imagePath" of its record.
 */
public abstract class TabHIMain extends AbstractTab
	{

	/**
	 * _iconID is the stock icon the subclass names; the menu shows the record's image instead.
	 */
	protected TabHIMain( JSONObject _d, int _iconID )
		{
		super(_d);
		}

	/**
	 * The menu's entries: ItemJSONs with "id", "title", "imagePath", the "_sectionHeader" on the
	 * first entry of each section, and what their tab reads ("url", "theme", "locationTitle").
	 */
	abstract List<AbstractItem> getItems();

	}
