/*
 * Shows a month-and-year label above a WeekPagerView and keeps the label in step with what the
 * pager shows. setDates normalises the input through DateUtil (time removed, same dates in GMT),
 * sorts it, labels the first date's month and hands the pager a start date picked by getFirstDate.
 * setSelectedDate, selectCurrentDate, page changes and the pager's own date callback all update
 * the label, but only the pager's date callback is forwarded to the external Listener. Child views
 * are looked up in onFinishInflate, so the other methods need the view to be inflated first.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.util.DateUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class WeekContainerView extends RelativeLayout implements WeekPagerView.Listener {

    //views
    private TextView monthText;
    private WeekPagerView pagerView;

    //external listeners
    private Listener weekViewListener;

    public WeekContainerView(Context context) {
        super(context);
    }

    public WeekContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        monthText = (TextView) findViewById(R.id.monthText);
        pagerView = (WeekPagerView) findViewById(R.id.weekPagerView);
        // This view receives both the pager's date callback and its page callbacks.
        pagerView.setListener(this);
    }

    /**
     * Sets the dates for week pager.
     *
     * @param dates dates to distribute into the pager
     */
    public void setDates(List<Calendar> dates) {
        // An empty list hides the whole view and leaves the pager as it was; a null list throws
        // NullPointerException here.
        if (dates.isEmpty()) {
            //hide the whole view if there's no items
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }

        List<Calendar> timeRemovedDates = DateUtil.getTimeRemovedDates(dates);
        // This method might be called with the timezoned list of dates
        // which on the top of that are not sorted properly.
        final List<Calendar> validatedItems = DateUtil.getSameDatesInGMT(timeRemovedDates);
        // Sorting is required because getFirstDate takes the first and last elements as the bounds
        // of the range.
        Collections.sort(validatedItems);
        Calendar firstDate = validatedItems.get(0);
        setMonthText(firstDate);
        pagerView.setDates(getFirstDate(validatedItems), validatedItems);
    }

    /**
     * Finds the 1st day of the week for the given date covering the range of given dates
     */
    private Calendar getFirstDate(List<Calendar> dates) {
        Calendar firstDate = dates.get(0);
        Calendar lastDate = dates.get(dates.size() - 1);

        int dateRange = DateUtil.getDateRange(firstDate, lastDate);

        int shiftDays;
        // Short ranges are centred: a range of 3 gives (3 - 7) / 2 = -2, so the week starts two
        // days before the first date; 7 gives 0, and 0 gives -3 because integer division truncates
        // toward zero.
        if (dateRange <= 7) {
            //all items fit into one week
            shiftDays = (dateRange - 7) / 2;
        } else {
            //items are from different weeks
            int weekdayNumber = firstDate.get(Calendar.DAY_OF_WEEK);
            //make shift days negative
            shiftDays = (weekdayNumber-1) * -1;
        }

        // Cloning keeps the add below from moving the first element of the caller's sorted list.
        Calendar firstDateOfWeek = (Calendar) firstDate.clone();
        firstDateOfWeek.add(Calendar.DAY_OF_YEAR, shiftDays);
        return firstDateOfWeek;
    }

    private String getMonthYearString(Calendar calendar) {
        StringBuilder builder = new StringBuilder(50);
        Formatter formatter = new Formatter(builder, Locale.getDefault());
        // Equal start and end with FORMAT_NO_MONTH_DAY and FORMAT_SHOW_YEAR render month and year
        // only; formatting in UTC keeps a GMT-normalised date from shifting into a neighbouring
        // month in the device's zone.
        return DateUtils.formatDateRange(getContext(), formatter, calendar.getTimeInMillis(), calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY, "UTC").toString();
    }

    private void setMonthText(Calendar calendar) {
        monthText.setText(getMonthYearString(calendar));
    }

    public void setWeekViewListener(Listener weekViewListener) {
        this.weekViewListener = weekViewListener;
    }

    //Callback from WeekPagerView
    @Override
    public void onDateSelected(Calendar calendar) {
        setMonthText(calendar);
        if (weekViewListener != null) {
            weekViewListener.onDateSelected(calendar);
        }
    }

    public void setSelectedDate(Calendar calendar, boolean isSmoothScroll) {
        // Converted to GMT to match the dates given to the pager in setDates.
        Calendar dest = DateUtil.getSameDateInGMT(calendar);
        setMonthText(dest);
        pagerView.setSelectedDate(dest, isSmoothScroll);
    }

    public void selectCurrentDate(boolean isSmoothScroll) {
        Calendar today = DateUtil.getSameDateInGMT(Calendar.getInstance());
        setMonthText(today);
        pagerView.setSelectedDate(today, isSmoothScroll);
    }

    @Override
    public void onPageSelected(int position) {
        // The label follows the week's first day, so a week spanning two months shows the earlier
        // month.
        setMonthText(pagerView.getFirstDateOfWeek(position));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    public interface Listener {
        public void onDateSelected(Calendar calendar);
    }
}
