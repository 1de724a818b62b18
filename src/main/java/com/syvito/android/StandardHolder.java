package com.syvito.android;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

/**
 * Holds the views of one list row and fills them from an item. The adapter keeps one holder as a
 * prototype and clones it for each new row.
 */
public class StandardHolder {

	protected View sectionHeaderWrapper;
	protected TextView sectionHeader;
	protected ImageView icon;
	protected TextView distance;
	protected TextView title;
	protected TextView summary;
	protected TextView other;
	protected ImageView arrow;

	public StandardHolder() {
	}

	/**
	 * A fresh holder of the same kind, not yet attached to a row.
	 */
	@Override
	public StandardHolder clone() {
		return new StandardHolder();
	}

	/**
	 * Finds the row's views. Views the row layout does not have stay null.
	 */
	public void attach(View _row) {
		sectionHeaderWrapper = _row.findViewById(R.id.sectionHeaderWrapper);
		sectionHeader = (TextView) _row.findViewById(R.id.sectionHeader);
		icon = (ImageView) _row.findViewById(R.id.icon);
		distance = (TextView) _row.findViewById(R.id.distance);
		title = (TextView) _row.findViewById(R.id.title);
		summary = (TextView) _row.findViewById(R.id.summary);
		other = (TextView) _row.findViewById(R.id.other);
		arrow = (ImageView) _row.findViewById(R.id.arrow);
	}

	public void bind(AbstractItem _item, StandardGraphics _graphics) {
		bindSectionHeader(_item.getString("_sectionHeader", null));
		if (title != null) {
			title.setText(_item.getTitle());
			title.setTypeface(_graphics.isStyled() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
		bindText(summary, _graphics.isSummaryHidden() ? null : _item.getSummary());
		bindText(distance, _graphics.isDistanceHidden() ? null : _item.getDistance());
		bindText(other, _item.getString("_annotation", null));
		if (icon != null) {
			Object bitmap = _graphics.isIconHidden() ? null : _item.getIconBitmap();
			icon.setImageBitmap((Bitmap) bitmap);
			icon.setVisibility(_graphics.isIconHidden() ? View.GONE : View.VISIBLE);
		}
		if (arrow != null) {
			arrow.setVisibility(_graphics.isArrowHidden() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Fills the row with just a message (the empty list's row).
	 */
	public void bindMessage(String _message) {
		bindSectionHeader(null);
		if (title != null) {
			title.setText(_message);
			title.setTypeface(Typeface.DEFAULT);
		}
		bindText(summary, null);
		bindText(distance, null);
		bindText(other, null);
		if (icon != null) {
			icon.setImageBitmap(null);
			icon.setVisibility(View.GONE);
		}
		if (arrow != null) {
			arrow.setVisibility(View.GONE);
		}
	}

	private void bindSectionHeader(String _header) {
		if (sectionHeader != null) {
			sectionHeader.setText(StringHelper.unnulled(_header));
		}
		if (sectionHeaderWrapper != null) {
			sectionHeaderWrapper.setVisibility(StringHelper.isEmpty(_header) ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Shows _text, or hides the view when it is empty.
	 */
	private static void bindText(TextView _view, String _text) {
		if (_view != null) {
			_view.setText(StringHelper.unnulled(_text));
			_view.setVisibility(StringHelper.isEmpty(_text) ? View.GONE : View.VISIBLE);
		}
	}
}
