package com.syvito.provider;

import android.app.TabActivity;

/**
 * Base of the tab screens that show data from the providers. A subclass that needs location
 * updates while it is shown creates the providerHelper and passes its lifecycle on to it.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractProviderActivityTab extends TabActivity {

	/**
	 * null until a subclass creates it.
	 */
	protected ProviderHelper providerHelper;
}
