/*
 * Turns a schedule event, read either from a guide's cursor or from the user's ad hoc items, into
 * a ScheduleRowData whose display strings are all ready. Both paths work out local start and end
 * times, take a header provider for the section, format the start time, and get the end text from
 * a description provider. The cursor path also queries locations, connections and track colours
 * through the DAOs, and reads My Schedule state through ScheduleUtil. The constructor fixes the
 * day, hour offset, zone and context that all helpers share, so one factory serves one list.
 */
package com.sydato.android.model;

import android.content.Context;
import android.text.format.DateFormat;

import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.EventConnectionDao;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventLimitedData;
import com.sydato.android.app.activity.guide.details.session.TrackView;
import com.sydato.android.guide.GuideEventLocation;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideLocation;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.util.IdiomaticDateString;
import com.sydato.android.util.ScheduleFormatDateTime;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Builds the rows of a schedule list shown for date. With withDate the start time is given in
 * words relative to that date ("Tomorrow 9:00 AM"), for lists that mix days; otherwise it is the
 * time of day.
 */
public class ScheduleRowDataFactory {

    /**
     * The day the list shows; headers, descriptions and relative start times are all worked out
     * against it.
     */
    private final LocalDate date;
    /**
     * Passed unchanged to the header, description and date-string helpers.
     */
    private final int hourOffset;
    private final DateTimeZone dateTimeZone;
    private final Context context;
    private final GuideTrackDao guideTrackDao;
    private final EventConnectionDao eventConnectionDao;
    private final GuideEventLocationDao eventLocationDao;

    /**
     * Built once here, so each row only asks them for a provider for its event.
     */
    private final HeaderProvider.Factory headerFactory;
    private final DescriptionProvider.Factory descriptionFactory;
    private final DescriptionProvider.AdHocScheduleFactory adHocDescriptionFactory;

    public ScheduleRowDataFactory(LocalDate date, int hourOffset, DateTimeZone dateTimeZone, Context context,
                                  GuideTrackDao guideTrackDao, EventConnectionDao eventConnectionDao,
                                  GuideEventLocationDao eventLocationDao) {
        this.date = date;
        this.hourOffset = hourOffset;
        this.dateTimeZone = dateTimeZone;
        this.context = context;
        this.guideTrackDao = guideTrackDao;
        this.eventConnectionDao = eventConnectionDao;
        this.eventLocationDao = eventLocationDao;

        this.headerFactory = new HeaderProvider.Factory(date, hourOffset, context);
        this.descriptionFactory = new DescriptionProvider.Factory(date, hourOffset, context);
        this.adHocDescriptionFactory = new DescriptionProvider.AdHocScheduleFactory(date, hourOffset, context);
    }

    /**
     * Fills every row field from the event. Each call runs several database lookups (locations,
     * connections, tracks and My Schedule state), so building many rows costs as many queries.
     */
    public ScheduleRowData fromEventCursor(GuideEventCursor event, MyScheduleItemDao myScheduleItemDao, boolean withDate) {
        ScheduleRowData row = new ScheduleRowData();
        LocalDateTime start = event.getLocalStartTime();
        LocalDateTime end = event.getLocalEndTime();

        row.eventId = event.getId();
        row.guideId = event.getGuideId();
        row.eventTitleString = event.getName();

        // The header factory picks a provider for this event, which turns the times into a section
        // id and text; rows with equal ids group under one header.
        Header header = headerFactory.get(event).get(start, end, date, dateTimeZone);
        row.headerId = header.id;
        row.headerTextString = header.text;

        row.eventStartTimeString = getStartTimeString(start, event.getAllDay(), withDate);
        // Despite the field name, the text comes from the description provider chosen for this
        // event.
        row.eventEndTimeString = descriptionFactory.get(event).get(start, end, date, dateTimeZone);

        row.locationText = getLocationText(row.eventId);
        row.connectionsCount = getConnectionsCount(row.eventId);
        row.trackColorsList = getTrackColors(event);

        // Built for every guide event, so only ad hoc rows leave it null.
        row.eventLimitedData = new EventLimitedData(event);
        row.allowAdd = event.getAddToSchedule();
        row.isAdded = ScheduleUtil.isAddedToMySchedule(context, row.eventId);
        // Preset and alarm state come from the My Schedule items held by the caller's DAO.
        row.isPresetSchedule = ScheduleUtil.isPresetSchedule(row.eventId, myScheduleItemDao);
        row.alarmString = ScheduleUtil.getAlarmText(row.eventId, myScheduleItemDao, context, false, true);
        return row;
    }

