package com.syvito.clients;

import android.widget.ListView;

import com.syvito.android.AbstractTab;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;

import org.jsonx.JSONObject;

/**
 * The launcher, and the screen of every menu tab: it lists the entries of the current TabHIMain
 * (started bare, the main menu TabHIMainOptions), titled by the IKEY_TITLE it was started with.
 * An entry clicked opens the tab its "id" names. When the screens above it have closed for a
 * pending tab navigation, it opens that tab.
 */
public class ActivityHIMain extends AbstractActivityHIList
	{

	TabHIMain tab;

	@Override
	protected void onResume()
		{
		super.onResume();

		// This screen's menu is current again, as it was when the screen was made.
		this.tab.makeCurrentTab();

		if( AbstractTab.hasNavigateToTab() )
			{
			AbstractTab next = AbstractTab.getNavigateToTab();
			// A target location stays pending: the lists that open it clear it.
			if( AbstractTab.getNavigateToTabLocation() == null )
				{
				AbstractTab.clearNavigateToTab();
				}
			next.startActivity(this);
			}

		AbstractDAB.recheckForUpdates();
		}

	public void uiListView_onItemClick( ListView _listView, Object _item )
		{
		HIHelper.openMenuItem(this,(AbstractItem) _item);
		}

	@Override
	protected void _configureData()
		{
		AbstractTab current = AbstractTab.getCurrentTab();
		if( current instanceof TabHIMain )
			{
			this.tab = (TabHIMain) current;
			}
		else
			{
			this.tab = new TabHIMainOptions(new JSONObject());
			this.tab.makeCurrentTab();
			}
		this.items = this.tab.getItems();
		}

	/**
	 * Titled by the IKEY_TITLE the menu tab gave, else (started bare) by the app's label.
	 */
	@Override
	void _showItems()
		{
		this.uiListView.setAdapter(HIHelper.makeMenuAdapter(this,this.items));
		String title = this.getIntent().getStringExtra("IKEY_TITLE");
		this.uiNavTitle.setText(title != null ? title : this.getTitle());
		}

	}
