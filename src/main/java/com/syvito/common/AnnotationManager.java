/*
 * Keeps favourite location guids in memory and writes them to private preferences on each change;
 * instance() lazily builds the single manager from AbstractDAB's context.
 */
package com.syvito.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The user's annotations of locations: the favourites, kept by guid in the app's preferences so
 * that they survive a restart.
 */
public class AnnotationManager {

	private static final String PREFERENCES = "annotations";
	private static final String KEY_FAVORITES = "favorites";

	private static AnnotationManager singleton = null;

	private final SharedPreferences preferences;
	private final Set<String> favorites;

	private AnnotationManager(Context _context) {
		preferences = _context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Copied, since the set that getStringSet returns must not be modified.
		favorites = new HashSet<String>(preferences.getStringSet(KEY_FAVORITES, new HashSet<String>()));
	}

	public static synchronized AnnotationManager instance() {
		if (singleton == null) {
			singleton = new AnnotationManager(AbstractDAB.instance.getContext());
		}
		return singleton;
	}

	public synchronized void setFavorite(Location _location, boolean _isFavorite) {
		// add and remove report whether the set changed, so repeating a call writes nothing.
		boolean changed = _isFavorite ? favorites.add(_location.getGUID()) : favorites.remove(_location.getGUID());
		if (changed) {
			// A fresh copy is stored, and commit writes synchronously.
			preferences.edit().putStringSet(KEY_FAVORITES, new HashSet<String>(favorites)).commit();
		}
	}

	public synchronized boolean isFavorite(Location _location) {
		return favorites.contains(_location.getGUID());
	}
}
