/*
 * Turns a first day and a list of selectable days into weekly pages. The page count is the number
 * of weeks from firstDate to the last date, and each page is built on demand as seven day views.
 * Live pages are tracked so a new selection can update their marks in place. getItemPosition
 * returning POSITION_NONE makes every data change rebuild all pages. A day click selects that day,
 * scrolls to it, then tells the listener.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydato.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The schedule's strip of days, one week a page, starting at a given first day. Days that have
 * sessions can be picked; the picked day is marked.
 */
public class WeekPagerView extends ViewPager {

    /**
     * One day in milliseconds, used to turn a time difference into a day count.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Pages currently alive, added in instantiateItem and removed in destroyItem.
     */
    private final List<LinearLayout> pages = new ArrayList<>();
    private Calendar firstDate;
    /**
     * The last entry is taken as the latest day, so the list should be in date order.
     */
    private List<Calendar> dates = new ArrayList<>();
    private Calendar selectedDate;
    private Listener listener;

    public WeekPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new WeekAdapter());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // Each call adds another page change listener, and earlier ones stay.
        addOnPageChangeListener(listener);
    }

    /**
     * The weeks run from firstDate to the last of the dates; the dates (at midnight GMT, like
     * firstDate) are the days that can be picked.
     */
    public void setDates(Calendar firstDate, List<Calendar> dates) {
        // Cloned so later changes to the caller's calendar don't shift the weeks.
        this.firstDate = (Calendar) firstDate.clone();
        this.dates = new ArrayList<>(dates);
        // Recomputes the page count and, through POSITION_NONE, rebuilds every page.
        getAdapter().notifyDataSetChanged();
        if (selectedDate != null) {
            // Brings an earlier selection back into view now that the weeks are known.
            setCurrentItem(getWeek(selectedDate), false);
        }
    }

    public Calendar getFirstDateOfWeek(int position) {
        Calendar date = (Calendar) firstDate.clone();
        // For example, position 2 gives firstDate plus 14 days.
        date.add(Calendar.DAY_OF_YEAR, position * 7);
        return date;
    }

    public void setSelectedDate(Calendar date, boolean smoothScroll) {
        selectedDate = (Calendar) date.clone();
        // Updates only live pages; pages built later pick up the selection in createPage.
        for (LinearLayout page : pages) {
            for (int i = 0; i < page.getChildCount(); i++) {
                DayView day = (DayView) page.getChildAt(i);
                day.setSelectedState(isSameDay(day.getCalendar(), selectedDate));
            }
        }
        // Before setDates there are no weeks to scroll to; setDates scrolls later instead.
        if (firstDate != null) {
            setCurrentItem(getWeek(selectedDate), smoothScroll);
        }
    }

    private int getWeekCount() {
        if (firstDate == null || dates.isEmpty()) {
            return 0;
        }
        // For example, a last date 20 days after firstDate is in week 2, which gives 3 pages.
        return getWeek(dates.get(dates.size() - 1)) + 1;
    }

    private int getWeek(Calendar date) {
        // Rounded rather than truncated, so a difference slightly short of whole days still counts
        // them; for example, 6.9 days rounds to 7, giving week 1.
        long days = Math.round((date.getTimeInMillis() - firstDate.getTimeInMillis()) / (double) DAY_MILLIS);
        // Dates before firstDate give a negative count and fall into week 0.
        return Math.max(0, (int) (days / 7));
    }

    /**
     * Linear scan over dates, run once for each of the seven days a page builds.
     */
    private boolean isSelectable(Calendar date) {
        for (Calendar selectable : dates) {
            if (isSameDay(selectable, date)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        // Compares year and day of year in each calendar's own time zone, ignoring the time of
        // day.
        return first != null && second != null
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    private LinearLayout createPage(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A fresh copy, so advancing it day by day leaves firstDate untouched.
        Calendar date = getFirstDateOfWeek(position);
        for (int i = 0; i < 7; i++) {
            final DayView day = (DayView) inflater.inflate(R.layout.view_week_day, page, false);
            // Width 0 with weight 1 splits the page into seven equal columns.
            day.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            day.setDate(date, isSelectable(date));
            day.setSelectedState(isSameDay(date, selectedDate));
            day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on a disabled day are ignored.
                    if (day.isEnabled()) {
                        // Scrolls smoothly; the listener is told only after the marks have moved.
                        setSelectedDate(day.getCalendar(), true);
                        if (listener != null) {
                            listener.onDateSelected(day.getCalendar());
                        }
                    }
                }
            });
            page.addView(day);
            date.add(Calendar.DAY_OF_YEAR, 1);
        }
        return page;
    }

    private class WeekAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getWeekCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout page = createPage(container, position);
            container.addView(page);
            pages.add(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removed by identity, matching the page added in instantiateItem.
            pages.remove(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed on notifyDataSetChanged, so all are destroyed and
            // rebuilt with the new dates.
            return POSITION_NONE;
        }
    }

    /**
     * Also registered as a page change listener in setListener, so it hears week swipes as well as
     * day picks.
     */
    public interface Listener extends OnPageChangeListener {
        void onDateSelected(Calendar calendar);
    }
}
