// Stand-in for outside code: the banner ad service (an ad network SDK), which is not available
// here. It shows no ads; it only logs the ad lifecycle of the screen it belongs to.
package com.syvito.android;

import android.app.Activity;

import com.syvito.helper.LogHelper;

/**
 * Banner ad lifecycle of one screen. While deactivated (e.g. on search screens) no ad is asked
 * for.
 */
public class BannerAdHolder {

	private boolean activated = true;

	public BannerAdHolder() {
	}

	public void onCreate(Activity _activity) {
		LogHelper.debug(true, this, "onCreate", "activity=", _activity);
	}

	public void onResume(Activity _activity) {
		if (activated) {
			LogHelper.debug(true, this, "onResume", "banner ad requested", "activity=", _activity);
		} else {
			LogHelper.debug(true, this, "onResume", "deactivated - no banner ad", "activity=", _activity);
		}
	}

	public void onDestroy(Activity _activity) {
		LogHelper.debug(true, this, "onDestroy", "activity=", _activity);
	}

	public void setActivated(boolean _activated) {
		activated = _activated;
	}
}
