/*
 * Lists the scheduled events of one theme's locations for a single day, chosen from a horizontal
 * slider of upcoming start dates. onCreate resolves the current tab, binds views and collects the
 * theme's LocationDB entries. Each onResume rebuilds the slider dates, refills the event list for
 * the selected date, creates both adapters on first use and refreshes the update status line.
 * selectedDate is static, so it is shared by every instance and read by HICellDateAdapter to
 * highlight the selected cell. Tapping a cell changes selectedDate, then refills the same items
 * list and notifies the list adapter.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractDAB;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.Location;
import com.syvito.common.LocationDB;
import com.syvito.common.PostHelper;
import com.syvito.common.Theme;
import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jsonx.JSONObject;

public class ActivityHIWhatsOn extends AbstractActivityHIDrawerBasic {

    /**
     * Used both as the title the theme is looked up by and as the analytics label.
     */
    public static final String THEME_NAME = "What's On";
    public ImageButton uiOpenCloseButton;
    public View uiNavView;
    public TextView uiNavTitle;
    public ImageView uiNavIcon;
    public View uiView;
    public ListView uiListView;
    public TextView uiUpdateStatus;
    public HorizontalListView uiSliderHorizontalListView;

    List<LocationDB> locations;
    List<AbstractItem> items;
    Theme theme;
    private HICellDateAdapter cellDateAdapter;
    private ITTAdapter listViewAdapter;
    /**
     * Starts as the moment the class loads and outlives any one activity, so a date picked earlier
     * is kept when the screen is reopened, unless _updateSliderDates finds it is no longer
     * offered.
     */
    public static Date selectedDate = new Date();
    public String guid;
    private TabHIWhatsOn tab;

    @Override
    public void onCreate(Bundle _bundle) {

        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);

        super.onCreate(_bundle);

        Intent intent = getIntent();
        AbstractTab.commonActivityIntentSetup(this, intent);

        // On a missing or wrongly typed tab, returning here skips setContentView and
        // _configureData, so locations stays null and the resume steps that need it do nothing.
        try {
            this.tab = (TabHIWhatsOn) AbstractTab.getCurrentTab();
            if (tab == null) {
                LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", "tab=", tab);
                return;
            }
        } catch (ClassCastException x) {
            LogHelper.error(true, this, "onCreate", "this should never happen - almost certainly a programming error", x);
            return;
        }

        setContentView(R.layout.hi_wrapper_whatson);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);

        // Fills theme and locations, which every later resume step depends on.
        _configureData();
        _configureDrawerData();
        _configureDrawerUI();

        // Runs after views are bound, so restored state has views to land on.
        UIBundleHelper.restoreActivityStateFromBundle(this, _bundle);
        PostHelper.onCreate(this);
    }

    @Override
    protected void onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        // Items must exist before _configureUI, which creates the list adapter on the first
        // resume. Items are filtered using selectedDate as _updateSliderDates leaves it.
        _updateSliderDates();
        _updateItems();
        _configureUI();
        _updateUpdateStatus();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _bundle) {
        super.onSaveInstanceState(_bundle);
        UIBundleHelper.saveActivityStateToBundle(this, _bundle);
    }

    public void uiListView_onItemClick(ListView _listView, Object _item) {

        LogHelper.debug(true, this, "uiListView_onItemClick", "CLICKED", "_listView=", _listView, "_item=", _item);

        // Rows that are not AbstractItem are only logged; nothing is opened.
        if (!(_item instanceof AbstractItem)) {
            LogHelper.error(true, this, "uiListView_onItemClick", "unexpected type for _item", "class=", _item.getClass());
        } else {
            HIHelper.goListing(this, (AbstractItem) _item, true);
        }
    }

    public void onPostStatusUpdated(Intent _intent) {
        _updateUpdateStatus();
    }

    @Override
    public void onPostDatabaseUpdated(Intent _intent) {
        _updateUpdateStatus();
    }

    /**
     * Hides the label when the status is empty; leaves it untouched when the view is not bound or
     * AbstractDAB.instance is null.
     */
    public void _updateUpdateStatus() {
        if (uiUpdateStatus != null) {
            if (AbstractDAB.instance != null) {
                String status = AbstractDAB.instance.getUpdateStatus();
                if (StringHelper.isEmpty(status)) {
                    UIHelper.makeVisible(uiUpdateStatus, false);
                } else {
                    uiUpdateStatus.setText(status);
                    UIHelper.makeVisible(uiUpdateStatus, true);
                }
            }
        }
    }

    protected void _configureData() {
        theme = HIHelper.getThemeByTitle(THEME_NAME);
        // A missing theme leaves locations null, so the slider and list stay empty and
        // _configureUI logs locations=null on each resume.
        if (theme == null) {
            LogHelper.error(true, this, "getTheme", "UNEXPECTED MISSING THEME", "title=", THEME_NAME);
            return;
        }

        // TRACKING
        DAB.analyticsTrackGeneral(THEME_NAME);
        DAB.analyticsTrackTheme(theme);

        locations = new ArrayList<LocationDB>();

        // Locations of other types are dropped, so only LocationDB entries supply schedules.
        for(Location l : HIHelper.getLocationsForTheme(theme)) {
            if(l instanceof LocationDB) locations.add((LocationDB) l);
        }
    }

    protected void _updateSliderDates() {
        if (locations != null) {
            // today's date in ISO format
            final String today = DateHelper.isoFormatDate(null);

            // build set of all valid dates, in ISO format
            HashSet<String> startDates = new HashSet<String>();

            // collect all valid dates
            for (LocationDB location : locations) {
                for (JSONObject event : HIScheduleItem.getEventSchedule(location)) {
                    String event_start = ItemJSON.getString(event, "event_start", null);
                    // ISO date strings compare as text in calendar order, so this keeps events
                    // starting today or later. The set removes days that several events share. An
                    // event without a start is left out, as the list below leaves it out.
                    if (event_start != null && today.compareTo(event_start) <= 0) {
                        startDates.add(event_start);
                    }
                }
            }

            // convert all strings to dates
            final List<Date> dates = new ArrayList<Date>();
            // Strings that fail to parse are dropped rather than failing the whole slider.
            for (String d : startDates) {
                Date date = DateHelper.parseIsoDate(d);
                if (date != null) {
                    dates.add(date);
                }
            }

            // sort the dates
            Collections.sort(dates);

            // if selected date is not valid, select the first one
            boolean selectedDateFound = false;
            // Compared as formatted ISO strings, not with Date.equals, so only the formatted form
            // has to match. For example, a day picked on an earlier visit that has since passed is
            // no longer in dates, so the earliest upcoming day is selected instead. When dates is
            // empty, selectedDate is left as it was and the list is filled for that day.
            String sdate = DateHelper.isoFormatDate(selectedDate);
            for(Date date : dates) {
                if (StringHelper.isSame(sdate, DateHelper.isoFormatDate(date))) {
                    selectedDateFound = true;
                }
            }
            if(!selectedDateFound && dates.size() > 0) {
                // nope, selected date is not in range, select the first one
                selectedDate = dates.get(0);
            }

            // only create the adapter once
            if(cellDateAdapter == null) {
                // Later calls hand the adapter the dates they find, and refresh the highlight.
                cellDateAdapter = new HICellDateAdapter(this, dates);
                uiSliderHorizontalListView.setAdapter(cellDateAdapter);
                uiSliderHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int _position, long _id) {
                        // The list the adapter shows now, so the position maps to the tapped cell.
                        selectedDate = (Date) cellDateAdapter.getItem(_position);

                        // update slider dates and then listview
                        cellDateAdapter.notifyDataSetChanged();
                        _updateItems();
                        listViewAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // The list is swapped in directly, so notifyDataSetChanged must follow for the
                // slider to redraw.
                cellDateAdapter.items = dates;
                cellDateAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds items as the events of every location whose event_start matches selectedDate in its
     * formatted form. Each event row is a new JSONObject holding the location's fields, with the
     * event's fields put after them.
     */
    protected void _updateItems() {
        // make sure locations are present
        if (locations != null) {
            // allocate items if needed (once per activity)
            if (items == null) {
                // Allocated once and cleared afterwards, so the list handed to listViewAdapter
                // stays the same object across date changes.
                items = new ArrayList<AbstractItem>();
            } else {
                items.clear();
            }

            // re-collect schedule info
            String sdate = DateHelper.isoFormatDate(selectedDate);
            for (LocationDB location : locations) {
                for (JSONObject eventd : HIScheduleItem.getEventSchedule(location)) {
                    if(StringHelper.isSame(sdate, ItemJSON.getString(eventd, "event_start", null))) {
                        JSONObject nd = new JSONObject();
                        // Location fields go in first and event fields second, so the item carries
                        // both the place and the event.
                        nd.putAll(location.getD());
                        nd.putAll(eventd);
                        items.add(new HIScheduleItem(nd));
                    }
                }
            }

            // filter and sort
            HIScheduleItem.filterAndSortScheduleItems(items, null);
        }
    }

    /**
     * The background is set up on every resume. The list adapter is built only once, and the nav
     * title and icon are set only when the list view, locations and items are all present.
     */
    protected void _configureUI() {
        // background image
        HIHelper.setupBackgroundView(this, uiView);

        // listView
        if (uiListView == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected uiListView=null");
        } else if (locations == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected locations=null");
        } else if (items == null) {
            LogHelper.error(true, this, "_configureUI", "unexpected items=null");
        } else {
            if (listViewAdapter == null) {
                // Built over the items list itself, which _updateItems later clears and refills
                // before notifyDataSetChanged.
                listViewAdapter = new ITTAdapter(R.layout.hi_item_transit, this, items, null);

                // Rows show the distance but no icon or summary, unstyled.
                StandardGraphics graphics = new StandardGraphics();
                graphics.setIconHidden(true);
                graphics.setSummaryHidden(true);
                graphics.setDistanceHidden(false);
                graphics.setStyled(false);
                listViewAdapter.setStandardGraphics(graphics);

                HIHolder holder = new HIHolder();
                listViewAdapter.setStandardHolder(holder);

                // Shown when no event starts on the selected day.
                listViewAdapter.setNoResultsMessage("No listings");

                uiListView.setAdapter(listViewAdapter);
            }

            // nav title
            HIHelper.setNavTitle(this, uiNavTitle, theme);
            HIHelper.setNavIcon(this, uiNavIcon, theme);
        }
    }

}
