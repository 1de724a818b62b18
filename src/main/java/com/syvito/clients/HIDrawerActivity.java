package com.syvito.clients;

import android.content.Intent;
import android.widget.ImageButton;

/**
 * What the two drawer base classes (AbstractActivityHIDrawerBasic and
 * AbstractActivityHIDrawerMap, one an Activity, the other a MapActivity) do with their drawer,
 * written here once. Public, because the view binding and the posts call these methods by
 * reflection.
 */
public interface HIDrawerActivity
	{

	/**
	 * The screen's own drawer.
	 */
	HIDrawer getDrawer();

	/**
	 * The drawer's entries are reloaded (their icons may have been updated).
	 */
	default void onPostDatabaseUpdated( Intent _intent )
		{
		this._configureDrawerData();
		this._configureDrawerUI();
		}

	default void _configureDrawerData()
		{
		this.getDrawer().configureData();
		}

	default void _configureDrawerUI()
		{
		this.getDrawer().configureUI();
		}

	/**
	 * Shows or hides the drawer.
	 */
	default void uiOpenCloseButton_onClick( ImageButton _button )
		{
		this.getDrawer().toggle();
		}

	}
