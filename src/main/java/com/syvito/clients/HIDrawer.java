package com.syvito.clients;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.helper.LogHelper;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * The plain drawer of an HI screen: the ListView uiDrawerListView of its hi_wrapper_* layout,
 * hidden at first, listing the main menu's entries and opening them as the main menu does. The
 * screen's uiOpenCloseButton shows and hides it.
 */
final class HIDrawer
	{

	private final Activity activity;
	private final AbstractTab tab;
	private List<AbstractItem> items;
	private ListView listView;

	/**
	 * Made with its screen, when the screen's own tab is the current one.
	 */
	HIDrawer( Activity _activity )
		{
		this.activity = _activity;
		this.tab = AbstractTab.getCurrentTab();
		}

	/**
	 * The tabs the drawer opens become current; back on this screen, its own tab is current again.
	 */
	void onResume()
		{
		if( this.tab != null )
			{
			this.tab.makeCurrentTab();
			}
		}

	/**
	 * Whether the entries have been loaded.
	 */
	boolean isOK()
		{
		return this.items != null;
		}

	/**
	 * Loads the main menu's entries afresh, so that their icons are read again.
	 */
	void configureData()
		{
		this.items = new TabHIMainOptions(new JSONObject()).getItems();
		}

	/**
	 * Fills the drawer with the entries and hides it. An entry clicked closes the drawer and is
	 * opened.
	 */
	void configureUI()
		{
		this.listView = (ListView) this.activity.findViewById(R.id.uiDrawerListView);
		if( this.listView == null )
			{
			LogHelper.error(true,this.activity,"_configureDrawerUI","the layout has no uiDrawerListView");
			return;
			}

		this.listView.setAdapter(HIHelper.makeMenuAdapter(this.activity,this.items));
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
			@Override
			public void onItemClick( AdapterView<?> _parent, View _view, int _position, long _id )
				{
				HIDrawer.this.listView.setVisibility(View.GONE);
				HIHelper.openMenuItem(HIDrawer.this.activity,(AbstractItem) _parent.getItemAtPosition(_position));
				}
			});
		this.listView.setVisibility(View.GONE);
		}

	/**
	 * Shows the drawer when it is hidden, hides it when it is shown.
	 */
	void toggle()
		{
		this.listView.setVisibility(this.listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}

	}
