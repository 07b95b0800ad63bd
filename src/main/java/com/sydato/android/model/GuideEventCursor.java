/*
 * Reads one row of the guide events table through an Android Cursor and exposes its columns as
 * typed getters, including a copy into a GuideEvent. Column indices are resolved once, from the
 * first cursor ever passed in, and kept in static fields that all instances share. Each instance
 * moves the shared cursor to its row when it is built, so reads return whatever row the cursor is
 * on at that moment. Dates, local times and the Joda Interval are parsed lazily and cached per
 * instance, and the interval drives the happening-now and happening-later checks.
 */
package com.sydato.android.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.sydato.android.app.activity.guide.details.session.LimitedEvent;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.util.DateUtil;

import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.LocalDateTime;

/*
 * Class for holding event data taken from a Guide Event table database cursor
 */
public class GuideEventCursor implements LimitedEvent {

    /**
     * Static and shared by every instance; getColumnIndex leaves -1 for any column the cursor
     * lacks.
     */
    private static int id_index = -1;
    private static int guide_id_index = -1;
    private static int import_id_index = -1;
    private static int name_index = -1;
    private static int description_index = -1;
    private static int image_index = -1;
    private static int allowRating_index = -1;
    private static int addToSchedule_index = -1;
    private static int deleted_index = -1;
    private static int last_updated_index = -1;
    private static int locations_index = -1;
    private static int links_index = -1;
    private static int startTime_index = -1;
    private static int endTime_index = -1;
    private static int tracks_index = -1;
    private static int rank_index = -1;
    private static int allday_index = -1;
    private static int max_capacity_index = -1;
    private static int registered_attendees_index = -1;
    private static int waitlist_index = -1;
    private static int require_login_index = -1;
    private static int registration_start_date_index = -1;

    /**
     * Set once and never reset, so every later cursor must have the same column layout as the
     * first one, or the getters read the wrong columns.
     */
    private static boolean indices_initialized = false;

    private static void initializeIndices(Cursor cursor) {
        id_index = cursor.getColumnIndex("id");
        guide_id_index = cursor.getColumnIndex("guide_id");
        import_id_index = cursor.getColumnIndex("import_id");
        name_index = cursor.getColumnIndex("name");
        description_index = cursor.getColumnIndex("description");
        image_index = cursor.getColumnIndex("image");
        allowRating_index = cursor.getColumnIndex("allowRating");
        addToSchedule_index = cursor.getColumnIndex("addToSchedule");
        deleted_index = cursor.getColumnIndex("deleted");
        last_updated_index = cursor.getColumnIndex("last_updated");
        locations_index = cursor.getColumnIndex("locations");
        links_index = cursor.getColumnIndex("links");
        startTime_index = cursor.getColumnIndex("startTime");
        endTime_index = cursor.getColumnIndex("endTime");
        tracks_index = cursor.getColumnIndex("tracks");
        rank_index = cursor.getColumnIndex("rank");
        allday_index = cursor.getColumnIndex("allday");
        max_capacity_index = cursor.getColumnIndex("max_capacity");
        registered_attendees_index = cursor.getColumnIndex("registered_attendees");
        waitlist_index = cursor.getColumnIndex("waitlist");
        require_login_index = cursor.getColumnIndex("require_login");
        registration_start_date_index = cursor.getColumnIndex("registration_start_date");
        indices_initialized = true;
    }

    /**
     * Not owned exclusively: another instance built on the same cursor moves it to a different
     * row, and this instance's getters then read that row.
     */
    private final Cursor cursor;

    /**
     * Per-instance caches, filled on first use and not refreshed if the cursor moves to another
     * row.
     */
    private Interval interval;
    private Date startDate;
    private Date endDate;
    private Date registrationStartDate;

    private LocalDateTime localStartTime;
    private LocalDateTime localEndTime;
    private LocalDateTime localRegistrationStartTime;

    /**
     * Indices must be resolved before the first getter call; the result of moveToPosition is
     * ignored, so an out-of-range position leaves the cursor off any valid row.
     */
    public GuideEventCursor(Cursor cursor, int position) {
        if (!indices_initialized) {
            initializeIndices(cursor);
        }
        cursor.moveToPosition(position);
        this.cursor = cursor;
    }

