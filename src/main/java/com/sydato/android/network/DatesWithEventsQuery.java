/*
 * Works out the sorted set of calendar dates on which schedule entries take place, with hourOffset
 * moving where one day ends and the next begins. getAll covers every event that matches the
 * selected tracks. getAttending keeps only events in the user's schedule and can add ad hoc items
 * that belong to the current user. Each entry becomes a DateEvent. Every date from the entry's
 * range start to range end is then tested for overlap with that date's shifted day window. The
 * TreeSet removes duplicates and keeps the dates ordered.
 */
package com.sydato.android.network;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class DatesWithEventsQuery {

    private static final LocalTime START_OF_DAY = new LocalTime(0, 0, 0);
    /**
     * The day window closes one second before the next (shifted) midnight.
     */
    private static final LocalTime END_OF_DAY = new LocalTime(23, 59, 59);
    private final int guideId;
    private final int hourOffset;
    private final long[] trackIds;
    /**
     * Used only to load ad hoc items in getAttending.
     */
    private Context context;

    /**
     * An IllegalArgumentException skips just that event after a debug report. A SQLiteException
     * ends the whole scan and returns the dates gathered so far.
     */
    public Set<LocalDate> getAll(GuideEventDao dao) {
        TreeSet<LocalDate> dates = new TreeSet<LocalDate>();
        try {
            for (GuideEvent guideEvent : dao.loadAll()) {
                if (matchesTracks(guideEvent)) {
                    try {
                        addDates(guideEvent, dates);
                    } catch (IllegalArgumentException e) {
                        CrashlyticsUtil.sendDatabaseDebugReportForEvent(dao.getDatabase(), e, guideEvent.getGuideId(), guideEvent.getId());
                        e.printStackTrace();
                    }
                }
            }
        } catch (SQLiteException e) {
            Crashlytics.log(e.toString());
        }
        return dates;
    }

    /**
     * Both the schedule lookup and the ad hoc lookup use the guideId parameter, not the field.
     */
    public Set<LocalDate> getAttending(GuideEventDao dao, MyScheduleItemDao myScheduleDao, int guideId, boolean includeAdHoc) {
        TreeSet<LocalDate> dates = new TreeSet<LocalDate>();

        try {
            Set<Long> eventIds = ScheduleUtil.getMyScheduleItemEventIds(myScheduleDao, guideId);

            for (GuideEvent guideEvent : dao.loadAll()) {
                if (matchesTracks(guideEvent) && eventIds.contains(guideEvent.getId())) {
                    try {
                        addDates(guideEvent, dates);
                    } catch (IllegalArgumentException e) {
                        CrashlyticsUtil.sendDatabaseDebugReportForEvent(dao.getDatabase(), e, guideEvent.getGuideId(), guideEvent.getId());
                        e.printStackTrace();
                    }
                }
            }
        } catch (SQLiteException e) {
            Crashlytics.log(e.toString());
        }

        if (includeAdHoc) {
            List<AdHocScheduleItem> adHocScheduleItems = ScheduleUtil.getAdHocScheduleItems(context, guideId);
            if (adHocScheduleItems != null && !adHocScheduleItems.isEmpty()) {
                for (AdHocScheduleItem item : adHocScheduleItems) {
                    // Ownership rule: with no current user, only items without a user id count.
                    // Otherwise only items whose user id equals the current user's id count; for
                    // user 7, items with 7 are kept, and null or other ids are dropped.
                    if ((GlobalsUtil.CURRENT_USER == null && item.getUserId() == null) ||
                            (GlobalsUtil.CURRENT_USER != null && item.getUserId() != null
                                    && item.getUserId().intValue() == GlobalsUtil.CURRENT_USER.getId())) {
                        // Unlike guide events, this call is not wrapped, so an
                        // IllegalArgumentException from an ad hoc item leaves the method.
                        addDates(item, dates);
                    }
                }
            }
        }

        return dates;
    }

    public DatesWithEventsQuery(Context context, int guideId, int hourOffset, long[] trackIds) {
        this.context = context;
        this.guideId = guideId;
        this.hourOffset = hourOffset;
        this.trackIds = trackIds;
    }

    private boolean matchesTracks(GuideEvent guideEvent) {
        return ScheduleUtil.matchesTracks(guideEvent, trackIds);
    }

    private void addDates(GuideEvent guideEvent, Set<LocalDate> dates) {
        DateEvent dateEvent = getDateEvent(guideEvent);
        LocalDate startDate = getDateRangeStart(guideEvent);
        LocalDate endDate = getDateRangeEnd(guideEvent);
        // Walks every date in the range inclusively; a candidate date is added only if the event
        // overlaps that date's window.
        for (LocalDate date = startDate; date.compareTo(endDate) <= 0; date = date.plusDays(1)) {
            if (dateEvent.isOnDate(date)) {
                dates.add(date);
            }
        }
    }

    private void addDates(AdHocScheduleItem item, Set<LocalDate> dates) {
        DateEvent dateEvent = getDateEvent(item);
        LocalDate startDate = getDateRangeStart(LocalDateTime.fromDateFields(item.getTimeStart()));
        // The item's end time fills both arguments, and its date becomes the range end.
        LocalDate endDate = getDateRangeEnd(LocalDateTime.fromDateFields(item.getTimeEnd()), LocalDateTime.fromDateFields(item.getTimeEnd()));
        for (LocalDate date = startDate; date.compareTo(endDate) <= 0; date = date.plusDays(1)) {
            if (dateEvent.isOnDate(date)) {
                dates.add(date);
            }
        }
    }

    private DateEvent getDateEvent(GuideEvent guideEvent) {
        // setLocalDates must run first, because the DateEvent constructor and both range methods
        // read the local start and end times. Both branches build the same DateEvent.
        guideEvent.setLocalDates();
        return ScheduleUtil.isStandardEvent(guideEvent, hourOffset)
                ? new DateEvent(hourOffset, hourOffset, guideEvent)
                : new DateEvent(hourOffset, hourOffset, guideEvent);
    }

    private DateEvent getDateEvent(AdHocScheduleItem item) {
        return new DateEvent(hourOffset, hourOffset, item);
    }

    private LocalDate getDateRangeStart(GuideEvent guideEvent) {
        // Moving the start back by the offset lets an early-morning event land on the previous
        // date. For example, 02:00 on the 10th with offset 4 starts the range on the 9th.
        return guideEvent.getLocalStartTime().minusHours(hourOffset).toLocalDate();
    }

    private LocalDate getDateRangeEnd(GuideEvent guideEvent) {
        // Without an end time, the range ends on the date whose shifted window holds the start.
        return guideEvent.getLocalEndTime() != null
                ? guideEvent.getLocalEndTime().toLocalDate()
                : getEndRangeDate(guideEvent.getLocalStartTime());
    }

    private LocalDate getDateRangeStart(LocalDateTime time) {
        return time.minusHours(hourOffset).toLocalDate();
    }

    private LocalDate getDateRangeEnd(LocalDateTime startTime, LocalDateTime endTime) {
        return endTime != null
                ? endTime.toLocalDate()
                : getEndRangeDate(startTime);
    }

    private LocalDate getEndRangeDate(LocalDateTime startTime) {
        // A start before the offset hour belongs to the previous day. With offset 4, 02:00 on the
        // 10th gives the 9th, while 05:00 gives the 10th.
        return startTime.toLocalTime().isBefore(new LocalTime(hourOffset, 0))
                ? startTime.minusDays(1).toLocalDate()
                : startTime.toLocalDate();
    }

    private class DateEvent {
        private final int startOffset;
        private final int endOffset;
        private final LocalDateTime eventStart;
        private final LocalDateTime eventEnd;

        private boolean isOnDate(LocalDate date) {
            // For the 10th with offset 4, the window runs from 04:00 on the 10th to 03:59:59 on
            // the 11th.
            LocalDateTime rangeStart = date.toLocalDateTime(START_OF_DAY).plusHours(startOffset);
            LocalDateTime rangeEnd = date.toLocalDateTime(END_OF_DAY).plusHours(endOffset);
            // Strict overlap test, so an event that ends exactly at the window start is excluded.
            // With offset 0, an event from 22:00 on the 9th to 02:00 on the 10th matches both the
            // 9th and the 10th.
            return eventEnd.isAfter(rangeStart) && eventStart.isBefore(rangeEnd);
        }

        private DateEvent(int startOffset, int endOffset, GuideEvent guideEvent) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            eventStart = guideEvent.getLocalStartTime();
            // An event without an end time is treated as lasting until 23:59:59 of its start day.
            eventEnd = guideEvent.getLocalEndTime() == null
                    ? guideEvent.getLocalStartTime().withFields(END_OF_DAY)
                    : guideEvent.getLocalEndTime();
        }

        private DateEvent(int startOffset, int endOffset, AdHocScheduleItem item) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            eventStart = LocalDateTime.fromDateFields(item.getTimeStart());
            eventEnd = LocalDateTime.fromDateFields(item.getTimeEnd());
        }
    }
}
