package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvito.android.AbstractTab;
import com.syvito.common.AbstractApp;

import org.jsonx.JSONObject;

/**
 * The feedback tab: an e-mail to the address the app config gives ("feedbackEmail"), with the
 * entry's title as its subject.
 */
public class TabHIFeedback extends AbstractTab
	{

	public TabHIFeedback( JSONObject _d )
		{
		super(_d);
		}

	@Override
	public void startActivity( Activity _activity )
		{
		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:" + AbstractApp.instance.getString("feedbackEmail",null)));
		intent.putExtra(Intent.EXTRA_SUBJECT,this.getTitle());
		_activity.startActivity(intent);
		}

	}
