package com.syvito.android;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.syvito.common.AbstractApp;
import com.syvito.helper.StringHelper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jsonx.JSONException;
import org.jsonx.JSONObject;

/**
 * The app's configuration, read from the raw resource app.json, and the destination's plain
 * styling of list screens. DAB.createIfNeeded creates the one instance.
 */
public class App extends AbstractApp {

	public static final String DESTINATION_EMERALDCOAST = "emeraldcoast";

	static final int BACKGROUND_COLOR = 0xFFF2F2F2;
	static final int DIVIDER_COLOR = 0xFFC8C8C8;

	public static App instanceApp;

	public App(Context _context) {
		super(readConfig(_context));
		instanceApp = this;
	}

	private static JSONObject readConfig(Context _context) {
		try {
			return new JSONObject(new String(DAB.readRaw(_context, R.raw.app), StandardCharsets.UTF_8));
		} catch (IOException x) {
			throw new IllegalStateException("cannot read the app config R.raw.app", x);
		} catch (JSONException x) {
			throw new IllegalStateException("the app config R.raw.app is not a JSON object", x);
		}
	}

	public static boolean isDestination_emeraldcoast() {
		return StringHelper.isSame(instanceApp.getDestinationID(), DESTINATION_EMERALDCOAST);
	}

	/**
	 * Gives the page behind a list its background colour.
	 */
	public void setupBackgroundView(View _view) {
		if (_view != null) {
			_view.setBackgroundColor(BACKGROUND_COLOR);
		}
	}

	/**
	 * Gives a list the background colour and a thin divider between rows.
	 */
	public void setupListView(ListView _listView) {
		_listView.setBackgroundColor(BACKGROUND_COLOR);
		_listView.setCacheColorHint(BACKGROUND_COLOR);
		_listView.setDivider(new ColorDrawable(DIVIDER_COLOR));
		_listView.setDividerHeight(1);
	}
}
