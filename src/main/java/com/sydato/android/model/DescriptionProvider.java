/*
 * Produces the secondary description string for a schedule event: an end time, a day count, an
 * until-date or an all-day label. Two factories choose the kind from where the current day falls
 * within the event, one for cursor rows and one for ad hoc schedule items, using the same rules.
 * Each provider formats from the start and end date-times, the current date and the time zone.
 * Every provider except AllDay returns null when the end is null.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.R;
import com.sydato.android.util.DateUtil;
import com.sydato.android.util.IdiomaticDateString;
import com.sydato.android.util.ScheduleFormatDateTime;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public abstract class DescriptionProvider implements DisplayProvider<String> {

    /**
     * The base class decides whether the day is standard, first, middle or end; these overrides
     * only pick the provider for each case.
     */
    public static class Factory extends DisplayProviderFactory<DescriptionProvider> {

        private final Context context;
        private final int hourOffset;

        public Factory(LocalDate currentDate, int hourOffset, Context context) {
            super(currentDate, hourOffset);
            this.context = context;
            this.hourOffset = hourOffset;
        }

        @Override
        protected DescriptionProvider getStandard(GuideEventCursor event) {
            // For a standard event, all-day events show a day count and timed events show their
            // end time.
            return event.getAllDay() ? new DateSpan(context, hourOffset) : new EndTime(context, hourOffset);
        }

        @Override
        protected DescriptionProvider getFirstDay(GuideEventCursor event) {
            // On its first day, a multi-day event shows its day count instead of an end time.
            return ScheduleUtil.isMultiDayEvent(hourOffset, event) ? new DateSpan(context, hourOffset) : new EndTime(context, hourOffset);
        }

        @Override
        protected DescriptionProvider getMiddleDay(GuideEventCursor event) {
            // Days that are neither first nor end day always show the day count.
            return new DateSpan(context, hourOffset);
        }

        @Override
        protected DescriptionProvider getEndDay(GuideEventCursor event) {
            return event.getAllDay() ? new DateSpan(context, hourOffset) : new EndTime(context, hourOffset);
        }
    }

    /**
     * Same rules as Factory, applied to an AdHocScheduleItem instead of a cursor row. These
     * overrides are public rather than protected.
     */
    public static class AdHocScheduleFactory extends DisplayProviderFactoryAdHocScheduleItem<DescriptionProvider> {
        private final Context context;
        private final int hourOffset;

        public AdHocScheduleFactory(LocalDate currentDate, int hourOffset, Context context) {
            super(currentDate, hourOffset);
            this.context = context;
            this.hourOffset = hourOffset;
        }

        @Override
        public DescriptionProvider getStandard(AdHocScheduleItem event) {
            return event.getAllDay() ? new DateSpan(context, hourOffset) : new EndTime(context, hourOffset);
        }

        @Override
        public DescriptionProvider getFirstDay(AdHocScheduleItem event) {
            return ScheduleUtil.isMultiDayEvent(hourOffset, event) ? new DateSpan(context, hourOffset) : new EndTime(context, hourOffset);
        }

        @Override
        public DescriptionProvider getMiddleDay(AdHocScheduleItem event) {
            return new DateSpan(context, hourOffset);
        }

        @Override
        public DescriptionProvider getEndDay(AdHocScheduleItem event) {
            return event.getAllDay() ? new DateSpan(context, hourOffset) : new EndTime(context, hourOffset);
        }
    }


    /**
     * Ignores all four arguments and always returns the ALL_DAY_EVENT label.
     */
    public static class AllDay extends DescriptionProvider {

        private final Context context;

        public AllDay(Context context) {
            this.context = context;
        }

        @Override
        public String get(LocalDateTime startDateTime, LocalDateTime endDateTime, LocalDate currentDate, DateTimeZone timeZone) {
            return context.getString(R.string.ALL_DAY_EVENT);
        }
    }

    public static class UntilDate extends DescriptionProvider {

        private final Context context;
        private final int hourOffset;

        public UntilDate(Context context, int hourOffset) {
            this.context = context;
            this.hourOffset = hourOffset;
        }

        @Override
        public String get(LocalDateTime startDateTime, LocalDateTime endDateTime, LocalDate currentDate, DateTimeZone timeZone) {
            if (endDateTime == null) {
                return null;
            } else {
                // Passes both the given currentDate and today's date from new LocalDate(), which
                // uses the default time zone.
                IdiomaticDateString dateString = new IdiomaticDateString(context, endDateTime, currentDate, timeZone, new LocalDate(), new ScheduleFormatDateTime(), this.hourOffset);
                // The date in words fills the EVENT_UNTIL resource string.
                return context.getString(R.string.EVENT_UNTIL, dateString.getDateStringWithWords());
            }
        }
    }

    public static class EndTime extends DescriptionProvider {

        private final Context context;
        private final int hourOffset;

        public EndTime(Context context, int hourOffset) {
            this.context = context;
            this.hourOffset = hourOffset;
        }

        @Override
        public String get(LocalDateTime startDateTime, LocalDateTime endDateTime, LocalDate currentDate, DateTimeZone timeZone) {
            if (endDateTime == null) {
                return null;
            } else {
                IdiomaticDateString dateString = new IdiomaticDateString(context, endDateTime, currentDate, timeZone, new LocalDate(), new ScheduleFormatDateTime(), hourOffset);
                // Unlike UntilDate, this returns the date-and-time form in words, with no
                // surrounding resource string.
                return dateString.getDateTimeStringWithWords();
            }
        }
    }

    public static class DateSpan extends DescriptionProvider {

        private final Context context;
        private final int hourOffset;

        public DateSpan(Context context, int hourOffset) {
            this.context = context;
            this.hourOffset = hourOffset;
        }

        @Override
        public String get(LocalDateTime startDateTime, LocalDateTime endDateTime, LocalDate currentDate, DateTimeZone timeZone) {
            if (endDateTime == null) {
                return null;
            } else {
                // The +1 counts both ends, so a getDaysBetween result of 0 gives 1 day and a
                // result of 2 gives 3 days.
                int daysBetween = DateUtil.getDaysBetween(startDateTime, endDateTime, this.hourOffset) + 1;
                // getQuantityString picks the plural form from the count, and the second
                // daysBetween is formatted into that string.
                return context.getResources().getQuantityString(R.plurals.TIME_DAYS, daysBetween, daysBetween);
            }
        }
    }
}
