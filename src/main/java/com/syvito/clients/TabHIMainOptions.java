/*
 * Defines a menu tab whose items are built in code rather than read from data. Opening it starts
 * the main activity with a fixed title and this tab's image path, then marks the tab current.
 * getItems fills one list from three section builders in turn, so their call order is the list
 * order. Each item is a bare JSON item whose id names the tab it leads to, plus a title and an
 * icon path. The first item of each group carries _sectionHeader, which starts that group.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsonx.JSONObject;

public class TabHIMainOptions extends TabHIMain {

	/** Unique ID of this tab. */
	public static final String TAB_ID = "HIMainOptionsTab";

	/**
	 * The public constructor always uses the top_youtube drawable as the icon; subclasses can pass
	 * another through the protected one.
	 */
	public TabHIMainOptions(JSONObject _d) {
		this(_d, R.drawable.top_youtube);
	}

	protected TabHIMainOptions(JSONObject _d, int _iconID) {
		super(_d, _iconID);
	}

	/**
	 * Reports that the database is needed even though getItems builds every item in code.
	 */
	@Override
	public boolean needsDB() {
		return (true);
	}

	@Override
	public boolean isOK() {
		return (true);
	}

	/**
	 * The image path comes from this tab's own data with a null fallback and is run through
	 * unnulled before going into the intent.
	 */
	@Override
	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIMain.class);
		next.putExtra("IKEY_TITLE", "Sunview Resort");
		next.putExtra("IKEY_IMAGE_PATH", StringHelper
				.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		// The tab is marked current only after the activity start has been requested.
		this.makeCurrentTab();
	}

	@Override
	List<AbstractItem> getItems() {
		List<AbstractItem> items = new ArrayList<AbstractItem>();

		_section1(items);
		_section2(items);
		_section3(items);

		return items;
	}

	void _section1(List<AbstractItem> items) {
		/*
		 * HOME
		 */
		{
			// Each item is added to the list before its fields are set, which works because the
			// list holds the same object.
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIMainTab");
			item.setString("title", "Home");
			// Only the first item of a group gets a header; the next three items fall under it.
			item.setString("_sectionHeader", "Quicklinks");
			item.setString("imagePath", "l/media/black_compass.png");
		}

		/*
		 * SEARCH
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HISearchTab");
			item.setString("title", "Search");
			item.setString("imagePath", "l/media/black_category_default.png");
		}

		/*
		 * MAP
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIMapTab");
			item.setString("title", "Map");
			item.setString("imagePath", "l/media/black_category_eye.png");
		}

		/*
		 * What's On at...
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIWhatsOnTab");
			item.setString("title", "What's On");
			item.setString("imagePath", "l/media/black_icon_calendar.png");
		}
	}

	void _section2(List<AbstractItem> items) {
		/*
		 * Listings - Sleep
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			// Listing entries all share this id and are told apart only by theme, which here
			// matches the title.
			item.setString("id", "HIListingsTab");
			item.setString("title", "Sleep");
			item.setString("theme", "Sleep");
			item.setString("_sectionHeader", "Categories");
			item.setString("imagePath", "l/media/black_stay.png");
		}

		/*
		 * Listings - Play
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIListingsTab");
			item.setString("title", "Play");
			item.setString("theme", "Play");
			item.setString("imagePath", "l/media/black_kayak.png");
		}

		/*
		 * Listings - Food
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIListingsTab");
			item.setString("title", "Food and Wine");
			item.setString("theme", "Food and Wine");
			item.setString("imagePath", "l/media/black_summercocktail.png");
		}

		/*
		 * GETTING AROUND
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			// Where a tab class defines a TAB_ID constant, the constant is used instead of a
			// literal, so the id stays in step with that class.
			item.setString("id", TabHIMainTransportation.TAB_ID);
			item.setString("title", "Getting Around");
			item.setString("imagePath", "l/media/black_golfbuggy.png");
		}

		/*
		 * Shuttle Bus Timetable
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIBusTab");
			item.setString("title", "Shuttle Bus Timetable");
			item.setString("imagePath", "l/media/black_category_shuttlebus.png");
		}

		/*
		 * Listings - Points of Interest
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIListingsTab");
			item.setString("title", "Points of Interest");
			item.setString("theme", "Points of Interest");
			item.setString("imagePath", "l/media/black_palmtree.png");
		}

		/*
		 * Listings - Tours
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIListingsTab");
			item.setString("title", "Audio Tours");
			item.setString("theme", "Audio Tours");
			item.setString("imagePath", "l/media/black_audiotours.png");
		}

		/*
		 * Weather
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			// Unlike the other entries, this web tab item carries its page address in url.
			item.setString("id", "HIWebTab");
			item.setString("title", "Weather");
			item.setString("url", "http://m.sunview-resort.example/weather-2");
			item.setString("imagePath", "l/media/black_category_weather.png");
		}
	}

	void _section3(List<AbstractItem> items) {
		/*
		 * Specials
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HISpecialOffersTab");
			item.setString("title", "Special Offers");
			item.setString("imagePath", "l/media/black_specials.png");
			// The header is set last here, after the icon; the order of fields within an item does
			// not matter.
			item.setString("_sectionHeader", "More...");
		}

		/*
		 * Announcements
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIAnnouncementsTab");
			item.setString("title", "Announcements");
			item.setString("imagePath", "l/media/black_section_star.png");
		}

		/*
		 * About Application
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			// Both detail entries use the same tab id and differ only in title and locationTitle.
			item.setString("id", "HIDetailTab");
			item.setString("title", "About this App");
			item.setString("locationTitle", "About Hamilton Island");
			item.setString("imagePath", "l/media/black_section_info.png");
		}

		/*
		 * Emergency
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIDetailTab");
			item.setString("title", "Emergency Information");
			item.setString("locationTitle", "Emergency Information");
			item.setString("imagePath", "l/media/black_category_medical.png");
		}

		/*
		 * SOCIAL
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			// Points at TabHIMainSocialMedia, whose TAB_ID is HIMainSocialMediaTab.
			item.setString("id", TabHIMainSocialMedia.TAB_ID);
			item.setString("title", "Social Media");
			item.setString("imagePath", "l/media/social_media_dark.png");
		}

		/*
		 * Feedback
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			// The feedback and rate entries have no url or theme, only an id, a title and an icon.
			item.setString("id", "HIFeedbackTab");
			item.setString("title", "Report a Problem with this App");
			item.setString("imagePath", "l/media/black_feedback.png");
		}

		/*
		 * Rate
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIRateTab");
			item.setString("title", "Rate this app on the App Store");
			item.setString("imagePath", "l/media/glyphicons_thumbs_up.png");
		}

	}

}
