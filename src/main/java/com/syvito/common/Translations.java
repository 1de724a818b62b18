/*
 * Holds English interface labels as public static strings that any class can read or reassign,
 * plus a translate hook that hands back whatever text it is given.
 */
package com.syvito.common;

public class Translations
{
	public static String DISCOVER_ANYWHERE = "Discover Anywhere Mobile";

	public static String HOME = "Home";
	
	public static String BACK = "Back";
	public static String MORE = "More";
	public static String ACTIONS = "Actions";
	public static String LOCATION = "Location";
	
	public static String EVENTS ="Events";
	
	public static String FAVORITES ="Favorites";
	public static String WHATS_NEARBY ="What's Nearby";
	public static String WHATS_NEAR_ME ="What's Near Me";
	public static String WELCOME = "Welcome";
	public static String TODAY = "Today";
	
	// FUNCTION: translate
	/** returns the value unchanged */
	public static String translate(String display, String group)
	{
		// The group argument is ignored and nothing is looked up, so a null display comes back as
		// null.
		return display;
	}
	
	
	// months - short names
	public static String[] months3 = new String[]{
		"Jan","Feb","Mar","Apr",
		"May","Jun","Jul","Aug",
		"Sep","Oct","Nov","Dec","XXX","XXX"
	};
	
}
