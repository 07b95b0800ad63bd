/*
 * A snapshot of a limited event's capacity and registration settings, copied from a LimitedEvent
 * at construction. Its local times are turned into absolute DateTimes in the time zone of
 * GlobalsUtil.GUIDE. The getters replace null fields with defaults, and each time check compares
 * against DateTime.now() at the moment it is called.
 */
package com.sydato.android.app.activity.guide.details.session;

import com.sydato.android.util.GlobalsUtil;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class EventLimitedData {
    private Integer capacity;
    private Boolean requireLogin;
    private Boolean waitlist;
    private Integer registeredAttendees;
    private DateTime startTime;
    private DateTime endTime;
    private DateTime registrationStartTime;
    private LocalDateTime localStartTime;
    private LocalDateTime localEndTime;
    private LocalDateTime localRegistrationStartTime;

    public EventLimitedData(LimitedEvent event) {
        this.capacity = event.getMaxCapacity();
        this.requireLogin = event.getRequireLogin();
        this.waitlist = event.getWaitlist();
        this.registeredAttendees = event.getRegisteredAttendees();
        this.localRegistrationStartTime = event.getLocalRegistrationStartTime();
        // The registration start is optional and stays null when it is absent.
        this.registrationStartTime =
                this.localRegistrationStartTime == null ? null : event.getLocalRegistrationStartTime().toDateTime(GlobalsUtil.GUIDE.getSummary().dateTimeZone);
        this.localStartTime = event.getLocalStartTime();
        // The start time is required: a null local start throws NullPointerException here.
        this.startTime = event.getLocalStartTime().toDateTime(GlobalsUtil.GUIDE.getSummary().dateTimeZone);

        this.localEndTime  = event.getLocalEndTime();
        this.endTime = localEndTime != null ? event.getLocalEndTime().toDateTime(GlobalsUtil.GUIDE.getSummary().dateTimeZone) : null;

    }

    public boolean getIsLimited() {
        // Capacity 0 counts as limited, while null or -1 does not.
        return capacity != null && capacity >= 0;
    }

    public boolean getIsRequireLogin() {
        return requireLogin != null && requireLogin;
    }

    public boolean getWaitList() {
        if (waitlist == null) {
            return false;
        }

        return waitlist;
    }

    public int getRegisteredAttendees() {
        // Both null and -1 count as zero attendees.
        if (registeredAttendees == null || registeredAttendees == -1) {
            return 0;
        }

        return registeredAttendees;
    }

    public int getMaxCapacity() {
        if (capacity == null) {
            return -1;
        }

        return capacity;
    }

    /**
     * For example, a capacity of 50 with 48 registered gives 2. A null capacity with 0 registered
     * gives -1, which makes isEventFull true.
     */
    public int getOpenSpaces() {
        Integer attendees = getRegisteredAttendees();
        return Integer.valueOf(getMaxCapacity()) - attendees;
    }

    public boolean getCanRegister() {
        // Registration is open only strictly after the registration start, when one is set, and
        // strictly before the event start. At exactly the start time it returns false.
        if ((registrationStartTime != null && !DateTime.now().isAfter(registrationStartTime)) ||
                !DateTime.now().isBefore(startTime)) {
            return false;
        }
        return true;
    }

    public boolean isEventInFuture() {
        return DateTime.now().isBefore(startTime);
    }

    public boolean isEventOver() {
        // With no end time, the event counts as over once its start time has passed.
        return endTime == null ? DateTime.now().isAfter(startTime) : DateTime.now().isAfter(endTime);
    }

    public DateTime getEventRegistrationTime() {
        return registrationStartTime;
    }

    /**
     * Returns true when no registration start is set. Otherwise it compares calendar days in the
     * registration time's zone.
     */
    public boolean isRegistrationOpeningToday() {
        boolean isToday = true;
        if(registrationStartTime != null) {
            DateTime opening = registrationStartTime.toDateTime().withTimeAtStartOfDay();
            isToday = opening.isEqual(DateTime.now(opening.getZone()).withTimeAtStartOfDay());
        }
        return isToday;
    }

    public boolean isEventFull() {
        return getOpenSpaces() <= 0;
    }
}
