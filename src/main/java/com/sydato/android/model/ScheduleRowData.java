/*
 * Plain mutable bag of display values filled by ScheduleRowDataFactory, so a list can bind rows
 * without querying again.
 */
package com.sydato.android.model;

import com.sydato.android.app.activity.guide.details.session.EventLimitedData;

import java.util.List;

/**
 * Everything a schedule row shows, worked out once when the rows are loaded (see
 * ScheduleRowDataFactory).
 */
public class ScheduleRowData {

    public long eventId;
    public int guideId;
    /**
     * Set true only by fromAdHocEvent; eventId then holds the ad hoc item's id.
     */
    public boolean isAdHocEvent;

    public long headerId;
    public String headerTextString;

    public String eventTitleString;
    public String eventStartTimeString;
    public CharSequence eventEndTimeString;

    public String locationText;
    /**
     * A count as text, null when no connections attend.
     */
    public String connectionsCount;
    public List<Integer> trackColorsList;

    /**
     * Registration figures of the event; null for ad hoc events.
     */
    public EventLimitedData eventLimitedData;
    public boolean allowAdd;
    public boolean isAdded;
    public boolean isPresetSchedule;
    public CharSequence alarmString;
}
