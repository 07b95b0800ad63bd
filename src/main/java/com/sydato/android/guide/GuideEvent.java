/*
 * Holds one row of the guidebook_event table, one field per column. GuideEventDao fills the fields
 * through the full constructor and setters and writes them back through the getters. Start, end
 * and registration start times are kept as ISO local date-time strings, and only those strings are
 * saved. The parsed LocalDateTime fields are transient and stay null after loading until
 * setLocalDates runs; the schedule-item constructor sets both forms itself. The LimitedEvent and
 * Details interfaces are served by the parsed-time getters and getType, so callers must parse
 * before reading times.
 */
package com.sydato.android.guide;

// KEEP INCLUDES - put your custom includes here
import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.app.activity.guide.details.Details;
import com.sydato.android.app.activity.guide.details.session.LimitedEvent;
import com.sydato.android.util.Constants;

import org.joda.time.LocalDateTime;
// KEEP INCLUDES END
/**
 * Entity mapped to table "guidebook_event".
 */
public class GuideEvent implements LimitedEvent, Details {

    /**
     * Primary key; null until the row is inserted, when GuideEventDao.updateKeyAfterInsert writes
     * the new row id here.
     */
    private Long id;
    private Integer guideId;
    private String importId;
    private String name;
    private String description;
    private String imageString;
    /**
     * These three flags and allDay are primitives, always saved as 1 or 0 in NOT NULL columns.
     */
    private boolean allowRating;
    private boolean allowAdd;
    private boolean deleted;
    private String lastUpdatedString;
    private String locationString;
    private String linkString;
    /**
     * Saved forms of the start and end times; the LocalDateTime fields below are derived from
     * these, and setLocalDates never writes back into them.
     */
    private String localStartTimeString;
    private String localEndTimeString;
    private String tracks;
    private int rank;
    private boolean allDay;
    /**
     * Boxed so that a NULL column stays null; a null waitlist or requireLogin is kept apart from
     * false.
     */
    private Integer maxCapacity;
    private Integer registeredAttendees;
    private Boolean waitlist;
    private Boolean requireLogin;
    private String localRegistrationStartTimeString;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    // KEEP FIELDS - put your custom fields here
    private transient LocalDateTime localStartTime;
    /**
     * With localStartTime above, transient caches that are not saved, so they are null after every
     * load or refresh until setLocalDates or a setter fills them.
     */
    private transient LocalDateTime localEndTime;
    private transient LocalDateTime localRegistrationStartTime;
    // KEEP FIELDS END

    public GuideEvent() {
    }

