/*
 * Builds the detail screen for the location held by the current tab and its options menu. onCreate
 * prepares a provider helper with both GPS and network flags, reads the location from
 * AbstractTab.getCurrentTab(), and adds an About tab, then the Details, Photos and Map tabs if the
 * location qualifies. onPause and onResume forward to that helper, and onDestroy drops it. The
 * options menu offers only the actions the location has data for. Picking an action either opens
 * another activity or updates the shared AbstractTab navigation state and finishes this screen.
 */
package com.syvito.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.syvito.common.LL;
import com.syvito.common.Location;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivityTab;
import com.syvito.provider.ProviderHelper;

import java.util.regex.Pattern;

// We get a Location object from the current Tab.
public class ActivityLocationTab extends AbstractProviderActivityTab {

	// ========== Constants ==========
	static final int MENU_URL = 0;
	/**
	 * onOptionsItemSelected switches on these ids, so each must stay distinct even though they are
	 * not in numeric order.
	 */
	static final int MENU_EMAIL = 1;
	static final int MENU_MAP_ROUTE = 2;
	static final int MENU_NEARBY = 3;
	static final int MENU_ADD_FAVORITES = 4;
	static final int MENU_REMOVE_FAVORITES = 5;
	static final int MENU_PHONE = 6;
	static final int MENU_MENU_URL = 10;
	static final int MENU_BOOKING_URL = 11;
	static final int MENU_MAKE_THIS_MY_LOCATION = 7;

	// ========== Member Variables ==========
	private Location location;
	
