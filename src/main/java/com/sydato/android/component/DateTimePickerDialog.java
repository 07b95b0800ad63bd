/*
 * Chains two pickers. show opens the date picker. onDateSet saves midnight of the picked date in
 * the given zone and opens the time picker at the current hour and minute. onTimeSet adds the
 * picked time to the saved date and calls the listener, so it relies on onDateSet having run
 * first.
 */
package com.sydato.android.component;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Asks for a date and then a time, starting from now, and reports both together as one DateTime
 * in the given time zone. Cancelling either step reports nothing.
 */
public class DateTimePickerDialog implements DatePickerDialog.OnDateSetListener, CompatTimePickerDialog2.OnTimeSetListener {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(DateTime dateTime);
    }

    private final Context context;
    private final DateTimeZone timeZone;
    private final OnDateTimeSetListener listener;
    /**
     * Holds the picked day at midnight between the two steps. It stays null until a date is set.
     */
    private DateTime date;

    public DateTimePickerDialog(Context context, DateTimeZone timeZone, OnDateTimeSetListener listener) {
        this.context = context;
        this.timeZone = timeZone;
        this.listener = listener;
    }

    public void show() {
        DateTime now = DateTime.now(timeZone);
        // The picker's month counts from 0 while Joda counts from 1.
        new CompatDatePickerDialog(context, this, now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth()).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month is shifted from the picker's 0-based count to Joda's 1-based one. Picker month
        // 0 becomes January (1).
        date = new DateTime(year, month + 1, day, 0, 0, timeZone);
        DateTime now = DateTime.now(timeZone);
        new CompatTimePickerDialog2(context, this, now.getHourOfDay(), now.getMinuteOfHour(), false).show();
    }

    @Override
    public void onTimeSet(int hour, int minute) {
        // Seconds and milliseconds are set to zero.
        listener.onDateTimeSet(date.withTime(hour, minute, 0, 0));
    }
}
