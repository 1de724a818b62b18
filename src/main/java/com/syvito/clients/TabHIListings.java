package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityLocationsTab;
import com.syvito.android.ActivityThemesList;
import com.syvito.common.Theme;
import com.syvito.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * A listings tab: the theme titled by the record's "theme" (else by its "title"), as a list of
 * its subthemes (ActivityThemesList) when it has some, else as a list of its locations
 * (ActivityLocationsTab). A theme the data lacks is logged and nothing opens.
 */
public class TabHIListings extends AbstractTab
	{

	public TabHIListings( JSONObject _d )
		{
		super(_d);
		}

	@Override
	public void startActivity( Activity _activity )
		{
		String themeTitle = this.getString("theme",this.getTitle());
		Theme theme = HIHelper.getThemeByTitle(themeTitle);
		if( theme == null )
			{
			LogHelper.error(true,this,"startActivity","no theme titled",themeTitle);
			return;
			}

		// Subthemes are found as ActivityThemesList finds them, from an empty stack of themes.
		List<Theme> subthemes = theme.isRegion() ? theme.getThemesInThisRegion() : theme.getSubthemesUsingSuperthemes(new ArrayList<Theme>());
		boolean hasSubthemes = !subthemes.isEmpty();
		this.setThemeDetails(theme,null,hasSubthemes ? subthemes : null);

		Intent intent = new Intent(_activity,hasSubthemes ? ActivityThemesList.class : ActivityLocationsTab.class);
		intent.putExtra("AbstractTab.title",theme.getTitle());
		HIHelper.startTab(_activity,this,intent);
		}

	}
