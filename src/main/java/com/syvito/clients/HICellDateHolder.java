/*
 * Holds the button of one slider cell: configure finds it once, then update sets its two-line
 * label and selected state.
 */
package com.syvito.clients;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.syvito.android.R;
import com.syvito.helper.DateHelper;

import java.util.Date;

public class HICellDateHolder {

    Button uiDateButton;

    /**
     * Must run before update, which uses uiDateButton.
     */
    public void configure(Context _context, View _view) {

        uiDateButton = (Button) _view.findViewById(R.id.uiDateButton);
    }

    public void update(Context _context, Date _date, boolean _isSelectedDate) {
        // A null date leaves the button's text and selected state as they were.
        if (_date != null) {
            // The weekday goes on the first line, and the day of month and month on the second.
            uiDateButton.setText(String.format("%s\n%d %s", DateHelper.formatWeekday3(_date), DateHelper.getDayOfMonth(_date), DateHelper.formatMonth3(_date)));
            uiDateButton.setSelected(_isSelectedDate);
        }
    }

}
