package com.syvito.provider;

import android.app.Activity;

/**
 * Base of the plain (non-tab) screens that show data from the providers.
 */
public abstract class AbstractProviderActivity extends Activity {
}