    /**
     * Copies every column into a standalone GuideEvent that stays valid after the cursor moves or
     * closes; calling the local time getters here also fills this instance's caches.
     */
    public GuideEvent toGuideEvent() {
        GuideEvent event = new GuideEvent();
        event.setId(this.getId());
        event.setGuideId(this.getGuideId());
        event.setImportId(this.getImportId());
        event.setName(this.getName());
        event.setDescription(this.getDescription());
        event.setImageString(this.getImage());
        event.setAllowRating(this.getAllowRating());
        event.setAllowAdd(this.getAddToSchedule());
        event.setDeleted(this.getDeleted());
        event.setLastUpdatedString(this.lastUpdated());
        event.setLocationString(this.getLocations());
        event.setLinkString(this.getLinks());
        event.setLocalStartTime(this.getLocalStartTime());
        event.setLocalStartTimeString(this.getLocalStartTimeString());
        event.setLocalEndTime(this.getLocalEndTime());
        event.setLocalEndTimeString(this.getLocalEndTimeString());
        event.setTracks(this.getTracks());
        event.setRank(this.getRank());
        event.setAllDay(this.getAllDay());
        event.setMaxCapacity(this.getMaxCapacity());
        event.setRegisteredAttendees(this.getRegisteredAttendees());
        event.setWaitlist(this.getWaitlist());
        event.setRequireLogin(this.getRequireLogin());
        event.setLocalRegistrationStartTime(this.getLocalRegistrationStartTime());
        event.setLocalRegistrationStartTimeString(this.getLocalRegistrationStartDateString());
        return event;
    }

    public long getId() {
        return cursor.getLong(id_index);
    }

    public int getGuideId() {
        return cursor.getInt(guide_id_index);
    }

    public String getImportId() {
        return cursor.getString(import_id_index);
    }

    public String getName() {
        return cursor.getString(name_index);
    }

    public String getDescription() {
        return cursor.getString(description_index);
    }

    public String getImage() {
        return cursor.getString(image_index);
    }

    /**
     * Flags are stored as integers; any nonzero value reads as true and 0 reads as false.
     */
    public boolean getAllowRating() {
        return cursor.getShort(allowRating_index) != 0;
    }

    public boolean getAddToSchedule() {
        return cursor.getShort(addToSchedule_index) != 0;
    }

    public boolean getDeleted() {
        return cursor.getShort(deleted_index) != 0;
    }

    public String lastUpdated() {
        return cursor.getString(last_updated_index);
    }

    public String getLocations() {
        return cursor.getString(locations_index);
    }

    public String getLinks() {
        return cursor.getString(links_index);
    }

    public String getLocalStartTimeString() {
        return cursor.getString(startTime_index);
    }

    public String getLocalEndTimeString() {
        return cursor.getString(endTime_index);
    }

    public String getTracks() {
        return cursor.getString(tracks_index);
    }

    public int getRank() {
        return cursor.getInt(rank_index);
    }

    public boolean getAllDay() {
        return cursor.getShort(allday_index) != 0;
    }

    /**
     * Caches the first result, so a later call with a different zone still returns the date parsed
     * in the first zone; a null zone falls back to the device's default zone.
     */
    public Date getStartDate(TimeZone timeZone) {
        if (startDate != null) return startDate;
        if (timeZone != null) {
            startDate = DateUtil.iso8601ToDate(getLocalStartTimeString(), timeZone);
        } else {
            startDate = DateUtil.iso8601ToDate(getLocalStartTimeString(), TimeZone.getDefault());
        }
        return startDate;
    }

    public Date getEndDate(TimeZone timeZone) {
        if (endDate != null) return endDate;
        if (timeZone != null) {
            endDate = DateUtil.iso8601ToDate(getLocalEndTimeString(), timeZone);
        } else {
            endDate = DateUtil.iso8601ToDate(getLocalEndTimeString(), TimeZone.getDefault());
        }
        return endDate;
    }

    /**
     * Capacity is read as text; null or empty gives the sentinel -1, "25" gives 25, and
     * non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    @Override
    public Integer getMaxCapacity() {
        String maxCapacityString = cursor.getString(max_capacity_index);
        if (TextUtils.isEmpty(maxCapacityString)) {
            return -1;
        }
        return Integer.parseInt(maxCapacityString);
    }

    /**
     * Uses the same rule as getMaxCapacity: -1 when the column is empty, otherwise the parsed
     * integer.
     */
    @Override
    public Integer getRegisteredAttendees() {
        String registeredAttendeesString = cursor.getString(registered_attendees_index);
        if (TextUtils.isEmpty(registeredAttendeesString)) {
            return -1;
        }
        return Integer.parseInt(registeredAttendeesString);
    }

    /**
     * Boxed to match the interface, but never null here, because a stored 0 or null reads as
     * false.
     */
    @Override
    public Boolean getWaitlist() {
        return cursor.getShort(waitlist_index) != 0;
    }

