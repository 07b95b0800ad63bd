/*
 * Formats schedule dates and times the same way across screens. Dates are short, with an
 * abbreviated weekday and month and no year. Times follow the device's 12 or 24 hour setting.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * How the schedule writes a date ("Fri, Jun 5") and a time (in the device's 12 or 24 hour
 * format).
 */
public class ScheduleFormatDateTime {

    public String formatDate(Context context, LocalDate date) {
        // The LocalDate is turned into a millisecond instant at the start of that date in the
        // default zone, then formatted.
        return DateUtils.formatDateTime(context, date.toDate().getTime(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR);
    }

    public String formatTime(Context context, LocalDateTime time) {
        // getTimeFormat follows the device's 12/24 hour setting each time it is called.
        return DateFormat.getTimeFormat(context).format(time.toDate());
    }
}
