package com.syvito.clients;

import org.jsonx.JSONObject;

/**
 * The "Announcements" tab: the listings of the theme its record names.
 */
public class TabHIAnnouncements extends TabHIListings
	{

	public TabHIAnnouncements( JSONObject _d )
		{
		super(_d);
		}

	}