    /**
     * Takes the columns in table order, as GuideEventDao.readEntity passes them; it only stores
     * the strings and leaves the parsed times null.
     */
    public GuideEvent(Long id, Integer guideId, String importId, String name, String description, String imageString, boolean allowRating, boolean allowAdd, boolean deleted, String lastUpdatedString, String locationString, String linkString, String localStartTimeString, String localEndTimeString, String tracks, int rank, boolean allDay, Integer maxCapacity, Integer registeredAttendees, Boolean waitlist, Boolean requireLogin, String localRegistrationStartTimeString) {
        this.id = id;
        this.guideId = guideId;
        this.importId = importId;
        this.name = name;
        this.description = description;
        this.imageString = imageString;
        this.allowRating = allowRating;
        this.allowAdd = allowAdd;
        this.deleted = deleted;
        this.lastUpdatedString = lastUpdatedString;
        this.locationString = locationString;
        this.linkString = linkString;
        this.localStartTimeString = localStartTimeString;
        this.localEndTimeString = localEndTimeString;
        this.tracks = tracks;
        this.rank = rank;
        this.allDay = allDay;
        this.maxCapacity = maxCapacity;
        this.registeredAttendees = registeredAttendees;
        this.waitlist = waitlist;
        this.requireLogin = requireLogin;
        this.localRegistrationStartTimeString = localRegistrationStartTimeString;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Set by GuideEventDao.attachEntity, so the entity keeps the session it was loaded or
        // inserted through.
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGuideId() {
        return guideId;
    }

    public void setGuideId(Integer guideId) {
        this.guideId = guideId;
    }

    public String getImportId() {
        return importId;
    }

    public void setImportId(String importId) {
        this.importId = importId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    public boolean getAllowRating() {
        return allowRating;
    }

    public void setAllowRating(boolean allowRating) {
        this.allowRating = allowRating;
    }

    public boolean getAllowAdd() {
        return allowAdd;
    }

    public void setAllowAdd(boolean allowAdd) {
        this.allowAdd = allowAdd;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getLastUpdatedString() {
        return lastUpdatedString;
    }

    public void setLastUpdatedString(String lastUpdatedString) {
        this.lastUpdatedString = lastUpdatedString;
    }

    public String getLocationString() {
        return locationString;
    }

    public void setLocationString(String locationString) {
        this.locationString = locationString;
    }

    public String getLinkString() {
        return linkString;
    }

    public void setLinkString(String linkString) {
        this.linkString = linkString;
    }

    public String getLocalStartTimeString() {
        return localStartTimeString;
    }

    public void setLocalStartTimeString(String localStartTimeString) {
        // Only the string changes; the parsed localStartTime keeps its old value until
        // setLocalDates is called again. The same holds for the end and registration string
        // setters.
        this.localStartTimeString = localStartTimeString;
    }

    public String getLocalEndTimeString() {
        return localEndTimeString;
    }

    public void setLocalEndTimeString(String localEndTimeString) {
        this.localEndTimeString = localEndTimeString;
    }

    public String getTracks() {
        return tracks;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean getAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public Integer getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(Integer maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public Integer getRegisteredAttendees() {
        return registeredAttendees;
    }

    public void setRegisteredAttendees(Integer registeredAttendees) {
        this.registeredAttendees = registeredAttendees;
    }

    public Boolean getWaitlist() {
        return waitlist;
    }

    public void setWaitlist(Boolean waitlist) {
        this.waitlist = waitlist;
    }

    public Boolean getRequireLogin() {
        return requireLogin;
    }

    public void setRequireLogin(Boolean requireLogin) {
        this.requireLogin = requireLogin;
    }

    public String getLocalRegistrationStartTimeString() {
        return localRegistrationStartTimeString;
    }

    public void setLocalRegistrationStartTimeString(String localRegistrationStartTimeString) {
        this.localRegistrationStartTimeString = localRegistrationStartTimeString;
    }

    // KEEP METHODS - put your custom methods here
    /** A session made from the user's own schedule item, with its times already set. */
    public GuideEvent(AdHocScheduleItem item) {
        // Fields the schedule item does not supply keep their defaults: importId, location, link
        // and tracks null, the flags false and rank 0.
        this.id = item.getId();
        this.guideId = item.getGuideId();
        this.name = item.getTitle();
        this.description = item.getDescription();
        this.allDay = item.getAllDay();
        // fromDateFields reads the Date's fields in the default time zone, and toString gives the
        // ISO form with milliseconds, such as 2015-06-03T14:00:00.000, which parseLocalDateTime
        // reads back. No end-not-after-start check runs here, so an end equal to the start stays
        // set until setLocalDates is called.
        this.localStartTime = LocalDateTime.fromDateFields(item.getTimeStart());
        this.localEndTime = LocalDateTime.fromDateFields(item.getTimeEnd());
        this.localStartTimeString = localStartTime.toString();
        this.localEndTimeString = localEndTime.toString();
    }

    /** Times are stored as local ISO-8601 date-times, for example 2015-06-03T14:00:00. */
    public static LocalDateTime parseLocalDateTime(String localDateTimeString) {
        // Also accepts a date alone, which parses to midnight; a malformed string makes Joda-Time
        // throw IllegalArgumentException, which setLocalDates does not catch.
        return LocalDateTime.parse(localDateTimeString);
    }

    /**
     * Parses the stored start, end and registration start strings into the local times, which
     * stay null until this runs. As in GuideEventCursor, an end that is not after the start
     * counts as no end.
     */
    public void setLocalDates() {
        // A null string gives a null time without calling the parser.
        localStartTime = localStartTimeString == null ? null : parseLocalDateTime(localStartTimeString);
        localEndTime = localEndTimeString == null ? null : parseLocalDateTime(localEndTimeString);
        // Checked only when both times exist: start 2015-06-03T14:00 and end 2015-06-03T14:00 give
        // an end that is not after the start, so the end becomes null; an end of 15:00 would be
        // kept.
        if (localEndTime != null && localStartTime != null && !localEndTime.isAfter(localStartTime)) {
            localEndTime = null;
        }
        // The registration start is parsed on its own and never compared with the start or end.
        localRegistrationStartTime = localRegistrationStartTimeString == null ? null
                : parseLocalDateTime(localRegistrationStartTimeString);
    }

    @Override
    public LocalDateTime getLocalStartTime() {
        return localStartTime;
    }

    public void setLocalStartTime(LocalDateTime localStartTime) {
        // Sets only the cached time; the string that GuideEventDao saves is not updated, so the
        // change is not persisted and is gone after the next load.
        this.localStartTime = localStartTime;
    }

    @Override
    public LocalDateTime getLocalEndTime() {
        return localEndTime;
    }

    public void setLocalEndTime(LocalDateTime localEndTime) {
        this.localEndTime = localEndTime;
    }

    @Override
    public LocalDateTime getLocalRegistrationStartTime() {
        return localRegistrationStartTime;
    }

    public void setLocalRegistrationStartTime(LocalDateTime localRegistrationStartTime) {
        this.localRegistrationStartTime = localRegistrationStartTime;
    }

    @Override
    public int getType() {
        // The same value for every GuideEvent, including ones built from schedule items.
        return Constants.TYPE_EVENT;
    }
    // KEEP METHODS END

}
