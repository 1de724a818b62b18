package com.syvito.clients;

import com.syvito.common.ItemJSON;

/**
 * An entry of a client feed, backed by its JSON record. Reading it may need the user to log in
 * ("login_required").
 */
public class CCFeedItem extends ItemJSON
	{

	public boolean isLoginRequired()
		{
		return ItemJSON.getBoolean(this.getD(),"login_required",false);
		}

	}
