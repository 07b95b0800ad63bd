/*
 * Turns a schedule time into display text relative to today and to the day page being shown. Dates
 * are shifted back by hourOffset hours before comparing, so early-morning times belong to the
 * guide day before. The time alone is shown for a time on the displayed day; otherwise a relative
 * word or a short date comes before it. The time zone given to the constructor is not kept.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * A schedule time in words: "Today", "Tomorrow" or "Yesterday" instead of a date near today, and
 * only the time for a time on the day being shown. A day starts hourOffset hours after midnight.
 */
public class IdiomaticDateString {

    private final Context context;
    private final LocalDateTime dateTime;
    private final LocalDate displayDate;
    private final LocalDate today;
    private final ScheduleFormatDateTime format;
    /**
     * Hours after midnight at which a guide day starts. With 4, a time of 02:30 belongs to the
     * previous calendar date.
     */
    private final int hourOffset;

    public IdiomaticDateString(Context context, LocalDateTime dateTime, LocalDate displayDate, DateTimeZone timeZone,
                               LocalDate today, ScheduleFormatDateTime format, int hourOffset) {
        this.context = context;
        this.dateTime = dateTime;
        this.displayDate = displayDate;
        this.today = today;
        this.format = format;
        this.hourOffset = hourOffset;
    }

    private LocalDate getDate() {
        // Shifting back then dropping the time turns an early-morning time into the guide day it
        // belongs to.
        return dateTime.minusHours(hourOffset).toLocalDate();
    }

    public String getDateStringWithWords() {
        LocalDate date = getDate();
        // Only dates at most one day from today get a relative word; two days away falls through
        // to the formatted date.
        if (Math.abs(Days.daysBetween(today, date).getDays()) <= 1) {
            // With day resolution, DateUtils gives the relative day words, such as "Today",
            // "Tomorrow" or "Yesterday", instead of counting hours.
            return DateUtils.getRelativeTimeSpanString(date.toDate().getTime(), today.toDate().getTime(),
                    DateUtils.DAY_IN_MILLIS).toString();
        }
        return format.formatDate(context, date);
    }

    public String getDateTimeStringWithWords() {
        String time = format.formatTime(context, dateTime);
        // Compares the shifted guide day, not the calendar date, with the page's date.
        if (getDate().equals(displayDate)) {
            return time;
        }
        return getDateStringWithWords() + " " + time;
    }
}
