package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.common.ThemeSearch;

import org.jsonx.JSONObject;

/**
 * The search tab: ActivityLocationsTab in search mode, over a ThemeSearch whose locations are
 * those matching what the user types.
 */
public class TabHISearch extends AbstractTab
	{

	public TabHISearch( JSONObject _d )
		{
		super(_d);
		}

	@Override
	public void startActivity( Activity _activity )
		{
		this.setThemeDetails(new ThemeSearch(),null,null);

		Intent intent = new Intent(_activity,ActivityLocationsTab.class);
		intent.putExtra("AbstractTab.is_search",true);
		intent.putExtra("AbstractTab.title",this.getTitle());
		HIHelper.startTab(_activity,this,intent);
		}

	}
