/*
 * A menu tab listing three social pages, each as a web tab item that carries its page address in
 * url. The options tab reaches it through TAB_ID. Opening it starts the main activity titled
 * Social Media with this tab's image path, then marks the tab current.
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

public class TabHIMainSocialMedia extends TabHIMain {

	/** Unique ID of this tab. */
	public static final String TAB_ID = "HIMainSocialMediaTab";

	public TabHIMainSocialMedia(JSONObject _d) {
		// Uses the same default icon as the options tab.
		this(_d, R.drawable.top_youtube);
	}

	protected TabHIMainSocialMedia(JSONObject _d, int _iconID) {
		super(_d, _iconID);
	}

	@Override
	public boolean needsDB() {
		return (true);
	}

	@Override
	public boolean isOK() {
		return (true);
	}

	@Override
	public void startActivity(Activity _currentActivity) {
		Intent next = new Intent();
		next.setClass(_currentActivity, ActivityHIMain.class);
		next.putExtra("IKEY_TITLE", "Social Media");
		next.putExtra("IKEY_IMAGE_PATH", StringHelper
				.unnulled(getString("imagePath", null)));
		_currentActivity.startActivity(next);
		this.makeCurrentTab();
	}

	/**
	 * Builds fresh items on every call. Each item pairs the HIWebTab id with a title, an icon path
	 * and a url, and the list order is the order in which they are added.
	 */
	@Override
	List<AbstractItem> getItems() {
		List<AbstractItem> items = new ArrayList<AbstractItem>();

		/*
		 * Social Media
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIWebTab");
			item.setString("title", "Facebook");
			item.setString("imagePath", "l/media/black_facebook.png");
			item.setString("url", "http://www.facebook.com/sunviewresort");
		}

		/*
		 * Social Media
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIWebTab");
			item.setString("title", "Twitter");
			item.setString("imagePath", "l/media/black_twitter.png");
			item.setString("url", "http://twitter.com/sunviewresort");
		}

		/*
		 * Social Media
		 */
		{
			ItemJSON item = new ItemJSON();
			items.add(item);
			item.setString("id", "HIWebTab");
			item.setString("title", "Instagram");
			item.setString("imagePath", "l/media/black_instagram.png");
			item.setString("url", "http://instagram.com/sunviewresort");
		}

		return items;
	}

}
