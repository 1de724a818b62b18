package com.syvito.clients;

import org.jsonx.JSONObject;

/**
 * The "Special Offers" tab: the listings of the theme its record names.
 */
public class TabHISpecialOffers extends TabHIListings
	{

	public TabHISpecialOffers( JSONObject _d )
		{
		super(_d);
		}

	}
