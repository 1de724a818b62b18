/*
 * Abstract base for settings entries shown as items. It keeps the icon bitmap given at
 * construction and returns null for summary, GUID, content, distance and location. Subclasses
 * supply the title and launch their screen through startActivity.
 */
package com.syvito.android;

import android.app.Activity;
import android.graphics.Bitmap;

import com.syvito.common.AbstractItem;
import com.syvito.common.LL;

import java.util.Comparator;

public abstract class Settings implements AbstractItem {
	
	public boolean isSM() { return false; }
	
	public boolean isValid() { return true; }
	
	public boolean isConfigured() { return false; }
	
	public abstract void startActivity(Activity _activity);
	
    private Bitmap icon = null;
    public Settings(Bitmap _icon) {
        super();
    	this.icon = _icon;
    }
    
	@Override
	public Bitmap getIconBitmap() {
		return this.icon;
	}

	@Override
	public String getSummary() {
		return null;
	}

	@Override
	public String getGUID() {
		return null;
	}

	@Override
	public String getContent() {
		return null;
	}

	@Override
	public String getDistance() {
		return null;
	}

	@Override
	public LL getLL() {
		return null;
	}
	
	/**
	 * Orders by title with String.compareTo, so case-sensitive.
	 */
	public static class SettingsComparator implements Comparator<Object> {
		public int compare(Object _l, Object _r) {
            // Passing anything other than a Settings throws ClassCastException, and a null title
            // from the left entry throws NullPointerException.
            Settings l = (Settings) _l;
            Settings r = (Settings) _r;
            return l.getTitle().compareTo(r.getTitle());
		}
		/**
		 * Equality is by identity only, so two separate comparator instances never count as equal.
		 */
		public boolean equals(Object _a) { 
			return this == _a; 
		}
	}
}
