package com.syvito.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syvito.common.Location;
import com.syvito.helper.StringHelper;

/**
 * The "Details" tab of a location: when it is on, its address and how to reach it, each shown
 * only when the location has it.
 */
public class ActivityLocationAttributes extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_attr);

		Location location = AbstractTab.getCurrentTab().getLocation();
		StringBuilder text = new StringBuilder();
		appendAttribute(text, "When", location.getEventInfo());
		appendAttribute(text, "Address", location.getAddressLong("\n"));
		appendAttribute(text, "Phone", location.getPhone());
		appendAttribute(text, "E-Mail", location.getEMail());
		appendAttribute(text, "Web", location.getURL());
		((TextView) findViewById(R.id.attrTextView)).setText(text.toString());
	}

	private static void appendAttribute(StringBuilder _text, String _label, String _value) {
		if (!StringHelper.isEmpty(_value)) {
			if (_text.length() > 0) {
				_text.append("\n\n");
			}
			_text.append(_label).append(":\n").append(_value);
		}
	}
}
