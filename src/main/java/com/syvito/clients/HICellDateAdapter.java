/*
 * Supplies one date cell per Date in items for the horizontal slider, marking the cell that falls
 * on the same day as ActivityHIWhatsOn.selectedDate. Cell views are inflated once and reused
 * through an HICellDateHolder kept in the view's tag.
 */
package com.syvito.clients;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvito.android.R;
import com.syvito.helper.DateHelper;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class HICellDateAdapter extends BaseAdapter {

    /**
     * Package-private: ActivityHIWhatsOn replaces this list directly and then calls
     * notifyDataSetChanged.
     */
    List<Date> items;
    Context context;
    LayoutInflater inflater;

    public HICellDateAdapter(Context _context, List<Date> _items) {
        super();

        this.items = _items;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (items == null)
            items = Collections.emptyList();

        this.context = _context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int _position) {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return _position;
    }

    @Override
    public Object getItem(int _position) {
        return items.get(_position);
    }

    @Override
    public View getView(int _position, View _view, ViewGroup _viewGroup) {

        HICellDateHolder holder;

        // A recycled view already carries its holder in the tag, so inflation and findViewById
        // happen once per view.
        if (_view == null) {
            // root view
            _view = inflater.inflate(R.layout.hi_slider_cell, null);

            // holder describes static layout
            holder = new HICellDateHolder();
            holder.configure(context, _view);

            // attach holder to root view
            _view.setTag(holder);

        } else {
            // unpack holder based on static layout
            holder = (HICellDateHolder) _view.getTag();
        }

        // A position past the end leaves the view showing its previous content.
        if (_position < items.size()) {
            Date date = items.get(_position);

            // Read fresh on every call, so notifyDataSetChanged after selectedDate changes moves
            // the highlight.
            boolean isSelectedDate = DateHelper.isSameDate(ActivityHIWhatsOn.selectedDate, date);
            holder.update(context, date, isSelectedDate);
        }

        return _view;
    }

}