    /**
     * Ad hoc items are the user's own, so they are always in My Schedule and cannot be added or
     * removed from the row.
     */
    public ScheduleRowData fromAdHocEvent(AdHocScheduleItem event, boolean withDate) {
        ScheduleRowData row = new ScheduleRowData();
        // getAllDay may return null, and null counts as not all day.
        boolean allDay = event.getAllDay() != null && event.getAllDay();
        // The item's start is placed in the list's zone. A missing end stays null and is passed on
        // as null to the header and description providers.
        LocalDateTime start = new LocalDateTime(event.getTimeStart(), dateTimeZone);
        LocalDateTime end = event.getTimeEnd() != null ? new LocalDateTime(event.getTimeEnd(), dateTimeZone) : null;

        row.eventId = event.getId();
        row.guideId = event.getGuideId();
        row.isAdHocEvent = true;
        row.eventTitleString = event.getTitle();

        // Ad hoc items use the all-day or the timed header provider directly, instead of one
        // chosen by the header factory.
        HeaderProvider headerProvider = allDay ? new HeaderProvider.AllDay(context) : new HeaderProvider.Time(context);
        Header header = headerProvider.get(start, end, date, dateTimeZone);
        row.headerId = header.id;
        row.headerTextString = header.text;

        row.eventStartTimeString = getStartTimeString(start, allDay, withDate);
        row.eventEndTimeString = adHocDescriptionFactory.get(event).get(start, end, date, dateTimeZone);

        // The name comes straight from the item, so no location query is made.
        row.locationText = event.getLocationName();
        // allowAdd keeps its default false.
        row.isAdded = true;
        // Without a reminder, alarmString stays null.
        if (event.getReminderMinutesBefore() != null) {
            row.alarmString = ScheduleUtil.getAlarmText(event.getReminderMinutesBefore(), context);
        }
        return row;
    }

    /**
     * All-day takes precedence over withDate, so an all-day event shows the all-day text even in
     * lists that mix days. Otherwise withDate gives a phrase relative to the list day and today
     * (new LocalDate() uses the default zone). Without withDate the result is the time of day in
     * the device's time format.
     */
    private String getStartTimeString(LocalDateTime start, boolean allDay, boolean withDate) {
        if (allDay) {
            return context.getString(R.string.ALL_DAY_EVENT);
        } else if (withDate) {
            return new IdiomaticDateString(context, start, date, dateTimeZone, new LocalDate(), new ScheduleFormatDateTime(), hourOffset).getDateTimeStringWithWords();
        } else {
            return DateFormat.getTimeFormat(context).format(start.toDate());
        }
    }

    /**
     * Null without a location, the location's name for one, and the multiple-locations text for
     * more.
     */
    private String getLocationText(long eventId) {
        // Loads every location link of the event. For example, two links give MULTIPLE_LOCATIONS
        // without either name being read.
        List<GuideEventLocation> eventLocations = eventLocationDao.queryBuilder()
                .where(GuideEventLocationDao.Properties.EventId.eq(eventId))
                .list();
        if (eventLocations.isEmpty()) {
            return null;
        } else if (eventLocations.size() > 1) {
            return context.getString(R.string.MULTIPLE_LOCATIONS);
        } else {
            GuideLocation location = eventLocations.get(0).getLocation();
            // A single link whose location is missing also gives null.
            return location == null ? null : location.getName();
        }
    }

    /**
     * How many of the user's connections attend the event; null for none.
     */
    private String getConnectionsCount(long eventId) {
        // Counts in the database instead of loading rows; for example, 3 connections give "3" and
        // 0 gives null.
        long count = eventConnectionDao.queryBuilder()
                .where(EventConnectionDao.Properties.EventId.eq(eventId))
                .count();
        return count > 0 ? String.valueOf(count) : null;
    }

    private List<Integer> getTrackColors(GuideEventCursor event) {
        List<Integer> colors = new ArrayList<>();
        // Converts the cursor row to a GuideEvent to find its coloured tracks. The colours keep
        // the order ScheduleUtil returns, and the list is empty when it returns none.
        for (GuideTrack track : ScheduleUtil.getColoredTracks(event.toGuideEvent(), guideTrackDao)) {
            colors.add(TrackView.getColor(track));
        }
        return colors;
    }
}
