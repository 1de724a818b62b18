package com.syvito.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvito.common.AbstractItem;
import com.syvito.common.AbstractItemAdapter;

import java.util.List;

/**
 * List adapter over AbstractItems. Each row is inflated from the row layout and filled by a
 * StandardHolder cloned from the prototype holder; an empty list shows one row with the
 * no-results message, when there is one.
 */
public abstract class AbstractITAdapter extends BaseAdapter {

	/**
	 * What the screen using the adapter adds to it.
	 */
	public interface Delegate {
		public AbstractItemAdapter getItemAdapter();
		/**
		 * Called once for each new row's holder.
		 */
		public void customizeHolder(StandardHolder holder);
	}

	// ========== Member Variables ==========
	protected Activity activity;
	protected List<? extends AbstractItem> items;
	protected Delegate delegate;
	protected int layoutID;
	protected StandardGraphics standardGraphics = new StandardGraphics();
	protected StandardHolder standardHolder = new StandardHolder();
	protected String noResultsMessage = null;

	protected AbstractITAdapter(int _layoutID, Activity _activity, List<? extends AbstractItem> _items, Delegate _delegate) {
		layoutID = _layoutID;
		activity = _activity;
		items = _items;
		delegate = _delegate;
	}

	public void setStandardGraphics(StandardGraphics _standardGraphics) {
		standardGraphics = _standardGraphics;
	}

	public void setStandardHolder(StandardHolder _standardHolder) {
		standardHolder = _standardHolder;
	}

	public void setNoResultsMessage(String _noResultsMessage) {
		noResultsMessage = _noResultsMessage;
	}

	private boolean isShowingNoResults() {
		return items.isEmpty() && noResultsMessage != null;
	}

	// ========== BaseAdapter ==========
	@Override
	public int getCount() {
		return isShowingNoResults() ? 1 : items.size();
	}

	@Override
	public AbstractItem getItem(int _position) {
		return isShowingNoResults() ? null : items.get(_position);
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return !isShowingNoResults();
	}

	/**
	 * The no-results row cannot be clicked.
	 */
	@Override
	public boolean isEnabled(int _position) {
		return !isShowingNoResults();
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		View row = _convertView;
		StandardHolder holder;
		if (row == null) {
			row = activity.getLayoutInflater().inflate(layoutID, _parent, false);
			holder = standardHolder.clone();
			holder.attach(row);
			if (delegate != null) {
				delegate.customizeHolder(holder);
			}
			row.setTag(holder);
		} else {
			holder = (StandardHolder) row.getTag();
		}
		if (isShowingNoResults()) {
			holder.bindMessage(noResultsMessage);
		} else {
			holder.bind(items.get(_position), standardGraphics);
		}
		return row;
	}
}
