package com.syvito.clients;

import com.google.android.maps.MapActivity;

/**
 * An HI screen with the plain drawer (see HIDrawerActivity) that can host a MapView: the subclass
 * sets its hi_wrapper_* layout, then calls _configureDrawerData and _configureDrawerUI.
 */
public abstract class AbstractActivityHIDrawerMap extends MapActivity implements HIDrawerActivity
	{

	private final HIDrawer drawer = new HIDrawer(this);

	/**
	 * The map shows places, never a route.
	 */
	@Override
	protected boolean isRouteDisplayed()
		{
		return false;
		}

	@Override
	protected void onResume()
		{
		super.onResume();
		this.drawer.onResume();
		}

	/**
	 * Whether the drawer has its entries; subclasses check their own data.
	 */
	protected boolean isOK()
		{
		return this.drawer.isOK();
		}

	@Override
	public HIDrawer getDrawer()
		{
		return this.drawer;
		}

	}
