/*
 * Builds two fixed spinner entries at construction and never changes them afterwards. The My
 * Schedule title comes from the guide's stored menu items, with a string resource as fallback.
 * Since the order depends on showMyScheduleFirst, positions 0 and 1 swap meanings between the two
 * cases, and callers should tell the entries apart by SpinnerItem.type rather than by position.
 */
package com.sydato.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;

import java.util.ArrayList;
import java.util.List;

/**
 * The action bar's switch between the full schedule and My Schedule. The view the schedule opens
 * with comes first: My Schedule when it is to be shown, the full schedule otherwise.
 */
public class ScheduleSpinnerAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Always exactly two entries, fixed once the constructor returns.
     */
    private final List<SpinnerItem> items = new ArrayList<>();

    /**
     * title names the full-schedule entry; guideId selects whose stored menu items are read for
     * the other entry.
     */
    public ScheduleSpinnerAdapter(Context context, boolean showMyScheduleFirst, String title, int guideId) {
        inflater = LayoutInflater.from(context);
        SpinnerItem schedule = new SpinnerItem(SpinnerItem.SCHEDULE, title);
        SpinnerItem mySchedule = new SpinnerItem(SpinnerItem.MY_SCHEDULE, getMyScheduleTitle(context, guideId));
        // For example, true gives [MY_SCHEDULE, SCHEDULE], so position 0 is My Schedule; false
        // gives the reverse.
        if (showMyScheduleFirst) {
            items.add(mySchedule);
            items.add(schedule);
        } else {
            items.add(schedule);
            items.add(mySchedule);
        }
    }

    /**
     * The name of the guide's My Schedule module, if it has one.
     */
    private static String getMyScheduleTitle(Context context, int guideId) {
        // Null when nothing is stored for this guide.
        MenuItemsPersistence menuItems = Persistence.MENU_ITEMS_PERSISTENCE.get(guideId);
        GuideMenuItem menuItem = menuItems != null ? menuItems.getMyScheduleMenuItem() : null;
        // Falls back to the resource string when there is no store, no My Schedule item, or an
        // item without a name.
        return menuItem != null && menuItem.getName() != null ? menuItem.getName() : context.getString(R.string.MY_SCHEDULE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // Reuses the given view as is; the cast assumes convertView was made from one of the two
        // single-TextView layouts used here.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
        view.setText(getItem(position).title);
        return view;
    }

    /**
     * type is SCHEDULE or MY_SCHEDULE; title is the text shown in both the closed spinner and its
     * dropdown.
     */
    public static class SpinnerItem {
        public static final int SCHEDULE = 0;
        public static final int MY_SCHEDULE = 1;

        public final int type;
        public final String title;

        /**
         * Private, so only the adapter creates entries.
         */
        private SpinnerItem(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }
}
