package com.syvito.android;

import android.app.Activity;

import com.syvito.common.AbstractItem;

import java.util.List;

/**
 * Icon-title-text row adapter: the item adapter with the "itt" row layout unless another row
 * layout is given.
 */
public class ITTAdapter extends AbstractITAdapter {

	public ITTAdapter(Activity _activity, List<? extends AbstractItem> _items, Delegate _delegate) {
		this(R.layout.itt, _activity, _items, _delegate);
	}

	public ITTAdapter(int _layoutID, Activity _activity, List<? extends AbstractItem> _items, Delegate _delegate) {
		super(_layoutID, _activity, _items, _delegate);
	}
}
