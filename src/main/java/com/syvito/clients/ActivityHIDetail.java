/*
 * Shows the detail page for one location, chosen by a GUID from the launching intent. The page is
 * generated HTML in a web view; on wide landscape screens a map centred on the location sits
 * beside it. onCreate checks the current tab and the GUID, picks the layout, binds views, loads
 * the location and wires the web view. onResume rebuilds the page and, in map mode, redraws the
 * map. makeContent gathers the location's upcoming events and opening hours, then emits CSS, a
 * small audio-control script and body markup. It fills "{{ key }}" placeholders from one shared
 * JSON context through translate, expandVariable and isTrue; rows are placed in that context under
 * temporary keys that are removed after each row.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.LocationsOverlay;
import com.syvito.android.R;
import com.syvito.common.AbstractDAB;
import com.syvito.common.ItemJSON;
import com.syvito.common.LL;
import com.syvito.common.LLBox;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ActivityHIDetail extends AbstractActivityHIDrawerMap 
{
	/**
	 * GUID of the location being shown, read from the intent extra IKEY_LOCATION_GUID. When it is
	 * null, onCreate returns before any layout is set and isOK reports false.
	 */
	public String		guid;
	
	/**
	 * Tab that is current when the activity is created. A null value or a ClassCastException makes
	 * onCreate stop early.
	 */
	AbstractTab			tab;
	
	/**
	 * Stays null unless the bound layout supplies it; _updateMap and onPostLocationUpdated test
	 * for null before touching it.
	 */
	public MapView 		uiMapView;
	/**
	 * Receives the HTML that makeContent builds; _configureUI logs and skips its setup when it is
	 * null.
	 */
	public WebView 		uiWebView;
	public View			uiView;
	public View			uiNavView;
	public ImageButton	uiOpenCloseButton;
	public TextView		uiNavTitle;
	public ImageView	uiNavIcon;
	
	/**
	 * Looked up from guid in _configureData. When the lookup yields null, makeContent returns an
	 * empty page, _updateMap returns early and isOK reports false.
	 */
	Location			location;

	/**
	 * Set true only when the wide-landscape layout is chosen. It makes onResume refresh the map,
	 * and it hides the "View location on map" action in the page because the map is already on
	 * screen.
	 */
	private boolean		isMapMode = false;
	
	/**
	 * Steps run in a fixed order: intent setup before the tab is read, layout chosen before views
	 * are bound, views bound before _configureData and _configureUI use them, and saved state
	 * restored only after the views exist. Each early return leaves the activity with no content
	 * view.
	 */
	@Override
	public void onCreate(Bundle _bundle)
	{
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		super.onCreate(_bundle);

		Intent intent = this.getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);

		try
		{
			// getCurrentTab can throw ClassCastException, caught below; both a null tab and the
			// exception end setup here.
			tab = AbstractTab.getCurrentTab();
			if ( tab == null )
			{
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
				return;
			}
		}
		catch (ClassCastException x)
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
			return;
		}
		
		guid = intent.getStringExtra("IKEY_LOCATION_GUID");
		if ( guid == null )
		{
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "guid=", guid);
			return;
		}		

		// Wide landscape selects the layout that holds both the map and the web view and turns on
		// map mode; every other screen gets the web-view-only layout.
		if ( HIHelper.isWideLandscape(this) )
		{
			/*
			 *	The wide screen landscape version shows the map as well as the web view...
			 */
			this.setContentView(R.layout.hi_wrapper_detail_map);
			isMapMode = true;
		}
		else
		{
			this.setContentView(R.layout.hi_wrapper_detail);
		}
		
		// Binding has to come before _configureUI, which reads uiWebView, uiView, uiNavTitle and
		// uiNavIcon.
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);

		// _configureData must run first because _configureUI tests location and reads its title.
		_configureData();
		_configureUI();

		UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
		
		// Paired with PostHelper.onDestroy in onDestroy.
		PostHelper.onCreate(this);
	}

	@Override
	protected void onPause() 
	{
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	/**
	 * The page is regenerated on every resume, so events and hours are filtered again against the
	 * current time each time the activity returns to the front. The map is configured and redrawn
	 * only in map mode.
	 */
	@Override
	protected void onResume() 
	{
		LogHelper.debug(true, this, "onResume", "called");
		_updateUI();
		_configureDrawerData();
		_configureDrawerUI();
		if ( isMapMode )
		{
			_configureMap();
			_updateMap();
		}
		super.onResume();
	}

	/**
	 * PostHelper.onDestroy runs after the superclass, balancing the PostHelper.onCreate call at
	 * the end of onCreate.
	 */
	@Override
	protected void onDestroy() 
	{
		LogHelper.debug(true, this, "onDestroy", "called");
		System.gc();
		super.onDestroy();
		PostHelper.onDestroy(this);
	}

	/**
	 * Counterpart of the restore call in onCreate; both go through UIBundleHelper with this
	 * activity.
	 */
	@Override
    protected void onSaveInstanceState(Bundle _bundle) 
    {
    	super.onSaveInstanceState(_bundle);
    	UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }


	/**
	 * True only when both guid and location are set. guid is tested first, so a missing GUID is
	 * the one logged when both are absent.
	 */
	@Override
	protected boolean isOK()
	{
		if ( guid == null )
		{
			LogHelper.error(true, this, "isOK", "guid == null");
			return false;
		}
		else if ( location == null )
		{
			LogHelper.error(true, this, "isOK", "location == null");
			return false;
		}
		else
		{
			return true;
		}
	}

	
	/**
	 * The lookup result is not checked here. It goes straight to analytics tracking, and later
	 * methods each test location for null themselves.
	 */
	protected void _configureData()
	{
		location = HIHelper.getLocationByGUID(guid);
		LogHelper.debug(true, this, "_configureData","lineLocation=",location,"guid=",guid);
		DAB.analyticsTrackLocation(location);
	}
	
	/**
	 * The background view is set up in every case. The web view client, nav title and nav icon are
	 * set only when both the web view and the location exist; the location's title is handed to
	 * HIWebViewClient.
	 */
	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this,uiView);

		if ( uiWebView == null )
		{
			LogHelper.error(true, this, "_configureUI", "unexpected uiWebView=null");
		}
		else if ( location == null )
		{
			LogHelper.error(true, this, "_configureUI", "unexpected lineLocation=null");
		}
		else
		{
			uiWebView.setWebViewClient(new HIWebViewClient(this,location.getTitle()));
			// A colour of 0 is fully transparent ARGB, so the background view shows through; the
			// page's own body background is transparent as well.
			uiWebView.setBackgroundColor(0);
	       
			HIHelper.setNavTitle(this, uiNavTitle, location);
			HIHelper.setNavIcon(this, uiNavIcon, location);
		}
	}

	/**
	 * The HTML is built on the calling thread, and only the load is posted to the UI thread. body
	 * is final so the Runnable can capture it. makeContent returns an empty string rather than
	 * null when there is no location, so an empty page is loaded in that case.
	 */
	protected void _updateUI()
	{
		final String body = makeContent();
		if ( body == null )
		{
			LogHelper.error(true, this, "_configureUI", "unexpected body=null");
		}
		else
		{
			System.err.println("--- BODY ---");
			System.err.println(body);
			System.err.println("--- END ---");

			/*
			 * Webkit doesn't resolve relative URIs if you pass in the raw content,
			 * so a file URL is given as the base.
			 */
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					String url = "file://"+AbstractDAB.ORIGINAL_PATH+"/l/media/";
					uiWebView.loadDataWithBaseURL(url,body,"text/html","utf-8",null);
				}
			});
		}
	}

	protected void _configureMap()
	{
		if ( uiMapView == null 
			|| location == null
			|| ! isMapMode
			)
		{
			return;
		}
	}

	
	/**
	 * Rebuilds the map overlay and recentres the map each time it is called. It returns early
	 * without a map view, without a location, or outside map mode.
	 */
	protected void _updateMap()
	{
		if ( uiMapView == null 
			|| location == null
			|| ! isMapMode
			)
		{
			return;
		}

		// The box collects the coordinates to centre on: the single location point when it is
		// usable, otherwise the default region from HIHelper.
		LLBox box = new LLBox();
		ArrayList<Location> ls = new ArrayList<Location>();

		// When the location is not usable, the marker list stays empty. The overlay then draws no
		// marker, but the map still centres on the default box.
		if ( LocationsOverlay.isUsable(location) )
		{
			ls.add(location);
			box.addLL(location.getLL());
		}
		else
		{
			HIHelper.addDefaultToMapBox(box);
		}
	
		// Clearing first keeps repeated resumes from stacking one marker overlay on top of
		// another.
		uiMapView.getOverlays().clear();
		uiMapView.getOverlays().add(new LocationsOverlay.HIMarker(ls, null));
		
		// Centring and the fixed zoom of 16 happen only when the box holds valid bounds; otherwise
		// the map keeps its current view.
		if ( box.isValid() )
		{
			LL center = box.getCenter();
			MapController mapController = uiMapView.getController();
			// GeoPoint takes integer microdegrees, which is why the E6 forms of the centre are
			// passed.
			mapController.setCenter(new GeoPoint( center.getLatitudeE6(), center.getLongitudeE6() ));		
			mapController.setZoom(16);
		}
	}
		
	/**
	 * Returns an empty string when there is no location. Otherwise it builds the template context,
	 * computes up to six What's On rows and the opening-hours rows, and then appends the whole
	 * HTML document in a fixed order.
	 */
	private String makeContent()
	{
		if ( location == null )
		{
			return "";
		}

		// Template context: the location's data sits under "item", so placeholders and isTrue use
		// dotted paths such as "item.structured.title".
		JSONObject d = new JSONObject();
		put(d,"item",location.getD());

		List<JSONObject> hourds = new ArrayList<JSONObject>();
		List<JSONObject> whatsonds = new ArrayList<JSONObject>();
		// Schedule entries count only if they start before this cutoff, four days from now.
		Date cutoff = DateHelper.addDays(null, 4);
		// The labelled block lets "break whatsOn" jump straight to opening hours, leaving
		// whatsonds empty, when the theme is missing or there are no schedule sources.
		whatsOn:
		{
			/*
			 * Build list of "What's On" items
			 * 
			 * These come from the location's own schedule, or else from the entries of the "What's On" theme that belong to the location
			 */
			List<Location> ls = null;
			// The location's own event schedule takes priority. Theme entries are looked at only
			// when that schedule is empty.
			if ( HIScheduleItem.getEventSchedule(location).size() > 0 )
			{
				ls = new ArrayList<Location>();
				ls.add(location);
			}
			else
			{
				Theme whatsOnTheme = HIHelper.getThemeByTitle("What's On");
				if ( whatsOnTheme == null )
				{
					LogHelper.error(true, this, "'What's On' theme not found");
					break whatsOn;
				}
			
				ls = new ArrayList<Location>();
				// A theme entry belongs to this page when its client_1 equals guid; entries with
				// no client_1 are compared as null.
				for ( Location l : whatsOnTheme.getLocations() )
				{
					String client_1 = l.getString("client_1",null);
					if ( StringHelper.isSame(guid,client_1) )
					{
						ls.add(l);
					}
				}
			}			

			if ( ls == null || ls.isEmpty() )
			{
				break whatsOn;
			}
			
			// now and now_hm are taken once, so every entry is filtered against the same instant.
			Date now = new Date();
			long now_hm = DateHelper.intizeHM(now);
			
			for ( Location l: ls )
			{
				for ( JSONObject eventd : HIScheduleItem.getEventSchedule(l) )
				{
					// Entries without an event_start are skipped before any date parsing.
					String event_starts = ItemJSON.getString(eventd, "event_start", "");
					if ( StringHelper.isEmpty(event_starts) )
					{
						continue;
					}

					Date event_start = DateHelper.parseIsoDate(event_starts);
					// Only events from now up to the cutoff survive: those starting before now are
					// dropped, and so are those starting at or after the cutoff.
					if ( DateHelper.isDateBeforeDate(event_start, now) )
					{
						continue;
					}
					if ( ! DateHelper.isDateBeforeDate(event_start, cutoff) )
					{
						continue;
					}
					
					// For an event dated today, a nonzero event_time earlier than now_hm drops it.
					// An event_time of 0 is kept, as if no time were given.
					if ( DateHelper.isToday(event_start) )
					{
						int event_time = ItemJSON.getInt(eventd, "event_time", 0);
						LogHelper.debug(true, this, "EVENT_TIME=",event_time,"NOW_HM=",now);
						if ( event_time != 0 && event_time < now_hm )
						{
							continue;
						}
					}
					
					JSONObject whatsond = new JSONObject();
					// The row copies all of the source location's data, so the What's On title
					// comes from that entry. The sort and summary keys are then set on top of it.
					whatsond.putAll(l.getD());
					
					// The sort key orders events by day, then by event_time.
					ItemJSON.setLong(whatsond,"sort",DateHelper.intizeYMD(event_start) * 100L*100L + ItemJSON.getInt(eventd, "event_time", 0));
					// The summary is a three-letter weekday, the day of the month, a three-letter
					// month, a line break, and then the event_times text. It is rendered with
					// |safe, so the <br> tag survives.
					ItemJSON.setString(whatsond,"summary",String.format("%s %d %s<br>%s",DateHelper.formatWeekday3(event_start),DateHelper.getDayOfMonth(event_start),DateHelper.formatMonth3(event_start),ItemJSON.getString(eventd, "event_times", "")));

					whatsonds.add(whatsond);
				}
			}

			// Sorted ascending by the combined key, with a missing key counted as 0.
			Collections.sort(whatsonds,new Comparator<JSONObject>(){
				public int compare(JSONObject a, JSONObject b)
				{
					return Long.compare(ItemJSON.getLong(a, "sort",0), ItemJSON.getLong(b, "sort",0));
				}
			});
			
			// Trimming after the sort keeps the six earliest events. Clearing the subList view
			// removes those entries from whatsonds itself.
			int max = 6;
			if ( whatsonds.size() > max )
			{
				whatsonds.subList(max, whatsonds.size()).clear();
			}
		}

		{
			/*
			 * Now build a list of "Opening Hours" items
			 */
			Theme openingHoursTheme = HIHelper.getThemeByTitle("Opening Hours");
			// When the theme is missing, the error is logged and hourds stays empty, so no hours
			// section appears.
			if ( openingHoursTheme == null )
			{
				LogHelper.error(true, this, "'Opening Hours' theme not found");
			}
			else
			{
				for ( Location l : HIHelper.getLocationsForTheme(openingHoursTheme) )
				{
					// As with What's On, only theme entries whose client_1 equals guid contribute
					// rows.
					String client_1 = l.getString("client_1",null);
					if ( StringHelper.isSame(guid,client_1) )
					{						
						for ( JSONObject eventd : HIScheduleItem.getEventSchedule(l) )
						{
							String event_starts = ItemJSON.getString(eventd, "event_start", "");
							if ( StringHelper.isEmpty(event_starts) )
							{
								continue;
							}
		
							Date event_start = DateHelper.parseIsoDate(event_starts);
							if ( DateHelper.isDateBeforeDate(event_start, null) )
							{
								continue;
							}
							if ( ! DateHelper.isDateBeforeDate(event_start, cutoff) )
							{
								continue;
							}
		
							// Each hours row gets the event_times text as title (defaulting to
							// "-"), the source GUID, a day-only sort key, and either "Today" or a
							// three-letter weekday as summary.
							JSONObject hourd = new JSONObject();
							ItemJSON.setString(hourd,"title",ItemJSON.getString(eventd, "event_times", "-"));
							ItemJSON.setString(hourd,"guid",l.getGUID());
							ItemJSON.setLong(hourd,"sort",DateHelper.intizeYMD(event_start));
							if ( DateHelper.isToday(event_start) )
							{
								ItemJSON.setString(hourd,"summary","Today");
							}
							else
							{
								ItemJSON.setString(hourd,"summary",DateHelper.formatWeekday3(event_start));
							}
		
							hourds.add(hourd);
						}
					}
				}

				// Ordered by day. Collections.sort is stable, so rows on the same day keep the
				// order they were collected in.
				Collections.sort(hourds,new Comparator<JSONObject>(){
					public int compare(JSONObject a, JSONObject b)
					{
						return ItemJSON.getInt(a, "sort",0)-ItemJSON.getInt(b, "sort",0);
					}
				});
			}
		}

		
		// From here the document is assembled in sequence: head with CSS and script, the body
		// wrapper, then either the coupon layout or the standard layout with its hours and What's
		// On sections, the closing wrapper, and the optional audio element.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<html>\n");
		buffer.append("<head>\n");
		buffer.append("    <meta http-equiv='Content-Type' content='text/html; charset=utf-8'/>\n");
		buffer.append("    <title></title>\n");
		
		buffer.append("    <style type='text/css'>\n");

		buffer.append("\t@font-face {\n");
		buffer.append("\t\tfont-family: 'Mayfield';\n");
		// The font path resolves through the base URL set in _updateUI.
		buffer.append("\t\tsrc: url('../media/mayfield.ttf') format('truetype');\n");
		buffer.append("\t}\n");

		
		buffer.append("    html {\n");
		buffer.append("\t    height: 101%;\n");
		buffer.append("    }\n");
		
		buffer.append("    body {\n");
		buffer.append("\t    margin: auto;\n");
		buffer.append("\t    width: 100%;\n");
		buffer.append("\t    background: transparent;\n");
		buffer.append("    }\n");
		buffer.append("    * {\n");
		buffer.append("\t    font-family: Arial, Helvetica, sans-serif;\n");
		buffer.append("\t    color: rgb(58,88,107);\n");
		buffer.append("    }\n");

		buffer.append("    #id_core {\n");
		buffer.append("\t    background: #e2f4f7;\n");
		buffer.append("\t    max-width: 100%;\n");
		buffer.append("\t    overflow: hidden;\n");
		buffer.append("    }\n");		

		buffer.append("    #id_branding img {\n");
		buffer.append("    \twidth: 320px;\n");
		buffer.append("    \tmargin: 0 auto 0 auto;\n");
		buffer.append("    \tdisplay: block;\n");
		buffer.append("    }\n");		
		
		buffer.append("    div.content {\n");
		buffer.append("\t    padding: 16px;\n");
		buffer.append("    }\n");
		
		buffer.append("\th1, h2, h3, p, ul {\n");
		buffer.append("\t\tmargin: 0px;\n");
		buffer.append("\t}\n");
		buffer.append("    h1 {\n");
		buffer.append("\t\tmargin-top: 5px;\n");
		buffer.append("\t\tfont-family: Mayfield;\n");
		buffer.append("\t\tfont-size: 24px;\n");
		buffer.append("    }\n");
		buffer.append("\tdiv.ltype_page h1 {\n");
		buffer.append("\t    font-family: Arial, Helvetica, sans-serif;\n");
		buffer.append("\t\tfont-size: 22px;\n");
		buffer.append("\t}\n");
		buffer.append("\th3 {\n");
		buffer.append("\t}\n");
		buffer.append("\tp, ul {\n");
		buffer.append("\t}\n");
		buffer.append("\th3, p + p {\n");
		buffer.append("\t\tmargin-top: 10px;\n");
		buffer.append("\t}\n");
		buffer.append("\n");
		
		/* Hide player */
		buffer.append("\taudio {\n");
		// The audio element is shrunk and pushed off to the left, so only the "Play / Stop Audio"
		// action row is visible. The element stays in the document, so the script can still reach
		// it by id.
		buffer.append("\t\tposition: relative;\n");
		buffer.append("\t\twidth: 10px;\n");
		buffer.append("\t\theight: 1px;\n");
		buffer.append("\t\tleft: -400px;\n");
		buffer.append("\t}\n");
		buffer.append("\n");
		
		buffer.append("\t/*\n");
		buffer.append("\t *\tAction Items \n");
		buffer.append("\t */\n");
		buffer.append("    div.action.title {\n");
		buffer.append("\t    background: rgb(58,88,107);\n");
		buffer.append("\t}\n");
		
		buffer.append("    div.action.title div {\n");
		buffer.append("\t\tcolor: white;\n");
		buffer.append("\t}\n");		
		
		buffer.append("    div.action {\n");
		buffer.append("\t    width: 100%;\n");
		buffer.append("\t    padding: 12px;\n");
		buffer.append("\t    background: white;\n");
		
		// These two colours form a top-to-bottom gradient on action rows. The :active rule below
		// swaps them, so a pressed row looks inverted.
		String hexColorFrom = "#e2f4f7";
		String hexColorTo =   "#d1dfe1";
		buffer.append("background-image: -webkit-gradient(linear, left top, left bottom, from( "+hexColorFrom+"), to( "+hexColorTo+")); /* Saf4+, Chrome */");
		buffer.append("background-image: -webkit-linear-gradient("+hexColorFrom+", "+hexColorTo+"); /* Chrome 10+, Saf5.1+ */");
		buffer.append("background-image: -moz-linear-gradient("+hexColorFrom+", "+hexColorTo+"); /* FF3.6 */");
		buffer.append("background-image: -ms-linear-gradient("+hexColorFrom+", "+hexColorTo+"); /* IE10 */");
		buffer.append("background-image: -o-linear-gradient("+hexColorFrom+", "+hexColorTo+"); /* Opera 11.10+ */");
		buffer.append("background-image: linear-gradient("+hexColorFrom+", "+hexColorTo+");");
		
		buffer.append("\t\tclear: both;\n");
		buffer.append("\t\tposition: relative;\n");
		buffer.append("    }\n");
		
		buffer.append("\tdiv.action:active {\n");
		buffer.append("background-image: -webkit-gradient(linear, left top, left bottom, from( "+hexColorTo+"), to( "+hexColorFrom+")) !important; /* Saf4+, Chrome */");
		buffer.append("background-image: -webkit-linear-gradient("+hexColorTo+", "+hexColorFrom+"); /* Chrome 10+, Saf5.1+ */");
		buffer.append("background-image: -moz-linear-gradient("+hexColorTo+", "+hexColorFrom+"); /* FF3.6 */");
		buffer.append("background-image: -ms-linear-gradient("+hexColorTo+", "+hexColorFrom+"); /* IE10 */");
		buffer.append("background-image: -o-linear-gradient("+hexColorTo+", "+hexColorFrom+"); /* Opera 11.10+ */");
		buffer.append("background-image: linear-gradient("+hexColorTo+", "+hexColorFrom+");");
		buffer.append("\t}\n");
		buffer.append("    div.action, div.action * {\n");
		buffer.append("\t    font-weight: bold;\n");
		buffer.append("    }\n");
		
		buffer.append("\ta *,  \n");
		buffer.append("\ta:hover *, \n");
		buffer.append("\ta:visited *,\n");
		buffer.append("\ta, \n");
		buffer.append("\ta:hover, \n");
		buffer.append("\ta:visited {\n");
		buffer.append("\t\t-webkit-touch-callout: none;\n");
		buffer.append("\t\ttext-decoration: none;\n");
		buffer.append("\t}\n");
		
		buffer.append("\tdiv.content a *,  \n");
		buffer.append("\tdiv.content a:hover *, \n");
		buffer.append("\tdiv.content a:visited *,\n");
		buffer.append("\tdiv.content a, \n");
		buffer.append("\tdiv.content a:hover, \n");
		buffer.append("\tdiv.content a:visited {\n");
		buffer.append("\t\ttext-decoration: none;\n");
		buffer.append("\t}\n");
		
		buffer.append("\tdiv.action .inner {\n");
		buffer.append("\t    padding-left: 25px;\n");
		buffer.append("\t}\n");
		
		buffer.append("    div.action div.share {\n");
		buffer.append("\t\tbackground: url(../media/glyphicons_share_small@2x.png) no-repeat 0px 3px;\n");
		buffer.append("\t\tbackground-size: 16px 12px;\n");
		buffer.append("    }\n");
		buffer.append("    div.action div.menu {\n");
		buffer.append("\t    background: url(../media/pdf@2x.png) no-repeat 0px 2px;\n");
		buffer.append("\t    background-size: 17px 17px;\n");
		buffer.append("    }\n");
		buffer.append("    div.action div.phone {\n");
		buffer.append("\t    background: url(../media/icon_phone@2x.png) no-repeat 3px 0;\n");
		buffer.append("\t    background-size: 12px 19px;\n");
		buffer.append("    }\n");
		buffer.append("    div.action div.map {\n");
		buffer.append("\t    background: url(../media/icon_location@2x.png) no-repeat 3px 1px;\n");
		buffer.append("\t    background-size: 10px 17px;\n");
		buffer.append("    }\n");
		buffer.append("    div.action div.booknow {\n");
		buffer.append("\t    background: url(../media/dpj_book_online@2x.png) no-repeat;\n");
		buffer.append("\t    background-size: 16px 16px;\n");
		buffer.append("    }\n");
		buffer.append("    div.action div.audio {\n");
		buffer.append("\t    background: url(../media/icon_audio@2x.png) no-repeat 0 2px;\n");
		buffer.append("\t    background-size: 17px 17px;\n");
		buffer.append("    }\n");
		// Matches when the script sets the id_play row's class to "action playing", swapping in
		// the playing icon.
		buffer.append("    div.action.playing div.audio {\n");
		buffer.append("\t    background: url(../media/icon_audio_play@2x.png) no-repeat 0 2px;\n");
		buffer.append("\t    background-size: 17px 17px;\n");
		buffer.append("    }\n");

		buffer.append("\tdiv.action .arrow {\n");
		buffer.append("\t\twidth: 9px;\n");
		buffer.append("\t\theight: 13px;\n");
		buffer.append("\t    background: url(../media/arrow_fwd@2x.png) no-repeat right center;\n");
		buffer.append("\t    background-size: 9px 13px;\n");
		buffer.append("\t\tfloat: right;\n");
		buffer.append("\t\tposition: absolute;\n");
		buffer.append("\t\ttop: 15px;\n");
		buffer.append("\t\tright: 34px;\n");
		buffer.append("\t}\n");

		buffer.append("\n");
		buffer.append("\t/*\n");
		buffer.append("\t *\tCommon to What's On + Hours\n");
		buffer.append("\t */\n");
		
		buffer.append("    div.header {\n");
		buffer.append("\t    width: 100%;\n");
		buffer.append("\t    padding: 12px;\n");
		buffer.append("\t    background: rgb(58,88,107);\n");
		buffer.append("\t\tclear: both;\n");
		buffer.append("    }\n");
		buffer.append("    div.header * {\n");
		buffer.append("\t\tcolor: white;\n");
		buffer.append("\t}\n");		

		buffer.append("\tdiv.item {\n");
		buffer.append("\t    width: 100%;\n");
		buffer.append("\t    padding: 12px 12px 0 12px;\n");
		buffer.append("\t    background: -webkit-linear-gradient(#e2f4f7 0%, #d1dfe1 100%);\n");
		buffer.append("\t\tclear: both;\n");
		buffer.append("\t\tmin-height: 30px;\n");
		buffer.append("\t}\n");
		buffer.append("\tdiv.item * {\n");
		buffer.append("\t\tfont-weight: normal;\n");
		buffer.append("\t\tfont-size: 12px;\n");
		buffer.append("\t}\n");
		
		
		buffer.append("\n");
		buffer.append("\t/*\n");
		buffer.append("\t *\tWhat's On\n");
		buffer.append("\t */\n");
		buffer.append("    div.whatson.header div.inner {\n");
		buffer.append("\t    background: url(../media/footer_whatson@2x.png) no-repeat 0px -3px;\n");
		buffer.append("\t    padding-left: 40px;\n");
		buffer.append("\t    background-size: 25px 25px;\n");
		buffer.append("\t}\n");
		
		buffer.append("\tdiv.whatson.item div.when {\n");
		buffer.append("\t\tpadding-top: 3px;\n");
		buffer.append("\t\tpadding-bottom: 10px;\n");
		buffer.append("\t\tmin-width: 110px;\n");
		buffer.append("\t\txmax-width: 110px;\n");
		buffer.append("\t\tfloat: left;\n");
		buffer.append("\t}\n");
		buffer.append("\tdiv.whatson.item div.title {\n");
		buffer.append("\t\tpadding-top: 2px;\n");
		buffer.append("\t\tpadding-bottom: 10px;\n");
		buffer.append("\t\tfloat: left;\n");
		buffer.append("\t\tmax-width: 185px;\n");
		buffer.append("\t}\n");
		
		buffer.append("\tbody.whatson201209 div.whatson.item div.when {\n");
		buffer.append("\t\tmin-width: 85px;\n");
		buffer.append("\t\tmax-width: 85px;\n");
		buffer.append("\t}\n");
		buffer.append("\tbody.whatson201209 div.whatson.item div.title {\n");
		buffer.append("\t\txmax-width: 210px;\n");
		buffer.append("\t}\n");

		buffer.append("\n");
		buffer.append("\t/*\n");
		buffer.append("\t *\tOpening hours\n");
		buffer.append("\t */\n");
		buffer.append("    div.hours.header div.inner {\n");
		buffer.append("\t    background: url(../media/icon_openinghours@2x.png) no-repeat 0px -3px;\n");
		buffer.append("\t    padding-left: 40px;\n");
		buffer.append("\t    background-size: 25px 25px;\n");
		buffer.append("\t}\n");
		
		buffer.append("\tdiv.hours.item div.when {\n");
		buffer.append("\t\tpadding-top: 3px;\n");
		buffer.append("\t\tmin-width: 65px;\n");
		buffer.append("\t\tmax-width: 65px;\n");
		buffer.append("\t\tfloat: left;\n");
		buffer.append("\t}\n");
		buffer.append("\tdiv.hours.item div.title {\n");
		buffer.append("\t\tpadding-top: 2px;\n");
		buffer.append("\t\tpadding-bottom: 10px;\n");
		buffer.append("\t\tfloat: left;\n");
		buffer.append("\t\txmax-width: 200px;\n");
		buffer.append("\t}\n");

		/* Special formatting for coupons */
		if ( location.isLType("coupon") )
		{
			buffer.append(  " #header {");
			buffer.append(  "     padding: 12px;");
			buffer.append(  "     background-color: #2d4757;");
			buffer.append(  " }");
			buffer.append(  " #header h1 {");
			buffer.append(  "     font-family: Arial, Helvetica, sans-serif;");
			buffer.append(  "     color: white;");
			buffer.append(  " }");
			buffer.append(  " div.content {");
			buffer.append(  "     background: url(../media/repeating_coupon_ridge.png) repeat-x 0px 0px;");
			buffer.append(  " }");
			buffer.append(  " .expires {");
			buffer.append(  "     font-size: 24px;");
			buffer.append(  " }");
		}
				
		buffer.append("    </style>\n");

		/* Audio play / pause handling for the embedded player */
		buffer.append("<script type='text/javascript'>\n");
		buffer.append("audio_js = {\n");
		buffer.append("\tis_setup : false,\n");
		buffer.append("\te_audio : null,\n");
		buffer.append("\te_play : null,\n");
		buffer.append("\n");
		buffer.append("\tsetup : function() {\n");
		buffer.append("\t\tif (audio_js.is_setup) {\n");
		buffer.append("\t\t\treturn;\n");
		buffer.append("\t\t} else {\n");
		buffer.append("\t\t\taudio_js.is_setup = 1;\n");
		buffer.append("\t\t}\n");
		buffer.append("\n");
		buffer.append("\t\taudio_js.e_audio = document.getElementById('id_audio');\n");
		buffer.append("\t\taudio_js.e_play = document.getElementById('id_play');\n");
		buffer.append("\n");
		buffer.append("\t\taudio_js.e_audio.addEventListener('error', audio_js.on_error, false);\n");
		buffer.append("\t\taudio_js.e_audio.addEventListener('play', audio_js.on_play, false);\n");
		buffer.append("\t\taudio_js.e_audio.addEventListener('pause', audio_js.on_pause, false);\n");
		buffer.append("\t\taudio_js.e_audio.addEventListener('ended', audio_js.on_ended, false);\n");
		buffer.append("\t},\n");
		buffer.append("\n");
		buffer.append("\tplayState : function(is_on) {\n");
		buffer.append("\t\tif (audio_js.e_audio.paused || audio_js.e_audio.ended) {\n");
		buffer.append("\t\t\taudio_js.e_play.className = 'action';\n");
		buffer.append("\t\t} else {\n");
		buffer.append("\t\t\taudio_js.e_play.className = 'action playing';\n");
		buffer.append("\t\t}\n");
		buffer.append("\t},\n");
		buffer.append("\n");
		buffer.append("\tplayPause : function() {\n");
		buffer.append("\t\taudio_js.setup();\n");
		buffer.append("\n");
		buffer.append("\t\tif (audio_js.e_audio.paused) {\n");
		buffer.append("\t\t\taudio_js.e_audio.play();\n");
		buffer.append("\t\t} else {\n");
		buffer.append("\t\t\taudio_js.e_audio.pause();\n");
		buffer.append("\t\t}\n");
		buffer.append("\n");
		buffer.append("\t\taudio_js.playState();\n");
		buffer.append("\t},\n");
		buffer.append("\n");
		buffer.append("\ton_play : function() {\n");
		buffer.append("\t\taudio_js.playState();\n");
		buffer.append("\t},\n");
		buffer.append("\n");
		buffer.append("\ton_pause : function() {\n");
		buffer.append("\t\taudio_js.playState();\n");
		buffer.append("\t},\n");
		buffer.append("\n");
		buffer.append("\ton_ended : function() {\n");
		buffer.append("\t\taudio_js.playState();\n");
		buffer.append("\t},\n");
		buffer.append("\n");
		buffer.append("\ton_error : function() {\n");
		buffer.append("\t\talert('Audio could not be played');\n");
		buffer.append("\t\taudio_js.playState();\n");
		buffer.append("\t},\n");
		buffer.append("\n");
		buffer.append("\tend : 0\n");
		buffer.append("};\n");
		buffer.append("</script>\n");
		buffer.append("</head>\n");
		// translate fills these placeholders from d. A missing key expands to nothing, so an item
		// without ltype yields class 'ltype_'.
		buffer.append(translate(d,"<body class='{{ body_class }}'>\n"));
		buffer.append(translate(d,"<div id='id_core' ontouchstart='' class='ltype_{{ item.ltype }}'>\n"));

		// Coupons show a header title, the content, and the Where and Expires sections with an
		// optional link row. The hours and What's On sections live only in the else branch, so
		// coupons never show them.
		if ( location.isLType("coupon") )
		{
			buffer.append("<div id='header'>");
			buffer.append(translate(d,"    <h1>{{ item.title }}</h1>"));
			buffer.append("</div>");
			buffer.append("<div class='content'>");
			// |safe inserts the content without escaping, so its HTML renders; without the filter,
			// expandVariable would pass it through u2h.
			buffer.append(translate(d,"    {{ item.content|safe }}"));
			// The "Where" and link sections test the association field, "Expires" the expiry.
			if ( isTrue(d,"item.structured.association") )
			{
				buffer.append(" <h3>Where</h3>");
				buffer.append(" <p>");
				buffer.append(translate(d,"    {{ item.structured.association }}"));
				buffer.append(" </p>");
			}
			if ( isTrue(d,"item.structured.end_readable") )
			{
				buffer.append(" <h3>Expires</h3>");
				buffer.append(" <p class='expires'>");
				buffer.append(translate(d,"    {{ item.structured.end_readable }}"));
				buffer.append(" </p>");
			}
			buffer.append("</div>");
			if ( isTrue(d,"item.structured.association") )
			{
				// Links by the coupon's client_1 to another location page through the app's custom
				// URL scheme.
				buffer.append(translate(d,"<a href='damhamiltonisland://go/location/{{ item.client_1 }}/'>"));
				buffer.append(translate(d,"<div class='action'>"));
				buffer.append(translate(d,"    <div class='association'>Find out more about {{ item.structured.association }}</div>"));
				buffer.append(" <div class='arrow'></div>");
				buffer.append("</div>");
				buffer.append("</a>");
			}
		}
		else
		{
			// The branding image appears only when image_url is non-empty; its size attributes
			// come from image_swidth and image_sheight.
			if ( isTrue(d,"item.structured.image_url") ) 
			{
				buffer.append("\t<div id='id_branding'>\n");
				buffer.append(translate(d,"\t\t<img src='{{ item.structured.image_url }}'\n"));
				buffer.append(translate(d,"\t\t     width='{{ item.structured.image_swidth }}'\n"));
				buffer.append(translate(d,"\t\t\t height='{{ item.structured.image_sheight }}' />\n"));
				buffer.append("\t</div>\n");
			}
			
			// Only the action row is emitted here. The audio element it controls is appended after
			// the wrapper closes.
			if ( isTrue(d,"item.audio") )
			{
				buffer.append(translate(d,"\t<a href='{{ item.audio }}'>"));
				buffer.append("<div class='action' id='id_play'>\n");
				buffer.append("\t\t<div class='audio inner'>\n");
				buffer.append("\t\tPlay / Stop Audio\n");
				buffer.append("\t\t</div>\n");
				buffer.append("\t\t<div class='arrow'></div>\n");			
				buffer.append("\t</div></a>\n");
			}
			
	
			// The phone value goes into a tel: link and into the label, escaped in both places.
			if ( isTrue(d,"item.phone") )
			{
				buffer.append(translate(d,"\t<a href='tel:{{ item.phone }}'>\n"));
				buffer.append("\t<div class='action'>\n");
				buffer.append(translate(d,"\t\t<div class='phone inner'>Call {{ item.phone }}</div>\n"));
				buffer.append("\t\t<div class='arrow'></div>\n");			
				buffer.append("\t</div>\n");
				buffer.append("\t</a>\n");
			}
	
			// The map action needs an accurate location and a screen without the map already
			// showing.
			if ( ! isTrue(d,"item.inaccurate") 
				&& ! isMapMode
				)
			{
				buffer.append(translate(d,"\t<a href='damhamiltonisland://go/map/{{ item.guid }}/'>\n"));
				buffer.append("\t<div class='action'>\n");
				buffer.append("\t\t<div class='map inner'>View location on map</div>\n");
				buffer.append("\t\t<div class='arrow'></div>\n");			
				buffer.append("\t</div>\n");
				buffer.append("\t</a>\n");
			}
	
			if ( isTrue(d,"item.menu_url") )
			{
				buffer.append(translate(d,"\t<a href='{{ item.menu_url }}'>\n"));
				buffer.append("\t<div class='action'>\n");
				buffer.append("\t\t<div class='menu inner'>View menu</div>\n");
				buffer.append("\t\t<div class='arrow'></div>\n");			
				buffer.append("\t</div>\n");
				buffer.append("\t</a>\n");
			}
			
			if ( isTrue(d,"item.booking_url") )
			{
				buffer.append(translate(d,"\t<a href='{{ item.booking_url }}'>\n"));
				buffer.append("\t<div class='action'>\n");
				buffer.append("\t\t<div class='booknow inner'>Check availability</div>\n");
				buffer.append("\t\t<div class='arrow'></div>\n");			
				buffer.append("\t</div>\n");
				buffer.append("\t</a>\n");
			}

			// A structured title becomes a dark title bar, followed by the content only if it is
			// non-empty. Without one, the item title is shown as an h1 above the content.
			if ( isTrue(d,"item.structured.title") )
			{			
				buffer.append("\t\t<div class='action title'>\n");
				buffer.append(translate(d,"\t\t\t<div>{{ item.structured.title }}</div>\n"));
				buffer.append("\t\t</div>\n");	
	
				if ( StringHelper.isNotEmpty(ItemJSON.getString(d, "item.content", null)) )
				{
					buffer.append("\t\t\t<div class='content'>\n");
					buffer.append(translate(d,"\t\t\t\t{{ item.content|safe }}\n"));
					buffer.append("\t\t\t</div>\n");
				}
			}
			else
			{
				buffer.append("\t<div class='content'>\n");
				buffer.append(translate(d,"\t\t<h1>{{ item.title }}</h1>\n"));
				buffer.append(translate(d,"\t\t{{ item.content|safe }}\n"));
				buffer.append("\t</div>\n");
			}
			
			// Each link object sits under "link" only while its row is rendered, then is removed.
			// A link with a guid becomes a tappable row; one without becomes a plain title bar.
			// Array entries that are not objects are skipped by arrayOfObject.
			for ( JSONObject linkd : arrayOfObject(d,"item.structured.links") )
			{
				put(d,"link",linkd);
				if ( isTrue(d,"link.guid") )
				{
					buffer.append(translate(d,"<a href='damhamiltonisland://go/location/{{ link.guid }}/'>"));
					buffer.append(translate(d,"\t\t<div class='action'>\n"));
					buffer.append(translate(d,"\t\t\t<div>{{ link.title }}</div>\n"));
					buffer.append("\t\t\t<div class='arrow'></div>\n");
					buffer.append("\t\t</div>\n");
					buffer.append(translate(d,"</a>"));
				}
				else
				{
					buffer.append("\t\t<div class='action title'>\n");
					buffer.append(translate(d,"\t\t\t<div>{{ link.title }}</div>\n"));
					buffer.append("\t\t</div>\n");
				}
				remove(d,"link");
				
			}
		
		// The hours section appears only when rows exist. Each row is placed under "witem" for its
		// placeholders and removed afterwards, so the next row starts clean.
		if ( ! hourds.isEmpty() )
		{
			buffer.append("\t\t<div class='hours header'>\n");
			buffer.append("\t\t\t<div class='inner'>\n");
			buffer.append("\t\t\t\tOpening Hours\n");
			buffer.append("\t\t\t</div>\n");
			buffer.append("\t\t</div>\n");
			for ( JSONObject hourd : hourds )
			{
				put(d,"witem",hourd);
				buffer.append("\t\t<div class='hours item'>\n");
				buffer.append("\t\t\t<div class='when'>\n");
				buffer.append(translate(d,"\t\t\t\t{{ witem.summary }}\n"));
				buffer.append("\t\t\t</div>\n");
				buffer.append("\t\t\t<div class='title'>\n");
				// The hours title is inserted raw, while the What's On title below is escaped. The
				// What's On summary is raw because it holds a <br>.
				buffer.append(translate(d,"\t\t\t\t{{ witem.title|safe }}\n"));
				buffer.append("\t\t\t</div>\n");
				buffer.append("\t\t\t<div style='clear: both'></div>\n");
				buffer.append("\t\t</div>\n");
				remove(d,"witem");
			}
		}
		
		if ( ! whatsonds.isEmpty() )
		{
			buffer.append("\t\t<div class='whatson header'>\n");
			buffer.append("\t\t\t<div class='inner'>\n");
			buffer.append("\t\t\t\tWhat's On\n");
			buffer.append("\t\t\t</div>\n");
			buffer.append("\t\t</div>\n");
			for ( JSONObject whatsond : whatsonds )
			{
				put(d,"witem",whatsond);
				buffer.append("\t\t<div class='whatson item'>\n");
				buffer.append("\t\t\t<div class='when'>\n");
				buffer.append(translate(d,"\t\t\t\t{{ witem.summary|safe }}\n"));
				buffer.append("\t\t\t</div>\n");
				buffer.append("\t\t\t<div class='title'>\n");
				buffer.append(translate(d,"\t\t\t\t{{ witem.title }}\n"));
				buffer.append("\t\t\t</div>\n");
				buffer.append("\t\t\t<div style='clear: both'></div>\n");
				buffer.append("\t\t</div>\n");
				remove(d,"witem");
			}
		}
		}
		
		
		buffer.append("</div>\n");		
	
		// The audio element sits outside the id_core wrapper, so the off-screen CSS rule hides it
		// wherever the wrapper content ends.
		if ( isTrue(d,"item.audio") )
		{
			buffer.append(translate(d,"<audio src='{{ item.audio }}' controls='controls' id='id_audio'></audio>\n"));
		}
		buffer.append("</body>\n");
		buffer.append("</html>\n");

		return buffer.toString();
	}

	/**
	 * Matches "{{ ", a lazily shortest key, and " }}", with exactly one space on each side. The
	 * shortest match keeps two placeholders on one line apart: "a {{ x }} b {{ y }}" yields the
	 * keys "x" and "y". DOTALL lets a key span line breaks.
	 */
	static private Pattern pattern = Pattern.compile("\\{\\{ (.*?) \\}\\}",Pattern.DOTALL|Pattern.MULTILINE);
	
	/**
	 * Copies the text between matches and puts each placeholder's expanded value in its place. A
	 * placeholder whose value is empty is dropped without trace.
	 */
	String translate(JSONObject d, String contents)
	{
		StringBuffer result = new StringBuffer();
		Matcher matcher = pattern.matcher(contents);
		
		int current = 0;
		while ( matcher.find() )
		{
			result.append(contents.substring(current,matcher.start()));	// append everything before the match
			// current marks where the next stretch of literal text begins.
			current = matcher.end();									// reset the end to the end of the match
			
			String key = StringHelper.strip(matcher.group(1));
			String value = expandVariable(d,key);
			if ( StringHelper.isNotEmpty(value) )
			{
				result.append(value);									// replace the match with the value
			}
		}
		// Appends any text after the last match. With no match at all, current is still 0, so the
		// whole input is copied unchanged.
		if ( current<contents.length() )
		{
			result.append(contents.substring(current));					// append everything remaining
		}
		
		return result.toString();
	}
	
	/**
	 * ItemJSON.navigateTo finds the object for the key and tailKey gives the name read from it.
	 * Returns null when d is null, when no object is found, or when get throws, since that
	 * exception is swallowed.
	 */
	Object get(JSONObject d, String key) 
	{
		Object o = null;
		
		if ( d != null )
		{
			JSONObject jd = ItemJSON.navigateTo(d, key);
			String tailKey = ItemJSON.tailKey(key);
			if ( jd != null )
			{
				try {
					o = jd.get(tailKey);
				} catch (JSONException e) {}
			}
		}
	
		return o;
	}

	/**
	 * Any '|' after the first character marks the value as raw, and everything from the first '|'
	 * on is stripped. For example, "item.content|safe" looks up "item.content" unescaped. Strings
	 * and numbers become text; null, booleans, objects and arrays become empty. Values without a
	 * filter are passed through StringHelper.u2h.
	 */
	String expandVariable(JSONObject d, String _key) 
	{
		String key = _key;
		boolean safe = false;
		// A '|' at index 0 does not count, so such a key is looked up as written and escaped.
		if ( key.indexOf('|') > 0 )
		{
			safe = true;
			key = key.replaceAll("\\|.*$", "");
		}
		Object value = get(d,key);
		
		String v = null;
		if ( value == null )
		{
			v = "";
		}
		else if ( value instanceof String )
		{
			v = value.toString();
		}
		else if ( value instanceof Number )
		{
			v = value.toString();
		}
		else
		{
			v = "";
		}
		if ( ! safe )
		{
			v = StringHelper.u2h(v);
		}
		return v;
	}
	
	/**
	 * Truth rules for template conditions: null is false; strings are true when non-empty (so "0"
	 * is true); booleans give their own value; integers and other numbers are true when nonzero;
	 * objects and arrays are true when non-empty; any other type is false.
	 */
	boolean isTrue(JSONObject d, String _key) 
	{
		boolean result = false;
		
		Object value = get(d,_key);
		System.err.println("##### "+_key+":"+value);
		if ( value == null )
		{
			result = false;
		}
		else if ( value instanceof String )
		{
			result = StringHelper.isNotEmpty(value.toString());
		}
		else if ( value instanceof Boolean )
		{			
			result = (Boolean)value;
		}
		else if ( value instanceof Integer )
		{			
			result = ((Integer)value) != 0;
		}
		else if ( value instanceof Number )
		{
			result = ((Number)value).floatValue()!=0;
		}
		else if ( value instanceof JSONObject )
		{			
			result = ((JSONObject)value).length()!=0;
		}
		else if ( value instanceof JSONArray )
		{			
			result = ((JSONArray)value).length()!=0;
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Always returns a new list, empty when the key is missing or not an array. An entry that is
	 * not an object makes getJSONObject throw and is skipped.
	 */
	ArrayList<JSONObject> arrayOfObject(JSONObject d, String key) 
	{
		ArrayList<JSONObject> results = new ArrayList<JSONObject>();
		Object value = get(d,key);
		if ( value instanceof JSONArray )
		{
			JSONArray values = (JSONArray) value;
			for ( int vi=0; vi<values.length(); vi++ )
			{
				try {
					results.add(values.getJSONObject(vi));
				}
				catch (JSONException e ) {}
			}
		}
		return results;
	}
	
	/**
	 * Places child under key in d. A null d, key or child is logged at debug level and nothing
	 * changes; a JSONException from put is logged and ignored.
	 */
	void put(JSONObject d, String key, JSONObject child)
	{
		if ( d == null )
		{
			LogHelper.debug(true, this, "put", "unexpected null", "d=",d);
		}
		else if ( key == null )
		{
			LogHelper.debug(true, this, "put", "unexpected null", "key=",key);
		}
		else if ( child == null )
		{
			LogHelper.debug(true, this, "put", "unexpected null", "child=",child);
		}
		else
		{
			try {
				d.put(key, child);
			}
			catch (JSONException x)
			{
				LogHelper.error(true, this, "unexpected exception (ignoring)", x);
			}
		}
	}		

			
	/**
	 * Same null checks and error handling as the JSONObject overload, for array children.
	 */
	void put(JSONObject d, String key, JSONArray child)
	{
		if ( d == null )
		{
			LogHelper.debug(true, this, "put", "unexpected null", "d=",d);
		}
		else if ( key == null )
		{
			LogHelper.debug(true, this, "put", "unexpected null", "key=",key);
		}
		else if ( child == null )
		{
			LogHelper.debug(true, this, "put", "unexpected null", "child=",child);
		}
		else
		{
			try {
				d.put(key, child);
			}
			catch (JSONException x)
			{
				LogHelper.error(true, this, "unexpected exception (ignoring)", x);
			}
		}
	}		

			
	/**
	 * Clears the temporary row keys that makeContent adds to the context. A null d or key is only
	 * logged, and any exception from remove is logged and ignored.
	 */
	void remove(JSONObject d, String key)
	{
		if ( d == null )
		{
			LogHelper.debug(true, this, "put", "unexpected null", "d=",d);
		}
		else if ( key == null )
		{
			LogHelper.debug(true, this, "put", "unexpected null", "key=",key);
		}
		else
		{
			try {
				d.remove(key);
			}
			catch (Exception x)
			{
				LogHelper.error(true, this, "unexpected exception (ignoring)", x);
			}
		}
	}

	/**
	 * postInvalidate can be called from a non-UI thread and asks the map to redraw. The web page
	 * is not regenerated here.
	 */
	public void onPostLocationUpdated(Intent _intent) 
	{
		if ( uiMapView != null )
		{
			uiMapView.postInvalidate();
		}
	}
}