	// ========== Activity Handlers ==========
	@Override
	public void onCreate(Bundle bundle) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);

		// Create ProviderHelper
		if (providerHelper == null) {
			// The flags are OR'd so the helper is built with both GPS and network. The null check
			// keeps any existing helper, and the helper is ready before super.onCreate runs.
			providerHelper = new ProviderHelper(ProviderHelper.PROVIDER_GPS | ProviderHelper.PROVIDER_NETWORK);
			providerHelper.onCreate();
		}

		super.onCreate(bundle);

		// Call helper routine to do the tab stuff
		TabHost tabHost = getTabHost();
		if (tabHost == null) {
			LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tabHost=", tabHost);
		} else {
			AbstractTab tab = AbstractTab.getCurrentTab();
			if (tab == null) {
				LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
			} else {
				
				// Get the location
				location = tab.getLocation();
				// Called with the location's GUID before any tab is built from that location.
				DAB.instance.lateUnpack(location.getGUID(),true);

				// Add the tab with attributes
				{
					// Create a tab (for about)
					{
						Intent intent = new Intent();
						intent.setClass(this, ActivityLocationDetail.class);

						tabHost.addTab(tabHost.newTabSpec("tab_about")
								.setIndicator("About", DAB.context.getResources().getDrawable(R.drawable.tab_about))
								.setContent(intent));
					}

					// Create a tab (for attributes)
					boolean addTab = true;
					// Tab order: About is always first, and the next three tabs are optional. For
					// example, a "page" location that has photos gets only About and Photos.
					if (StringHelper.isSame(location.ltype(), "page")) addTab = false; // Don't add attributes tab for "pages"
					if (addTab) {
						Intent intent = new Intent();
						intent.setClass(this, ActivityLocationAttributes.class);
						tabHost.addTab(tabHost.newTabSpec("tab_attr")
								.setIndicator("Details", DAB.context.getResources().getDrawable(R.drawable.tab_attr))
								.setContent(intent));	
					}
					
					// Create a tab (for photos)
					addTab = true;
					// Reads the photo flag from the current tab's location rather than the
					// location field.
					if (!AbstractTab.getCurrentTab().getLocation().hasPhotos()) addTab = false; // Don't add photos tab if there are no photos
					if (addTab) {
						Intent intent = new Intent();
						intent.setClass(this, ActivityLocationPhotos.class);
						tabHost.addTab(tabHost.newTabSpec("tab_photos")
								.setIndicator("Photos", DAB.context.getResources().getDrawable(R.drawable.tab_photos))
								.setContent(intent));	
					}
					
					// Create a tab (for map)
					addTab = true;
					if (StringHelper.isSame(location.ltype(), "page")) addTab = false; // Don't add maps for "pages"
					// The Map tab also needs a location that is not "page" and not marked
					// inaccurate.
					if (location.isInaccurate()) addTab = false;
					if (addTab) {
						Intent intent = new Intent();
						intent.setClass(this, ActivityLocationMap.class);
						tabHost.addTab(tabHost.newTabSpec("tab_map")
								.setIndicator("Map", DAB.context.getResources().getDrawable(R.drawable.tab_map))
								.setContent(intent));
					}
					
					// App-specific tabs
					addTabsFactory(App.instanceApp.getDestinationID(),  this, location, tabHost);
					
					// Let the top list configure the tab host
					ActivityTopList.configureTabActivity(tabHost);
				}
				
				// Send the tab to analytics
				DAB.analyticsTrackTab(AbstractTab.getCurrentTab());
			}
		}
	}
	
	// Factory method to add the tabs
	static public void addTabsFactory(String destinationID, Activity locationTab, Location location, TabHost tabHost) {
	}

	/**
	 * Clears the location and helper references and asks for garbage collection before the
	 * superclass teardown. System.gc is only a request.
	 */
	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		location = null;
		providerHelper = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * The helper is paused after the superclass and resumed after it in onResume. Both methods use
	 * the helper that onCreate guarantees.
	 */
	@Override
	public void onPause() {

		super.onPause();

		// Pause the provider helper
		providerHelper.onPause();

	}

	@Override
	public void onResume() {

		super.onResume();

		// Resume the provider helper
		providerHelper.onResume();

	}

	// ========== Menu Handling ==========
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// "Set Location" and "Map Route" exclude each other. Both need an accurate location and
		// LL.hasUserLL() to be true, and the GPS check picks one. Example: with GPS supported,
		// only Map Route appears.
		if (!location.isInaccurate() && LL.hasUserLL() && !DABLL.isGPSSupported()) {
			menu.add(0, MENU_MAKE_THIS_MY_LOCATION, 0, "Set Location");
		}
		
		// If there is a URL -- go there
		if (!StringHelper.isEmpty(location.getURL())) menu.add(0, MENU_URL, 0, "Go to Web Page").setIcon(R.drawable.menu_web_page);

		// If there is a menu URL -- go there
		if (!StringHelper.isEmpty(location.getMenuURL())) menu.add(0, MENU_MENU_URL, 0, "Go to Menu Page").setIcon(R.drawable.menu_web_page);

		// If there is a booking URL -- go there
		if (!StringHelper.isEmpty(location.getBookingURL())) menu.add(0, MENU_BOOKING_URL, 0, "Go to Booking Page").setIcon(R.drawable.menu_web_page);

		// If there is an e-mail -- set it up
		if (!StringHelper.isEmpty(location.getEMail())) menu.add(0, MENU_EMAIL, 0, "E-Mail").setIcon(R.drawable.menu_email);

		// Map Route?
		if (!location.isInaccurate() && LL.hasUserLL() && DABLL.isGPSSupported()) {
			menu.add(0, MENU_MAP_ROUTE, 0, "Map Route").setIcon(R.drawable.menu_map_route);
		}

		// Nearby?
		if (!location.isInaccurate() && location.getLL().isValid()) {
			menu.add(0, MENU_NEARBY, 0, "What's Nearby").setIcon(R.drawable.menu_nearby);
		}

		// If this is a favorite
		if (AbstractTab.getCurrentTab().getLocation().isFavorite()) {
			// Exactly one favorites item is added, chosen from the current tab location's
			// isFavorite() flag.
			menu.add(0, MENU_REMOVE_FAVORITES, 0, "Remove from Favorites").setIcon(R.drawable.menu_remove_favorite);
		} else {
			menu.add(0, MENU_ADD_FAVORITES, 0, "Add to Favorites").setIcon(R.drawable.menu_add_favorite);
		}

		if (!StringHelper.isEmpty(location.getPhone()))	menu.add(0,  MENU_PHONE,  0,  "Phone").setIcon(R.drawable.menu_phone);
		
		// Returning true makes the built menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids not matched below set this to false and report the item as not handled.
		boolean result = true;

		switch (item.getItemId()) {
		
		case MENU_URL:
			ActivityExternalWeb.startActivityExternalWeb(this, location.getURL());
			break;
			
		case MENU_MENU_URL:
			ActivityExternalWeb.startActivityExternalWeb(this, location.getMenuURL());
			break;
			
		case MENU_BOOKING_URL:
			ActivityExternalWeb.startActivityExternalWeb(this, location.getBookingURL());
			break;
			
		case MENU_EMAIL:
		{
			// The address is appended to "mailto:" as it stands, and the location title fills the
			// subject.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + location.getEMail()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(Intent.EXTRA_SUBJECT, location.getTitle());
			startActivity(intent);
		}
			break;
		case MENU_MAP_ROUTE:
			// Routes to the current tab location's coordinates.
			ActivityLocationMap.mapRoute(this, AbstractTab.getCurrentTab().getLocation().getLL());
			break;
		case MENU_MAKE_THIS_MY_LOCATION:
			DABLL.setUserLocation(location.getLL());
			break;
		case MENU_NEARBY: {
			// Update Nearby tab to use this location
			if (AbstractTab.tabNearbyLocation != null) {
				// The Nearby tab is re-centred on this location and queued as the navigation
				// target, then this screen closes. If that tab does not exist, nothing happens.
				AbstractTab.tabNearbyLocation.setReferenceLocation(location);
				AbstractTab.setNavigateToTab(AbstractTab.tabNearbyLocation);
				finish();
			}
		}
			break;
		case MENU_ADD_FAVORITES: {
			// Add to favorites
			location.setFavorite(true);
			// The favorite flag is changed whether or not a favorites tab exists. Navigation and
			// finish happen only when one does.
			if (AbstractTab.tabFavorites != null) {
				AbstractTab.setNavigateToTab(AbstractTab.tabFavorites);
				finish();
			}
		}
			break;
		case MENU_REMOVE_FAVORITES: {
			// Remove from favorites
			location.setFavorite(false);
			if (AbstractTab.tabFavorites != null) {
				AbstractTab.setNavigateToTab(AbstractTab.tabFavorites);
				finish();
			}
		}
			break;
		case MENU_PHONE:
		{
			String tel = location.getPhone();
			Pattern nonDigits = Pattern.compile("[^0-9]");
			// Every non-digit is removed, including a leading plus sign. For example, "(555)
			// 123-4567" becomes "5551234567".
			tel = nonDigits.matcher(tel).replaceAll("");
			LogHelper.debug(true, this, "onOptionsItemSelected", "tel=", tel);
			// If starting the dial intent throws, the digits are shown in a dialog instead. The OK
			// button's empty listener only lets the button close it.
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);	
			} catch (Exception e) {
				// No dialer available - just show the number
				final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    	alertDialog.setTitle("Phone");
		    	alertDialog.setMessage(tel);
		    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    		}
		    	});
		    	alertDialog.show();
			}
		}
		break;
		
		default:
			result = false;
		}
		return result;
	}

}
