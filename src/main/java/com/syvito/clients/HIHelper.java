package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.ActivityExternalWeb;
import com.syvito.android.ActivityLocationMap;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.ITTAdapter;
import com.syvito.android.LocationsOverlay;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.LocationHelper;
import com.syvito.common.LocationManager;
import com.syvito.common.Theme;
import com.syvito.common.ThemeManagerDB;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

/**
 * What the HI screens share: finding locations and themes, opening menu entries, listings, maps
 * and web pages, the list adapters, and the nav bar.
 */
public class HIHelper
	{

	/**
	 * The loaded location with that guid, or null.
	 */
	public static Location getLocationByGUID( String _guid )
		{
		for( Location l : LocationManager.instance().getLocations() )
			{
			if( StringHelper.isSame(l.getGUID(),_guid) )
				{
				return l;
				}
			}
		return null;
		}

	/**
	 * The first loaded location with that title, or null.
	 */
	static Location getLocationByTitle( String _title )
		{
		for( Location l : LocationManager.instance().getLocations() )
			{
			if( StringHelper.isSame(l.getTitle(),_title) )
				{
				return l;
				}
			}
		return null;
		}

	/**
	 * The theme with that title, or null.
	 */
	public static Theme getThemeByTitle( String _title )
		{
		return ThemeManagerDB.instance().getThemeByTitle(_title);
		}

	/**
	 * The theme with that title, sent to analytics with the screen's name; null, and logged, when
	 * there is none.
	 */
	static Theme getTrackedTheme( Object _who, String _title, String _screen )
		{
		Theme found = getThemeByTitle(_title);
		if( found == null )
			{
			LogHelper.error(true,_who,"getTrackedTheme","UNEXPECTED MISSING THEME=",_title);
			return null;
			}
		DAB.analyticsTrackGeneral(_screen);
		DAB.analyticsTrackTheme(found);
		return found;
		}

	/**
	 * The theme's own list of locations (callers copy it before they reorder it); an empty list
	 * for no theme.
	 */
	public static List<Location> getLocationsForTheme( Theme _theme )
		{
		return _theme == null ? new ArrayList<Location>() : _theme.getLocations();
		}

	/**
	 * A copy of the theme's locations, nearest (then by title) first.
	 */
	static List<Location> getSortedLocationsForTheme( Theme _theme )
		{
		List<Location> sorted = new ArrayList<Location>(getLocationsForTheme(_theme));
		LocationHelper.sortByDistanceTitle(sorted);
		return sorted;
		}

	/**
	 * Gives the first schedule item or location of the list the section header.
	 */
	static void setFirstSectionHeader( List<? extends AbstractItem> _items, String _header )
		{
		for( AbstractItem item : _items )
			{
			if( item instanceof HIScheduleItem )
				{
				((HIScheduleItem) item).setSectionHeader(_header);
				return;
				}
			if( item instanceof LocationDB )
				{
				((LocationDB) item).setSectionHeader(_header);
				return;
				}
			}
		}

	/**
	 * The "structured" part of the location's record ("arrival_title", "route", ...), or null.
	 */
	public static JSONObject getStructured( Location _location )
		{
		return ItemJSON.getJSONObject(_location.getD(),"structured");
		}

	/**
	 * Opens a main menu entry: "HIMainTab" goes back to the main menu; any other id HI&lt;X&gt;Tab
	 * is the tab class TabHI&lt;X&gt;, made from the entry's record and started.
	 */
	static void openMenuItem( Activity _activity, AbstractItem _item )
		{
		String id = _item.getString("id",null);
		if( StringHelper.isSame(id,"HIMainTab") )
			{
			goHome(_activity);
			return;
			}

		String className = "com.syvito.clients.Tab" + id.substring(0,id.length() - "Tab".length());
		AbstractTab tab;
		try
			{
			tab = (AbstractTab) Class.forName(className).getConstructor(JSONObject.class).newInstance(((ItemJSON) _item).getD());
			}
		catch (ReflectiveOperationException x)
			{
			LogHelper.error(true,HIHelper.class,"openMenuItem","no tab for id=",id,x);
			return;
			}
		tab.startActivity(_activity);
		}

	/**
	 * Back to the launcher's main menu, on its own: the screens above it are closed.
	 */
	static void goHome( Activity _activity )
		{
		new TabHIMainOptions(new JSONObject()).makeCurrentTab();
		Intent intent = new Intent(_activity,ActivityHIMain.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		_activity.startActivity(intent);
		}

	/**
	 * Makes the tab current, then starts the screen the intent names.
	 */
	static void startTab( Activity _activity, AbstractTab _tab, Intent _intent )
		{
		_tab.makeCurrentTab();
		_activity.startActivity(_intent);
		}

	/**
	 * Opens the detail screen of the item's location (its guid). Every start animates, so
	 * _animated changes nothing here. A missing item is logged.
	 */
	public static void goListing( Activity _activity, AbstractItem _item, boolean _animated )
		{
		if( _item == null )
			{
			LogHelper.error(true,HIHelper.class,"goListing","no location to show");
			return;
			}
		Intent intent = new Intent(_activity,ActivityHIDetail.class);
		intent.putExtra("IKEY_LOCATION_GUID",_item.getGUID());
		_activity.startActivity(intent);
		}

	/**
	 * Shows the location on the map screen, as the current tab's location. Every start animates,
	 * so _animated changes nothing here. A missing location is logged.
	 */
	public static void goMap( Activity _activity, Location _location, boolean _animated )
		{
		if( _location == null )
			{
			LogHelper.error(true,HIHelper.class,"goMap","no location to show");
			return;
			}
		AbstractTab.getCurrentTab().setLocation(_location);
		_activity.startActivity(new Intent(_activity,ActivityLocationMap.class));
		}

	/**
	 * The page in the app's own web screen, which shows no title of its own.
	 */
	public static void goInternalWeb( Activity _activity, String _url, String _title )
		{
		ActivityExternalWeb.startActivityExternalWeb(_activity,_url);
		}

	/**
	 * The page in the device's browser.
	 */
	public static void goExternalWeb( Activity _activity, String _url )
		{
		_activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(_url)));
		}

	public static void setupBackgroundView( Activity _activity, View _view )
		{
		App.instanceApp.setupBackgroundView(_view);
		}

	public static void setNavTitle( Activity _activity, TextView _view, AbstractItem _item )
		{
		_view.setText(_item.getTitle());
		}

	/**
	 * No layout has a nav icon view, so _view may be null; then nothing is shown.
	 */
	public static void setNavIcon( Activity _activity, ImageView _view, AbstractItem _item )
		{
		if( _view != null )
			{
			_view.setImageBitmap(iconForItem(_item));
			}
		}

	public static Bitmap iconForItem( AbstractItem _item )
		{
		return (Bitmap) _item.getIconBitmap();
		}

	/**
	 * A tablet held sideways: there is room for the map beside the page.
	 */
	public static boolean isWideLandscape( Activity _activity )
		{
		Configuration configuration = _activity.getResources().getConfiguration();
		return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && configuration.smallestScreenWidthDp >= 600;
		}

	/**
	 * Widens the box over every location that can be put on a map, so that it shows the whole
	 * destination.
	 */
	public static void addDefaultToMapBox( LLBox _box )
		{
		for( Location l : LocationManager.instance().getLocations() )
			{
			if( LocationsOverlay.isUsable(l) )
				{
				_box.addLL(l.getLL());
				}
			}
		}

	/**
	 * Rows of menu entries: icon and title, under their section headers.
	 */
	static ITTAdapter makeMenuAdapter( Activity _activity, List<? extends AbstractItem> _items )
		{
		StandardGraphics graphics = new StandardGraphics();
		graphics.setSummaryHidden(true);
		graphics.setDistanceHidden(true);
		ITTAdapter adapter = new ITTAdapter(_activity,_items,null);
		adapter.setStandardGraphics(graphics);
		return adapter;
		}

	/**
	 * Rows of a timetable screen, in plain text without icons. The stop rows show no distance and
	 * lead on with an arrow; the departure rows show the distance and no arrow.
	 */
	static ITTAdapter makeTransitAdapter( Activity _activity, List<? extends AbstractItem> _items, Theme _theme, boolean _departures )
		{
		HIHolder holder = new HIHolder();
		holder.setDefaultIcon(iconForItem(_theme));
		StandardGraphics graphics = new StandardGraphics();
		graphics.setStyled(false);
		graphics.setIconHidden(true);
		graphics.setSummaryHidden(true);
		graphics.setDistanceHidden(!_departures);
		graphics.setArrowHidden(_departures);
		ITTAdapter adapter = new ITTAdapter(R.layout.hi_item_transit,_activity,_items,null);
		adapter.setStandardGraphics(graphics);
		adapter.setStandardHolder(holder);
		adapter.setNoResultsMessage("No listings");
		return adapter;
		}

	}
