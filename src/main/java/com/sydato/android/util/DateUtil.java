package com.sydato.android.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting. Guide databases store local times as "yyyy-MM-dd HH:mm:ss"; the
 * server and guide summaries use ISO 8601 with a "T", read as UTC when they carry no zone.
 */
public class DateUtil {

    private static final String ISO8601 = "yyyy-MM-dd HH:mm:ss";
    private static final String ISO8601_DATE = "yyyy-MM-dd";
    private static final String ISO8601_WITH_T = "yyyy-MM-dd'T'HH:mm:ss";
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static final SimpleDateFormat iso8601WithT_Formatter = newFormat(ISO8601_WITH_T + "'Z'", UTC);

    private static final DateTimeFormatter ISO8601_WITH_T_PARSER = ISODateTimeFormat.dateTimeParser().withZoneUTC();

    private static SimpleDateFormat newFormat(String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        return format;
    }

    /** Null when the string is null or not an ISO 8601 date-time. */
    public static Date iso8601WithT_ToDate(String string) {
        if (string == null) {
            return null;
        }
        try {
            return ISO8601_WITH_T_PARSER.parseDateTime(string).toDate();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The date in UTC without a zone, the form iso8601WithT_ToDate reads back as UTC. */
    public static String dateToIso8601String(Date date) {
        return newFormat(ISO8601_WITH_T, UTC).format(date);
    }

    public static Date iso8601ToDate(String string) {
        return iso8601ToDate(string, TimeZone.getDefault());
    }

    /**
     * Reads a stored local time ("yyyy-MM-dd HH:mm:ss", or a bare date) in the given zone; null when
     * the string is null or has another form.
     */
    public static Date iso8601ToDate(String string, TimeZone timeZone) {
        if (string == null) {
            return null;
        }
        String normalized = string.trim().replace('T', ' ');
        try {
            return newFormat(ISO8601, timeZone).parse(normalized);
        } catch (ParseException e) {
            try {
                return newFormat(ISO8601_DATE, timeZone).parse(normalized);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    public static String iso8601ToString(Date date) {
        return newFormat(ISO8601, TimeZone.getDefault()).format(date);
    }

    /** The given moment as a stored local time of the guide, in the guide's zone. */
    public static String getGuideDateString(Date date, Guide guide) {
        TimeZone timeZone = guide.getSummary().timeZone;
        return newFormat(ISO8601, timeZone != null ? timeZone : TimeZone.getDefault()).format(date);
    }

    /** A stored local start time of the current guide as a moment, read in the guide's zone. */
    public static Date getLocalizedDate(Context context, String localTimeString) {
        Guide guide = GlobalsUtil.GUIDE;
        TimeZone timeZone = guide != null && guide.getSummary() != null ? guide.getSummary().timeZone : null;
        return iso8601ToDate(localTimeString, timeZone != null ? timeZone : TimeZone.getDefault());
    }

    /** The time with its zone offset, as the builder API takes it. */
    public static String dateTimeToBuilderTimeString(DateTime dateTime) {
        return ISODateTimeFormat.dateTimeNoMillis().print(dateTime);
    }

    public static String getDateString(Date date) {
        return java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(date);
    }

    public static String formatDateTime(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String formatDateRange(Context context, Date start, Date end) {
        return formatDateRange(context, start, end, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    public static String formatDateRange(Context context, Date start, Date end, int flags) {
        return DateUtils.formatDateRange(context, start.getTime(), end.getTime(), flags);
    }

    public static String formatTime(Context context, Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    /** "5 minutes ago" and the like for an ISO 8601 time; empty when the time cannot be read. */
    public static String getRelativeTimeSpanString(Context context, String isoTime) {
        Date date = iso8601WithT_ToDate(isoTime);
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static boolean isToday(Date date) {
        return date != null && DateUtils.isToday(date.getTime());
    }

    /** True for a moment from now up to one hour ahead. */
    public static boolean isInNextHour(Date date) {
        if (date == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        return date.getTime() >= now && date.getTime() <= now + DateUtils.HOUR_IN_MILLIS;
    }

    /**
     * Whole days between the two times, where a day starts hourOffset hours after midnight.
     */
    public static int getDaysBetween(LocalDateTime start, LocalDateTime end, int hourOffset) {
        return Days.daysBetween(start.minusHours(hourOffset).toLocalDate(),
                end.minusHours(hourOffset).toLocalDate()).getDays();
    }

    /** The number of days from the first date to the last, both counted. */
    public static int getDateRange(Calendar first, Calendar last) {
        LocalDate firstDate = new LocalDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1, first.get(Calendar.DAY_OF_MONTH));
        LocalDate lastDate = new LocalDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, last.get(Calendar.DAY_OF_MONTH));
        return Days.daysBetween(firstDate, lastDate).getDays() + 1;
    }

    /** Copies of the dates with the time of day set to midnight. */
    public static List<Calendar> getTimeRemovedDates(List<Calendar> dates) {
        List<Calendar> result = new ArrayList<>(dates.size());
        for (Calendar date : dates) {
            Calendar copy = (Calendar) date.clone();
            copy.set(Calendar.HOUR_OF_DAY, 0);
            copy.set(Calendar.MINUTE, 0);
            copy.set(Calendar.SECOND, 0);
            copy.set(Calendar.MILLISECOND, 0);
            result.add(copy);
        }
        return result;
    }

    /** Midnight GMT of the same calendar day. */
    public static Calendar getSameDateInGMT(Calendar date) {
        return gmtCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    public static List<Calendar> getSameDatesInGMT(List<Calendar> dates) {
        List<Calendar> result = new ArrayList<>(dates.size());
        for (Calendar date : dates) {
            result.add(getSameDateInGMT(date));
        }
        return result;
    }

    public static Calendar localDateToGMTCalendar(LocalDate date) {
        return gmtCalendar(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
    }

    public static List<Calendar> localDatesToGMTCalendars(List<LocalDate> dates) {
        List<Calendar> result = new ArrayList<>(dates.size());
        for (LocalDate date : dates) {
            result.add(localDateToGMTCalendar(date));
        }
        return result;
    }

    private static Calendar gmtCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }
}
