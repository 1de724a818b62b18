// Stand-in for outside code: the third-party devsmart HorizontalListView widget, which is not in
// the SDK. A small working replacement, not the original source.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows the adapter's views in one row, left to right. A drag scrolls the row; a tap on an item
 * (or a click on its view) reports the item to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int scrollOffset = 0;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	private final View.OnClickListener childClick = new View.OnClickListener() {
		@Override
		public void onClick(View _view) {
			int position = indexOfChild(_view);
			if (position >= 0) {
				performItemClick(_view, position, adapter.getItemId(position));
			}
		}
	};

	private final GestureDetector gestures;

	public HorizontalListView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		gestures = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent _e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent _e) {
				View child = childAtX((int) _e.getX());
				if (child != null) {
					child.performClick();
				}
				return child != null;
			}

			@Override
			public boolean onScroll(MotionEvent _e1, MotionEvent _e2, float _dx, float _dy) {
				scrollRowTo((int) (scrollOffset + _dx));
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter _adapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = _adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollOffset = 0;
		populate();
	}

	/**
	 * There is no selected item.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls the row so that the item at _position starts at the left edge, as far as it can.
	 */
	@Override
	public void setSelection(int _position) {
		if (_position >= 0 && _position < getChildCount()) {
			int left = 0;
			for (int i = 0; i < _position; i++) {
				left += getChildAt(i).getMeasuredWidth();
			}
			scrollRowTo(left);
		}
	}

	// Children are made afresh from the adapter; the old ones are handed back as convert views.
	private void populate() {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			child.setOnClickListener(childClick);
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	private View childAtX(int _x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (_x >= child.getLeft() && _x < child.getRight()) {
				return child;
			}
		}
		return null;
	}

	private void scrollRowTo(int _offset) {
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		scrollOffset = Math.max(0, Math.min(_offset, width - (getWidth() - getPaddingLeft() - getPaddingRight())));
		requestLayout();
	}

	@Override
	protected void onMeasure(int _widthSpec, int _heightSpec) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(_heightSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), _widthSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), _heightSpec));
	}

	@Override
	protected void onLayout(boolean _changed, int _left, int _top, int _right, int _bottom) {
		int x = getPaddingLeft() - scrollOffset;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	// Every touch goes to the gesture detector, so taps on buttons inside an item count as item
	// taps.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent _event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent _event) {
		return gestures.onTouchEvent(_event);
	}
}
