package com.syvito.clients;

import android.app.Activity;

/**
 * An HI screen with the plain drawer (see HIDrawerActivity): the subclass sets its hi_wrapper_*
 * layout, then calls _configureDrawerData and _configureDrawerUI.
 */
public abstract class AbstractActivityHIDrawerBasic extends Activity implements HIDrawerActivity
	{

	private final HIDrawer drawer = new HIDrawer(this);

	@Override
	public HIDrawer getDrawer()
		{
		return this.drawer;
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

	}
