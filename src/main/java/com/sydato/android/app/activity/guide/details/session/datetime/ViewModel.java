/*
 * Base of the session date display models. Each subclass chooses which of the four slots to fill
 * and whether to show the divider, and formats its values with the shared static helpers here.
 */
package com.sydato.android.app.activity.guide.details.session.datetime;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The texts of DatetimeView's four slots; a null text leaves its slot out.
 */
public abstract class ViewModel {

    /**
     * Joda formatters are immutable and thread-safe, so one static instance of each is shared by
     * all subclasses. Unless a locale is set, they print with the default locale.
     */
    private static final DateTimeFormatter WEEKDAY = DateTimeFormat.forPattern("EEEE");
    private static final DateTimeFormatter DATE = DateTimeFormat.forPattern("MMMM d, yyyy");
    /**
     * Gives for example "Mon, Mar 3", with no year.
     */
    private static final DateTimeFormatter SHORT_DATE = DateTimeFormat.forPattern("EEE, MMM d");
    /**
     * Follows the locale's short time style, for example 9:00 AM in US English.
     */
    private static final DateTimeFormatter TIME = DateTimeFormat.shortTime();

    public abstract String getBoldLeft();

    public abstract String getLeft();

    public abstract String getBoldRight();

    public abstract String getRight();

    public abstract boolean getShowDivider();

    protected static String weekday(LocalDate date) {
        return WEEKDAY.print(date);
    }

    protected static String date(LocalDate date) {
        return DATE.print(date);
    }

    protected static String shortDate(LocalDate date) {
        return SHORT_DATE.print(date);
    }

    protected static String time(LocalTime time) {
        return TIME.print(time);
    }
}
