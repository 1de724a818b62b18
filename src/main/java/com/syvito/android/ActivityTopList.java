package com.syvito.android;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

/**
 * Settings shared by the tabbed screens.
 */
public class ActivityTopList {

	/**
	 * Opens the first tab, and hides the tab bar when there is only one tab to choose.
	 */
	public static void configureTabActivity(TabHost _tabHost) {
		_tabHost.setCurrentTab(0);
		TabWidget tabWidget = _tabHost.getTabWidget();
		tabWidget.setVisibility(tabWidget.getTabCount() > 1 ? View.VISIBLE : View.GONE);
	}
}
