/*
 * Builds the section header for a schedule event row. The Factory chooses a provider from whether
 * the event is all-day and from which day of a multi-day event is displayed, and each provider's
 * get returns a Header made of a key and a label. Timed headers are keyed by the start instant in
 * UTC milliseconds. All-day headers use the fixed key -2 and ending headers use -1, so every
 * all-day row shares one header and every ending row shares another.
 */
package com.sydato.android.model;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public abstract class HeaderProvider implements DisplayProvider<Header> {

    /**
     * Keeps the Context for the providers it creates; the display date and orientation go to
     * DisplayProviderFactory.
     */
    public static class Factory extends DisplayProviderFactory<HeaderProvider> {

        private final Context context;

        public Factory(LocalDate displayDate, int orientation, Context context) {
            super(displayDate, orientation);
            this.context = context;
        }

        @Override
        public HeaderProvider getStandard(GuideEventCursor cursor) {
            // The standard and first-day cases behave alike: all-day events get the all-day
            // header, and timed events are grouped by their start time.
            return cursor.getAllDay() ? new AllDay(context) : new Time(context);
        }

        @Override
        public HeaderProvider getFirstDay(GuideEventCursor cursor) {
            return cursor.getAllDay() ? new AllDay(context) : new Time(context);
        }

        @Override
        public HeaderProvider getMiddleDay(GuideEventCursor cursor) {
            // A middle day is covered entirely by the event, so it always gets the all-day header
            // whatever the event's flag says.
            return new AllDay(context);
        }

        @Override
        public HeaderProvider getEndDay(GuideEventCursor cursor) {
            // On the last day of a timed multi-day event, the row goes under the ending header
            // instead of a start time.
            return cursor.getAllDay() ? new AllDay(context) : new Ending(context);
        }

    }

    public static class Time extends HeaderProvider {

        private Context context;

        public Time(Context context) {
            this.context = context;
        }

        @Override
        public Header get(LocalDateTime now, LocalDateTime endDate, LocalDate startDisplayDate, DateTimeZone tz) {
            // Header key is the start time in UTC millis.
            long startDateUtc = now.toDateTime(DateTimeZone.UTC).getMillis();
            // Header text is formatted against the supplied display date.
            return new Header(startDateUtc, ScheduleUtil.getDateTimeString(context, now, startDisplayDate));
        }

    }

    public static class AllDay extends HeaderProvider {

        private final Context context;

        public AllDay(Context context) {
            this.context = context;
        }

        @Override
        public Header get(LocalDateTime now, LocalDateTime endDate, LocalDate startDisplayDate, DateTimeZone tz){
            // The constant key -2 makes all all-day rows collapse into one header.
            return new Header(-2L, context.getString(R.string.ALL_DAY_EVENT));
        }

    }

    public static class Ending extends HeaderProvider {

        private Context context;

        public Ending(Context context) {
            this.context = context;
        }

        @Override
        public Header get(LocalDateTime now, LocalDateTime endDate, LocalDate startDisplayDate, DateTimeZone tz) {
            // The constant key -1 groups all ending rows under one header, separate from the
            // all-day key -2.
            return new Header(-1L, context.getString(R.string.SCHEDULE_ENDING));
        }

    }

}