    @Override
    public Boolean getRequireLogin() {
        return cursor.getShort(require_login_index) != 0;
    }

    public String getLocalRegistrationStartDateString() {
        return cursor.getString(registration_start_date_index);
    }

    /**
     * Caches the result like getStartDate, so the zone passed on the first call wins.
     */
    public Date getRegistrationStartDate(TimeZone timeZone) {
        if (registrationStartDate != null) {
            return registrationStartDate;
        }

        if (timeZone != null) {
            registrationStartDate = DateUtil.iso8601ToDate(getLocalRegistrationStartDateString(), timeZone);
        } else {
            registrationStartDate = DateUtil.iso8601ToDate(getLocalRegistrationStartDateString(), TimeZone.getDefault());
        }
        return registrationStartDate;
    }

    /*
     * Return a LocalDateTime which represents the event's time
     * without reference to any time zone.
     */
    @Override
    public LocalDateTime getLocalStartTime() {
        // When the column is null, the cache stays null and every call re-reads the cursor.
        if (localStartTime != null) {
            return localStartTime;
        } else {
            setLocalStartTime();
            return localStartTime;
        }
    }

    /**
     * Looks the column up by name on each call rather than using the cached static index.
     */
    private void setLocalStartTime() {
        String localStartTimeString = cursor.getString(cursor.getColumnIndex("startTime"));
        if (localStartTimeString != null) {
            localStartTime = GuideEvent.parseLocalDateTime(localStartTimeString);
        }
    }

    @Override
    public LocalDateTime getLocalEndTime() {
        if (localEndTime != null) {
            return localEndTime;
        } else {
            setLocalEndTime();
            return localEndTime;
        }
    }

    /**
     * Parses the end time and then clears it when it is not after the start; for example, start
     * 10:00 and end 10:00 gives null, and the interval then runs to the next midnight.
     */
    private void setLocalEndTime() {
        String localEndTimeString = cursor.getString(cursor.getColumnIndex("endTime"));
        if (localEndTimeString != null) {
            localEndTime = GuideEvent.parseLocalDateTime(localEndTimeString);
        }
        if (localEndTime != null && !localEndTime.isAfter(getLocalStartTime())) {
            localEndTime = null;
        }
    }

    @Override
    public LocalDateTime getLocalRegistrationStartTime() {
        if (localRegistrationStartTime != null) {
            return localRegistrationStartTime;
        } else {
            setLocalRegistrationStartTime();
            return localRegistrationStartTime;
        }
    }

    /**
     * Same pattern as the start time: a null column leaves the cached value null.
     */
    private void setLocalRegistrationStartTime() {
        String localRegistrationStartTimeString = cursor.getString(cursor.getColumnIndex("registration_start_date"));
        if (localRegistrationStartTimeString != null) {
            localRegistrationStartTime = GuideEvent.parseLocalDateTime(localRegistrationStartTimeString);
        }
    }

    /**
     * Built once with the zone of the first call; later calls with another zone return that same
     * interval.
     */
    public Interval getInterval(DateTimeZone timeZone) {
        if (interval == null) {
            setInterval(timeZone);
        }
        return interval;
    }

    /*
     * Convert the local start and end times to DateTimes in the given time zone.
     * Without an end time, the interval runs to the start of the next day.
     */
    public void setInterval(DateTimeZone timeZone) {
        setLocalStartTime();
        setLocalEndTime();
        DateTime intervalStart = localStartTime.toDateTime(timeZone);
        DateTime intervalEnd;
        if (localEndTime == null) {
            // toDateTimeAtStartOfDay uses the first valid instant of the next day, which still
            // works on days when midnight does not exist in the zone.
            intervalEnd = localStartTime.toLocalDate().plusDays(1).toDateTimeAtStartOfDay(timeZone);
        } else {
            intervalEnd = localEndTime.toDateTime(timeZone);
        }
        interval = new Interval(intervalStart, intervalEnd);
    }

    /**
     * Joda intervals include the start and exclude the end, so at exactly the end instant this
     * returns false.
     */
    public boolean isHappeningNow(DateTime now, DateTimeZone timeZone) {
        Interval interval = getInterval(timeZone);
        return interval.contains(now);
    }

    /**
     * Strictly after now, so an event starting at exactly now counts as happening now, not later.
     */
    public boolean isHappeningLater(DateTime now, DateTimeZone timeZone) {
        return getInterval(timeZone).getStart().isAfter(now);
    }
}
