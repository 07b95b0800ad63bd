/*
 * Keeps My Schedule and the schedule screens consistent: which sessions are on My Schedule and
 * their registration state, reminder alarms, the user's own ad hoc items, track filters, schedule
 * arguments, remembered dates and the two-way sync with the server. My Schedule changes are
 * stamped with a growing local version in the item's received field. syncUp sends everything
 * stamped after LAST_SYNCED_UP, then apply stores the server's answer, skipping items changed
 * locally since. Each reminder uses one AlarmManager alarm whose id is derived from the item, and
 * the ids set are kept in preferences so that all of them can be cancelled later.
 */
package com.sydato.android.util;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.AdHocScheduleItemDao;
import com.sydato.android.Alert;
import com.sydato.android.DaoSession;
import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.session.EventRegistration;
import com.sydato.android.app.activity.guide.details.session.LimitedEvent;
import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent;
import com.sydato.android.app.receiver.EventAlertAlarm;
import com.sydato.android.controller.Now;
import com.sydato.android.controller.sync.MyScheduleItemVersionManager;
import com.sydato.android.controller.sync.SystemTimestampProvider;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideTrack;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.network.EventsForDateQuery;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.AlarmUpdater;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.MyScheduleItemWrapper;
import com.sydato.android.persistence.MySchedulesModifier;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.persistence.migration.DaoGuideEventProvider;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.persistence.migration.MyScheduleItemCreator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import support_retrofit.RetrofitError;
import support_retrofit.http.Body;
import support_retrofit.http.GET;
import support_retrofit.http.Header;
import support_retrofit.http.POST;
import support_retrofit.http.Query;

/**
 * My Schedule and the schedule screens: what is on My Schedule and in which registration state,
 * the reminder alarms, the schedule's arguments and remembered dates, and the sync of My Schedule
 * with the server.
 *
 * A guide day runs from HOUR_OFFSET o'clock to the same hour on the next day, as in the
 * schedule's day pages.
 */
public class ScheduleUtil {

    /**
     * Guide days start at 04:00, so a session at 01:00 is shown on the page of the day before.
     */
    private static final int HOUR_OFFSET = 4;

    /**
     * Registration states as EventRegistration reports them. REGISTERING is a request not yet
     * settled by the server.
     */
    private static final int STATUS_REGISTERING = -1;
    private static final int STATUS_REGISTERED = 1;
    private static final int STATUS_WAITLISTED = 2;
    private static final int STATUS_NOT_REGISTERED = 3;
    /**
     * Set by the server on sessions it put on the user's schedule; the user cannot remove them.
     */
    private static final int STATUS_PRESET = 0;

    /**
     * Preferences file for the schedule's start date, last viewed dates and My Schedule toggle.
     */
    private static final String PREFERENCES = "schedule";
    private static final String KEY_START_DATE = "start_date";
    /**
     * Suffixed with the guide id, so each guide keeps its own value.
     */
    private static final String KEY_LAST_VIEWED_DATE = "last_viewed_date_";
    private static final String KEY_SHOW_MY_SCHEDULE = "show_my_schedule_";
    /**
     * Holds, under KEY_ALARM_IDS, the ids of all alarms set, as strings, so cancelAllAlarms can
     * find them.
     */
    private static final String ALARM_PREFERENCES = "event_alarms";
    private static final String KEY_ALARM_IDS = "alarm_ids";
    private static final String KEY_VERSION = "version";

    /**
     * Bundle keys of the schedule's arguments. The "original_" ones keep the values the screen was
     * opened with.
     */
    private static final String ARG_TRACK = "track";
    private static final String ARG_TRACKS = "tracks";
    private static final String ARG_FILTER_MODE = "filterMode";
    private static final String ARG_ORIGINAL_TRACK = "original_track";
    private static final String ARG_ORIGINAL_TRACKS = "original_tracks";
    private static final String ARG_ORIGINAL_FILTER_MODE = "original_filterMode";
    private static final String ARG_ENABLE_MY_SCHEDULE_TOGGLE = "enableMyScheduleToggle";
    /**
     * ARG_FILTER_MODE holds this value when only My Schedule is shown.
     */
    private static final String FILTER_MODE_ATTENDING = "has_alert";

    /**
     * Broadcast to other screens after a sync changed items.
     */
    private static final String MESSAGE_MY_SCHEDULE_ITEM = "MY_SCHEDULE_ITEM";

    /**
     * Any run of digits is one id, whatever the separator.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("\\d+");

    /**
     * Sets again the reminders of My Schedule and of the user's own items, which a forced stop
     * of the app or an app update drops.
     */
    public static void initialize(Application application) {
        // Guides that are known but not downloaded have no events to set reminders for, so they
        // are skipped.
        for (Guide guide : GuideSet.get()) {
            if (GuideSet.get().getDownloadedWithId(guide.getGuideId()) != null) {
                new AlarmUpdater(application, guide.getGuideId()).update();
            }
        }
        updateAdHocScheduleAlarms(application);
    }

    // My Schedule and registration state

    public static boolean isAddedToMySchedule(Context context, long eventId) {
        // Hidden items are sessions removed by the user but kept until the change is synced, so
        // they count as not added.
        MyScheduleItem item = getAppSession(context).getMyScheduleItemDao().load(eventId);
        return item != null && !Boolean.TRUE.equals(item.getHidden());
    }

    public static boolean isRegistered(Context context, long eventId) {
        return new EventRegistration().getRegistrationStatus(context, eventId) == STATUS_REGISTERED;
    }

    public static boolean isOnWaitlist(Context context, long eventId) {
        return new EventRegistration().getRegistrationStatus(context, eventId) == STATUS_WAITLISTED;
    }

    public static boolean isRegistering(Context context, long eventId) {
        return new EventRegistration().getRegistrationStatus(context, eventId) == STATUS_REGISTERING;
    }

    public static boolean isUnregistered(Context context, long eventId) {
        return new EventRegistration().getRegistrationStatus(context, eventId) == STATUS_NOT_REGISTERED;
    }

    /**
     * A missing dao counts as not preset. The status is checked for null before comparing with 0,
     * so an item without a status is never preset.
     */
    public static boolean isPresetSchedule(long eventId, MyScheduleItemDao dao) {
        if (dao == null) {
            return false;
        }
        MyScheduleItem item = dao.load(eventId);
        return item != null && !Boolean.TRUE.equals(item.getHidden()) && item.getStatus() != null
                && item.getStatus() == STATUS_PRESET;
    }

    /**
     * A session whose places are counted; a capacity of 0 still counts.
     */
    public static boolean isLimitedEvent(GuideEvent event) {
        // A null capacity means unlimited; a negative one is not counted either.
        return event.getMaxCapacity() != null && event.getMaxCapacity() >= 0;
    }

    public static List<MyScheduleItem> loadMyScheduleItems(Context context) {
        return getAppSession(context).getMyScheduleItemDao().queryBuilder()
                .where(MyScheduleItemDao.Properties.Hidden.eq(false)).list();
    }

    /**
     * Only the ids of the guide's items as EventsForDateQuery selects them; a set, so each session
     * appears once.
     */
    public static Set<Long> getMyScheduleItemEventIds(MyScheduleItemDao dao, int guideId) {
        Set<Long> ids = new HashSet<>();
        for (MyScheduleItem item : EventsForDateQuery.getMyScheduleItems(dao, guideId)) {
            ids.add(item.getId());
        }
        return ids;
    }

    /**
     * Adds the session to My Schedule with the reminder, or, when updating, only changes the
     * reminder of the session already on it.
     */
    public static void setAlarm(int minutesBefore, GuideEvent event, GuideProvider guideProvider, Context context, boolean update) {
        // Local start and end times must be filled before the reminder time can be computed.
        ensureLocalDates(event);
        if (update) {
            // When updating, a session not on My Schedule is left alone: nothing is added.
            MyScheduleItemWrapper wrapper = new MyScheduleItemWrapper(context, event.getId());
            if (wrapper.exists()) {
                // The new lead time is stored without stamping a version, so this change alone is
                // not sent by the next sync up.
                wrapper.setMinutesPriorNoSync(minutesBefore);
                // The old alarm is cancelled first, so a reminder moved into the past leaves no
                // alarm behind.
                cancelEventAlertAlarm(context, event);
                // The check uses the prior just written, in milliseconds, and the guide's time
                // zone.
                if (isReminderInFuture(event, guideProvider.getDateTimeZone(), wrapper.getMyScheduleItem().getPrior())) {
                    createEventAlertAlarm(context, minutesBefore, event, guideProvider.getProductIdentifier(), guideProvider.getGuideId(), false);
                }
                EventBus.getDefault().post(new MyScheduleUpdateEvent());
            }
        } else {
            // The new item is stamped with the next local version, which makes syncUp send it.
            MyScheduleItem item = new MyScheduleItemCreator(minutesBefore, event, guideProvider,
                    new SystemTimestampProvider(), getNextVersion(context)).toMyScheduleItem();
            // registerSession reads this flag, so a null value is set to false beforehand.
            if (event.getRequireLogin() == null) {
                event.setRequireLogin(false);
            }
            new EventRegistration().registerSession(context, item, event);
            MySchedulesModifier.addMySchedule(item, event, context, guideProvider, minutesBefore);
        }
    }

    /**
     * Takes the session off My Schedule. A registration is given up with it: the item is kept,
     * hidden and marked as unregistering, until the server has taken the change.
     */
    public static void removeSchedule(Context context, GuideEvent event, String productIdentifier) {
        // Nothing to do for a session that was never on My Schedule.
        MyScheduleItemWrapper wrapper = new MyScheduleItemWrapper(context, event.getId());
        if (!wrapper.exists()) {
            return;
        }
        // Unregistering runs before the item is hidden, while it still reads as on My Schedule.
        new EventRegistration().unregisterSession(context, wrapper.getMyScheduleItem(), event);
        wrapper.setHidden(true);

        cancelEventAlertAlarm(context, event);
        // The notification shares its id with the alarm, so a reminder already showing is removed
        // too.
        EventAlertAlarm.removeEventNotificationAtBar(context, getAlarmId(event.getId(), false));
        FeedUtil.removeMyScheduleSessionId((int) event.getId().longValue());
        // Screens showing My Schedule refresh on this event.
        EventBus.getDefault().post(new MyScheduleUpdateEvent());
    }

    /**
     * The sessions on My Schedule of the guide whose times overlap the session's. All-day
     * sessions overlap nothing.
     */
    public static List<GuideEvent> getMyScheduleConflict(Context context, GuideEvent event, Guide guide) {
        List<GuideEvent> conflicts = new ArrayList<>();
        // Without a guide there is no event database to compare against, so the list is empty.
        if (guide == null) {
            return conflicts;
        }
        ensureLocalDates(event);
        // All-day sessions, and sessions whose start cannot be read, are never reported as
        // conflicting.
        if (event.getAllDay() || event.getLocalStartTime() == null) {
            return conflicts;
        }

        GuideEventDao eventDao = guide.getDatabase(context).getSession().getGuideEventDao();
        for (MyScheduleItem item : EventsForDateQuery.getMyScheduleItems(getAppSession(context).getMyScheduleItemDao(), guide.getGuideId())) {
            // The session is on My Schedule itself and must not conflict with itself.
            if (item.getId().equals(event.getId())) {
                continue;
            }
            GuideEvent other = eventDao.load(item.getId());
            // My Schedule may hold ids the guide's database no longer has; those are skipped.
            if (other == null) {
                continue;
            }
            // Events loaded from the dao need their local times filled before overlaps can read
            // them.
            other.setLocalDates();
            if (!other.getAllDay() && other.getLocalStartTime() != null && overlaps(event, other)) {
                conflicts.add(other);
            }
        }
        return conflicts;
    }

    /**
     * Whether the session overlaps a limited session the user holds a place in, or waits for.
     */
    public static boolean hasLimitedMyScheduleConflicts(Context context, GuideEvent event, Guide guide) {
        EventRegistration registration = new EventRegistration();
        for (GuideEvent conflict : getMyScheduleConflict(context, event, guide)) {
            // Only a held place, a pending request or a place on the waitlist counts; a plain My
            // Schedule entry does not.
            int status = registration.getRegistrationStatus(context, conflict.getId());
            if (isLimitedEvent(conflict) && (status == STATUS_REGISTERED || status == STATUS_REGISTERING || status == STATUS_WAITLISTED)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Intervals are half-open, so sessions that only touch do not overlap. For 10:00–11:00 against
     * 11:00–12:00, 11:00 is not before 11:00, so this is false. A session without an end counts as
     * lasting zero time. The equals test makes two sessions starting at the same moment overlap
     * even when both have zero length.
     */
    private static boolean overlaps(GuideEvent first, GuideEvent second) {
        LocalDateTime firstStart = first.getLocalStartTime();
        LocalDateTime firstEnd = first.getLocalEndTime() != null ? first.getLocalEndTime() : firstStart;
        LocalDateTime secondStart = second.getLocalStartTime();
        LocalDateTime secondEnd = second.getLocalEndTime() != null ? second.getLocalEndTime() : secondStart;
        return firstStart.equals(secondStart) || (firstStart.isBefore(secondEnd) && secondStart.isBefore(firstEnd));
    }

    // Times

    public static boolean isEventInPast(GuideEvent event) {
        ensureLocalDates(event);
        // A session without an end is past once its start has passed.
        LocalDateTime last = event.getLocalEndTime() != null ? event.getLocalEndTime() : event.getLocalStartTime();
        // Reads the local time in the session's own guide zone before comparing with now.
        return last.toDateTime(getDateTimeZone(event)).isBeforeNow();
    }

    /**
     * Whether a reminder of priorMillis before the session's start is still ahead; no reminder
     * (0) never is.
     */
    public static boolean isReminderInFuture(GuideEvent event, DateTimeZone timeZone, long priorMillis) {
        ensureLocalDates(event);
        // For a 10:00 start and a prior of 900000 ms (15 minutes), the reminder is at 09:45 in the
        // given zone and must still be later than now.
        return priorMillis > 0 && event.getLocalStartTime() != null
                && event.getLocalStartTime().toDateTime(timeZone).getMillis() - priorMillis > System.currentTimeMillis();
    }

    /**
     * A session that starts and ends on the same guide day.
     */
    public static boolean isStandardEvent(LimitedEvent event, int hourOffset) {
        return isStandardEvent(event.getLocalStartTime(), event.getLocalEndTime(), hourOffset);
    }

    public static boolean isStandardEvent(AdHocScheduleItem item, int hourOffset) {
        return isStandardEvent(getStart(item), getEnd(item), hourOffset);
    }

    /**
     * True only on the guide day the session starts, by the same HOUR_OFFSET-style shift.
     */
    public static boolean isFirstDay(LocalDate date, int hourOffset, GuideEventCursor event) {
        return getDay(event.getLocalStartTime(), hourOffset).equals(date);
    }

    public static boolean isFirstDay(LocalDate date, int hourOffset, AdHocScheduleItem item) {
        return getDay(getStart(item), hourOffset).equals(date);
    }

    /**
     * A session without an end has no end day.
     */
    public static boolean isEndDay(LocalDate date, int hourOffset, GuideEventCursor event) {
        return event.getLocalEndTime() != null && getEndDay(event.getLocalEndTime(), hourOffset).equals(date);
    }

    public static boolean isEndDay(LocalDate date, int hourOffset, AdHocScheduleItem item) {
        return getEnd(item) != null && getEndDay(getEnd(item), hourOffset).equals(date);
    }

    /**
     * A session lasting longer than a day, as opposed to one that only runs past the end of its
     * guide day.
     */
    public static boolean isMultiDayEvent(int hourOffset, GuideEventCursor event) {
        return isMultiDayEvent(event.getLocalStartTime(), event.getLocalEndTime());
    }

    public static boolean isMultiDayEvent(int hourOffset, AdHocScheduleItem item) {
        return isMultiDayEvent(getStart(item), getEnd(item));
    }

    /**
     * No end, or an end not after the start, counts as standard. Starting at 20:00 and ending at
     * 02:00 the next morning with offset 4 gives the same guide day, so it is standard.
     */
    private static boolean isStandardEvent(LocalDateTime start, LocalDateTime end, int hourOffset) {
        return end == null || !end.isAfter(start) || getDay(start, hourOffset).equals(getEndDay(end, hourOffset));
    }

    private static boolean isMultiDayEvent(LocalDateTime start, LocalDateTime end) {
        // Strictly more than 24 hours: a session of exactly one day is not multi-day.
        return end != null && end.isAfter(start.plusDays(1));
    }

    private static LocalDate getDay(LocalDateTime time, int hourOffset) {
        return time.minusHours(hourOffset).toLocalDate();
    }

    /**
     * An end exactly at the start of a guide day still belongs to the day before.
     */
    private static LocalDate getEndDay(LocalDateTime end, int hourOffset) {
        // With offset 4, an end at 04:00 shifts to 00:00, and minus 1 ms gives 23:59:59.999 of the
        // previous date.
        return end.minusHours(hourOffset).minusMillis(1).toLocalDate();
    }

    /**
     * The stored Date is read as local fields, with no time zone conversion.
     */
    private static LocalDateTime getStart(AdHocScheduleItem item) {
        return LocalDateTime.fromDateFields(item.getTimeStart());
    }

    private static LocalDateTime getEnd(AdHocScheduleItem item) {
        return item.getTimeEnd() != null ? LocalDateTime.fromDateFields(item.getTimeEnd()) : null;
    }

    /**
     * The page of today's guide day, or of the next day with sessions when today has none.
     */
    public static int getNowPosition(List<LocalDate> dates, DateTimeZone timeZone) {
        // Today is the guide day in the guide's zone, so at 02:00 it is still yesterday.
        LocalDate today = getToday(timeZone);
        if (dates == null || dates.isEmpty() || today.isBefore(dates.get(0))) {
            // Empty or missing dates are treated the same as before the event.
            throw new Now.BeforeEventException();
        }
        if (today.isAfter(dates.get(dates.size() - 1))) {
            throw new Now.AfterEventException();
        }
        // Returns the first date on or after today. With dates [d1, d3] and today d2, the page of
        // d3 (1) is chosen.
        for (int i = 0; i < dates.size(); i++) {
            if (!dates.get(i).isBefore(today)) {
                return i;
            }
        }
        return dates.size() - 1;
    }

    public static boolean isEventHappening(List<LocalDate> dates, DateTimeZone timeZone) {
        if (dates == null || dates.isEmpty()) {
            return false;
        }
        LocalDate today = getToday(timeZone);
        // True from the first listed day to the last, inclusive, even on a day in between that has
        // no sessions.
        return !today.isBefore(dates.get(0)) && !today.isAfter(dates.get(dates.size() - 1));
    }

    private static LocalDate getToday(DateTimeZone timeZone) {
        return getDay(DateTime.now(timeZone).toLocalDateTime(), HOUR_OFFSET);
    }

    /**
     * The time of a schedule header; a time on another day than the page's also names the day.
     */
    public static String getDateTimeString(Context context, LocalDateTime time, LocalDate displayDate) {
        Date date = time.toDate();
        // Compares calendar dates, not guide days, with the page's date.
        if (time.toLocalDate().equals(displayDate)) {
            return DateFormat.getTimeFormat(context).format(date);
        }
        // Another day shows an abbreviated weekday with the time.
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
    }

    // Reminders

    /**
     * The reminder lead time as text, e.g. "15 minutes before" or "1 day before"; no reminder
     * gives "".
     */
    public static String getAlarmText(int minutes, Context context) {
        // Zero or negative minutes means no reminder.
        if (minutes <= 0) {
            return "";
        }
        Resources resources = context.getResources();
        int hour = 60;
        int day = hour * 24;
        int week = day * 7;
        // The largest unit that divides exactly is used: 10080 gives 1 week, 2880 gives 2 days,
        // 120 gives 2 hours, 90 stays 90 minutes.
        if (minutes % week == 0) {
            return resources.getQuantityString(R.plurals.WEEKS_BEFORE, minutes / week, minutes / week);
        } else if (minutes % day == 0) {
            return resources.getQuantityString(R.plurals.DAYS_BEFORE, minutes / day, minutes / day);
        } else if (minutes % hour == 0) {
            return resources.getQuantityString(R.plurals.HOURS_BEFORE, minutes / hour, minutes / hour);
        }
        return resources.getQuantityString(R.plurals.MINUTES_BEFORE, minutes, minutes);
    }

    /**
     * The reminder of the session on My Schedule as text; "" when it is not on it, has no
     * reminder or, with onlyVisible, was removed.
     */
    public static String getAlarmText(long eventId, MyScheduleItemDao dao, Context context, boolean includeNone, boolean onlyVisible) {
        MyScheduleItem item = dao.load(eventId);
        // The prior is stored in milliseconds and is null when no reminder was chosen.
        if (item == null || (onlyVisible && Boolean.TRUE.equals(item.getHidden())) || item.getPrior() == null) {
            return "";
        }
        // Truncated to whole minutes before formatting.
        return getAlarmText((int) TimeUnit.MILLISECONDS.toMinutes(item.getPrior()), context);
    }

    /**
     * Sets the reminder alarm of a session, or of one of the user's own items, minutesBefore its
     * start, in place of the one set before; without a reminder, or with one that is not ahead any
     * more, none is left.
     */
    public static void createEventAlertAlarm(Context context, int minutesBefore, GuideEvent event, String productIdentifier, int guideId, boolean isAdHoc) {
        ensureLocalDates(event);
        Guide guide = GuideSet.get().getDownloadedWithId(guideId);
        // The user's own items, and sessions of guides not downloaded, are timed in the device's
        // zone; others in the guide's zone.
        DateTimeZone timeZone = isAdHoc || guide == null ? DateTimeZone.getDefault() : guide.getSummary().dateTimeZone;
        // A 10:00 start with 15 minutes gives 09:45 in that zone, as epoch milliseconds.
        long alarmTime = event.getLocalStartTime().toDateTime(timeZone).minusMinutes(minutesBefore).getMillis();
        if (minutesBefore > 0) {
            setAlarm(context, alarmTime, event.getName(), productIdentifier, event.getId(), guideId, isAdHoc);
        } else {
            // Zero or negative minutes cancels any alarm set before, instead of setting one.
            cancelAlarm(context, getAlarmId(event.getId(), isAdHoc));
        }
    }

    /**
     * The reminder of an alert kept by an old version of the app.
     */
    public static void createEventAlertAlarm(Context context, Alert alert, TimeZone timeZone, int guideId, boolean isAdHoc) {
        // The event's start is read from the text the alert kept, and its id from a string that
        // must be numeric.
        LocalDateTime start = GuideEvent.parseLocalDateTime(alert.getEventLocalStartString());
        long alarmTime = start.toDateTime(DateTimeZone.forTimeZone(timeZone)).minusMinutes(alert.getAlertTime()).getMillis();
        // Unlike the other overload, a zero alert time sets nothing and cancels nothing.
        if (alert.getAlertTime() > 0) {
            setAlarm(context, alarmTime, alert.getEventTitle(), alert.getProductIdentifier(),
                    Long.valueOf(alert.getEventIdString()), guideId, isAdHoc);
        }
    }

    public static void cancelEventAlertAlarm(Context context, GuideEvent event) {
        cancelAlarm(context, getAlarmId(event.getId(), false));
    }

    public static void cancelEventAlertAlarm(Context context, AdHocScheduleItem item) {
        cancelAlarm(context, getAlarmId(item.getId(), true));
    }

    public static void cancelOldEventAlertAlarm(Context context, Alert alert) {
        cancelAlarm(context, getAlarmId(Long.valueOf(alert.getEventIdString()), false));
    }

    /**
     * Cancels every reminder alarm set, as when the user signs out.
     */
    public static void cancelAllAlarms(Context context) {
        // Copied first, because cancelAlarm rewrites the stored set while the loop runs.
        for (String alarmId : new HashSet<>(getAlarmPreferences(context).getStringSet(KEY_ALARM_IDS, new HashSet<String>()))) {
            cancelAlarm(context, Integer.parseInt(alarmId));
        }
    }

    private static void setAlarm(Context context, long alarmTime, String title, String productIdentifier, long eventId, int guideId, boolean isAdHoc) {
        int alarmId = getAlarmId(eventId, isAdHoc);
        // A time that has already passed clears any earlier alarm and sets none.
        if (alarmTime <= System.currentTimeMillis()) {
            cancelAlarm(context, alarmId);
            return;
        }

        Intent intent = new Intent(context, EventAlertAlarm.class);
        intent.putExtra(EventAlertAlarm.KEY_EVENT_TITLE, title);
        intent.putExtra(EventAlertAlarm.KEY_PRODUCT_ID, productIdentifier);
        // The event id is passed narrowed to int, while the alarm id goes separately.
        intent.putExtra(EventAlertAlarm.KEY_EVENT_ID, (int) eventId);
        intent.putExtra(EventAlertAlarm.KEY_EVENT_DB_ID, alarmId);
        intent.putExtra(EventAlertAlarm.KEY_GUIDE_ID, guideId);
        intent.putExtra(EventAlertAlarm.KEY_IS_ADHOC, isAdHoc);
        // The alarm id is the request code, so setting again for the same item replaces its
        // pending intent; FLAG_UPDATE_CURRENT puts the new extras on it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);

        SharedPreferences preferences = getAlarmPreferences(context);
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back.
        Set<String> alarmIds = new HashSet<>(preferences.getStringSet(KEY_ALARM_IDS, new HashSet<String>()));
        alarmIds.add(String.valueOf(alarmId));
        preferences.edit().putStringSet(KEY_ALARM_IDS, alarmIds).commit();
    }

    private static void cancelAlarm(Context context, int alarmId) {
        // Intent matching ignores extras, so a bare intent with the same component and request
        // code finds the alarm that setAlarm made.
        Intent intent = new Intent(context, EventAlertAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Also cancels the pending intent itself, so it no longer matches later lookups.
        pendingIntent.cancel();

        SharedPreferences preferences = getAlarmPreferences(context);
        Set<String> alarmIds = new HashSet<>(preferences.getStringSet(KEY_ALARM_IDS, new HashSet<String>()));
        alarmIds.remove(String.valueOf(alarmId));
        preferences.edit().putStringSet(KEY_ALARM_IDS, alarmIds).commit();
    }

    /**
     * One alarm per session and one per own item; also the id of the reminder's notification.
     */
    private static int getAlarmId(long eventId, boolean isAdHoc) {
        // The prefix keeps a session and an own item with the same numeric id on different alarms.
        return ((isAdHoc ? "adhoc:" : "event:") + eventId).hashCode();
    }

    private static SharedPreferences getAlarmPreferences(Context context) {
        return context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
    }

    // The user's own (ad hoc) items

    public static AdHocScheduleItem getAdHocScheduleItem(Context context, long guideId, long id) {
        AdHocScheduleItem item = getAppSession(context).getAdHocScheduleItemDao().load(id);
        // An item of another guide, or without a guide, is treated as not found.
        return item != null && item.getGuideId() != null && item.getGuideId() == guideId ? item : null;
    }

    /**
     * The items of the guide; those of other users are left to the caller to skip.
     */
    public static List<AdHocScheduleItem> getAdHocScheduleItems(Context context, int guideId) {
        return getAppSession(context).getAdHocScheduleItemDao().queryBuilder()
                .where(AdHocScheduleItemDao.Properties.GuideId.eq(guideId)).list();
    }

    /**
     * The current user's items of the guide on the guide day of the date (the items made while
     * signed out when nobody is signed in).
     */
    public static List<AdHocScheduleItem> getAdHocScheduleItems(Context context, int guideId, Date date) {
        // The guide day runs from HOUR_OFFSET on the date to the same hour the next day, e.g.
        // 04:00 to 04:00; an item at 02:00 the next morning still belongs here.
        LocalDateTime dayStart = LocalDate.fromDateFields(date).toLocalDateTime(new LocalTime(HOUR_OFFSET, 0));
        LocalDateTime dayEnd = dayStart.plusDays(1);
        List<AdHocScheduleItem> items = new ArrayList<>();
        for (AdHocScheduleItem item : getAdHocScheduleItems(context, guideId)) {
            LocalDateTime start = getStart(item);
            LocalDateTime end = getEnd(item);
            // An item with a real duration is on the day when it overlaps the range at all. One
            // without an end, or ending before it starts, must start within the range; a start at
            // exactly dayEnd belongs to the next day.
            boolean onDay = end != null && end.isAfter(start)
                    ? start.isBefore(dayEnd) && end.isAfter(dayStart)
                    : !start.isBefore(dayStart) && start.isBefore(dayEnd);
            if (onDay && isCurrentUsers(item)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Items made while signed out become the user's who signs in.
     */
    public static void updateAdHocScheduleItems(Context context) {
        // Without a signed-in user there is nobody to give the items to.
        if (GlobalsUtil.CURRENT_USER == null) {
            return;
        }
        AdHocScheduleItemDao dao = getAppSession(context).getAdHocScheduleItemDao();
        for (AdHocScheduleItem item : dao.queryBuilder().where(AdHocScheduleItemDao.Properties.UserId.isNull()).list()) {
            item.setUserId(GlobalsUtil.CURRENT_USER.getId());
            // Stamped as edited now, since the item's owner changed.
            item.setEdited(new SystemTimestampProvider().getTimestamp());
            dao.update(item);
        }
    }

    public static void updateAdHocScheduleAlarms(Context context) {
        for (AdHocScheduleItem item : getAppSession(context).getAdHocScheduleItemDao().loadAll()) {
            // Items of other users, without a reminder, or without a guide are skipped.
            if (isCurrentUsers(item) && item.getReminderMinutesBefore() != null && item.getGuideId() != null) {
                // The item is wrapped as an event so that the session alarm code can be reused;
                // isAdHoc picks the own-item alarm id and the device zone.
                createEventAlertAlarm(context, item.getReminderMinutesBefore(), new GuideEvent(item),
                        item.getProductIdentifier(), item.getGuideId(), true);
            }
        }
    }

    private static boolean isCurrentUsers(AdHocScheduleItem item) {
        // Signed out, only items without a user count; signed in, only items with the user's id.
        return GlobalsUtil.CURRENT_USER == null ? item.getUserId() == null
                : item.getUserId() != null && item.getUserId() == GlobalsUtil.CURRENT_USER.getId();
    }

    // Tracks

    /**
     * The tracks of the session that have a colour, in track order.
     */
    public static List<GuideTrack> getColoredTracks(GuideEvent event, GuideTrackDao trackDao) {
        List<GuideTrack> tracks = new ArrayList<>();
        for (Long trackId : getTrackIds(event)) {
            GuideTrack track = trackDao.load(trackId);
            // Tracks that are missing from the dao, or have no colour value, are left out.
            if (track != null && !TextUtils.isEmpty(track.getHexValue())) {
                tracks.add(track);
            }
        }
        // Rank ascending, a missing rank counting as 0. The sort is stable, so equal ranks keep
        // their order in the tracks column.
        Collections.sort(tracks, new Comparator<GuideTrack>() {
            @Override
            public int compare(GuideTrack lhs, GuideTrack rhs) {
                int left = lhs.getRank() != null ? lhs.getRank() : 0;
                int right = rhs.getRank() != null ? rhs.getRank() : 0;
                return left - right;
            }
        });
        return tracks;
    }

    /**
     * Whether the session is in one of the tracks; no tracks means all.
     */
    public static boolean matchesTracks(GuideEvent event, long[] trackIds) {
        if (trackIds == null || trackIds.length == 0) {
            return true;
        }
        List<Long> eventTrackIds = getTrackIds(event);
        for (long trackId : trackIds) {
            // One shared track is enough.
            if (eventTrackIds.contains(trackId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A session's track ids, as its tracks column lists them.
     */
    private static List<Long> getTrackIds(GuideEvent event) {
        return parseIds(event.getTracks());
    }

    /**
     * Null gives an empty list. "12,7" gives [12, 7], and text without digits gives [].
     */
    private static List<Long> parseIds(String ids) {
        List<Long> result = new ArrayList<>();
        if (ids != null) {
            Matcher matcher = ID_PATTERN.matcher(ids);
            while (matcher.find()) {
                result.add(Long.valueOf(matcher.group()));
            }
        }
        return result;
    }

    // The schedule's arguments

    /**
     * The tracks the schedule shows, from "track" and "tracks" (ids separated by commas); none
     * means all.
     */
    public static long[] getTracks(Bundle args) {
        // Ids from both keys are joined as they come, without removing repeats: "4" and "4,9" give
        // [4, 4, 9].
        List<Long> ids = new ArrayList<>();
        if (args != null) {
            ids.addAll(parseIds(args.getString(ARG_TRACK)));
            ids.addAll(parseIds(args.getString(ARG_TRACKS)));
        }
        long[] tracks = new long[ids.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = ids.get(i);
        }
        return tracks;
    }

    /**
     * The tracks the screen was opened with, as kept by saveOriginalArguments.
     */
    public static List<Long> getOriginalTrackArray(Bundle args) {
        List<Long> ids = new ArrayList<>();
        if (args != null) {
            ids.addAll(parseIds(args.getString(ARG_ORIGINAL_TRACK)));
            ids.addAll(parseIds(args.getString(ARG_ORIGINAL_TRACKS)));
        }
        return ids;
    }

    /**
     * Keeps the tracks and filter the schedule was opened with, once, before they get changed.
     */
    public static void saveOriginalArguments(Bundle args) {
        // Keyed on ARG_ORIGINAL_TRACKS, which is put even with a null value, so later calls never
        // overwrite the first values.
        if (!args.containsKey(ARG_ORIGINAL_TRACKS)) {
            args.putString(ARG_ORIGINAL_TRACK, args.getString(ARG_TRACK));
            args.putString(ARG_ORIGINAL_TRACKS, args.getString(ARG_TRACKS));
            args.putString(ARG_ORIGINAL_FILTER_MODE, args.getString(ARG_FILTER_MODE));
        }
    }

    /**
     * The filter mode is not restored here.
     */
    public static void restoreTracksToOriginal(Bundle args) {
        args.putString(ARG_TRACK, args.getString(ARG_ORIGINAL_TRACK));
        args.putString(ARG_TRACKS, args.getString(ARG_ORIGINAL_TRACKS));
    }

    /**
     * Whether the schedule shows My Schedule only.
     */
    public static boolean isAttending(Bundle args) {
        return args != null && FILTER_MODE_ATTENDING.equals(args.getString(ARG_FILTER_MODE));
    }

    public static void setIsAttending(Bundle args, boolean attending) {
        // Putting null, rather than removing the key, turns the My Schedule filter off.
        args.putString(ARG_FILTER_MODE, attending ? FILTER_MODE_ATTENDING : null);
    }

    /**
     * Whether the schedule switches between the full schedule and My Schedule; on unless its link
     * says "enableMyScheduleToggle=false".
     */
    public static boolean enableMyScheduleToggle(Bundle args) {
        // Missing arguments, a missing key or any other value leaves the switch on.
        return args == null || !"false".equals(args.getString(ARG_ENABLE_MY_SCHEDULE_TOGGLE));
    }

    /**
     * The switch is not needed when the guide has a module of its own for the other view.
     */
    public static boolean shouldEnableScheduleToggle(GuideMenuItem currentItem, List<GuideMenuItem> items) {
        // The other view is the full schedule when on My Schedule, and My Schedule otherwise.
        String otherPurpose = MenuItemsPersistence.PURPOSE_MY_SCHEDULE.equals(currentItem.getPurpose())
                ? MenuItemsPersistence.PURPOSE_SCHEDULE : MenuItemsPersistence.PURPOSE_MY_SCHEDULE;
        for (GuideMenuItem item : items) {
            if (otherPurpose.equals(item.getPurpose())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The track filter is offered when there is more than one track to choose from.
     */
    public static boolean enableScheduleFilter(Context context, Bundle args, Guide guide) {
        if (guide == null || args == null) {
            return false;
        }
        List<Long> originalTracks = getOriginalTrackArray(args);
        // Tracks the schedule was opened with limit the choice, even if the guide has more.
        if (!originalTracks.isEmpty()) {
            return originalTracks.size() > 1;
        }
        return guide.getDatabase(context).getSession().getGuideTrackDao().count() > 1;
    }

    /**
     * Adds the module's title to a schedule link, e.g. "gb://guide/1/schedule" with
     * "Agenda" gives "gb://guide/1/schedule?title=Agenda".
     */
    public static String addTitle(String title, String url) {
        if (url == null || TextUtils.isEmpty(title)) {
            return url;
        }
        // The title is encoded before being appended.
        return url + (url.contains("?") ? "&" : "?") + "title=" + Uri.encode(title);
    }

    // Remembered dates

    public static boolean hasStartDate(Context context) {
        return getPreferences(context).contains(KEY_START_DATE);
    }

    public static LocalDate getStartDate(Context context) {
        // Read without a fallback date, so callers check hasStartDate first.
        return LocalDate.parse(getPreferences(context).getString(KEY_START_DATE, null));
    }

    public static void clearStartDate(Context context) {
        getPreferences(context).edit().remove(KEY_START_DATE).commit();
    }

    public static boolean hasLastViewedDate(Context context, int guideId) {
        return getPreferences(context).contains(KEY_LAST_VIEWED_DATE + guideId);
    }

    public static LocalDate getLastViewedDate(Context context, int guideId) {
        // Parses the ISO text written by setLastViewedDate; check hasLastViewedDate first.
        return LocalDate.parse(getPreferences(context).getString(KEY_LAST_VIEWED_DATE + guideId, null));
    }

    public static void setLastViewedDate(Context context, LocalDate date, int guideId) {
        // Null forgets the date, so hasLastViewedDate turns false.
        if (date == null) {
            getPreferences(context).edit().remove(KEY_LAST_VIEWED_DATE + guideId).commit();
        } else {
            getPreferences(context).edit().putString(KEY_LAST_VIEWED_DATE + guideId, date.toString()).commit();
        }
    }

    public static boolean shouldShowMySchedule(Context context, int guideId) {
        return getPreferences(context).getBoolean(KEY_SHOW_MY_SCHEDULE + guideId, false);
    }

    public static void setShowMySchedule(Context context, boolean show, int guideId) {
        getPreferences(context).edit().putBoolean(KEY_SHOW_MY_SCHEDULE + guideId, show).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    // Sync with the server

    /**
     * The local version a change of My Schedule is stamped with; changes stamped after the last
     * sync up are sent by the next one.
     */
    public static synchronized long getNextVersion(Context context) {
        SharedPreferences preferences = getVersionPreferences(context);
        // Read, increment and write happen under the class lock, so concurrent changes never share
        // a version. A stored 7 gives 8; with nothing stored the first version is 1.
        long version = preferences.getLong(KEY_VERSION, 0) + 1;
        preferences.edit().putLong(KEY_VERSION, version).commit();
        return version;
    }

    /**
     * Sends the changes of My Schedule made since the last sync up, and takes the server's state
     * of those items back (a registration asked for is settled there).
     */
    public static void syncUp(Context context) {
        // The application context is kept, since the task outlives the calling screen.
        final Context appContext = context.getApplicationContext();
        if (!SessionState.getInstance(appContext).isUserLoggedIn()) {
            return;
        }
        new SyncTask(appContext) {
            @Override
            protected SyncResponse sync(MyScheduleApi api, String authorization, MyScheduleItemDao dao) {
                // Items whose received version is above this were changed here and not yet sent.
                long lastSyncedUp = getVersionPreferences(appContext).getLong(MyScheduleItemVersionManager.LAST_SYNCED_UP, 0);
                List<MyScheduleItem> changed = dao.queryBuilder()
                        .where(MyScheduleItemDao.Properties.Received.gt(lastSyncedUp)).list();
                if (changed.isEmpty()) {
                    // Nothing to send: null skips apply and the notifications.
                    return null;
                }
                List<SyncItem> items = new ArrayList<>();
                long version = lastSyncedUp;
                for (MyScheduleItem item : changed) {
                    items.add(new SyncItem(item));
                    // The highest version sent becomes the new mark.
                    version = Math.max(version, item.getReceived());
                }
                SyncResponse response = api.syncUp(new SyncBody(items), authorization);
                // Saved only after the server answered. If the call throws, the mark stays and the
                // same items go out again next time. Saving before apply runs also lets apply take
                // the server's state for the items just sent.
                getVersionPreferences(appContext).edit().putLong(MyScheduleItemVersionManager.LAST_SYNCED_UP, version).commit();
                return response;
            }
        }.queueSerial();
    }

    /**
     * Takes the changes made on the server since the last sync down.
     */
    public static void syncDown(Context context) {
        final Context appContext = context.getApplicationContext();
        if (!SessionState.getInstance(appContext).isUserLoggedIn()) {
            return;
        }
        new SyncTask(appContext) {
            @Override
            protected SyncResponse sync(MyScheduleApi api, String authorization, MyScheduleItemDao dao) {
                long lastSyncedDown = getVersionPreferences(appContext).getLong(MyScheduleItemVersionManager.LAST_SYNCED_DOWN, 0);
                // Asks for changes since the version the server gave last time, 0 at first for
                // everything.
                SyncResponse response = api.syncDown(lastSyncedDown, authorization);
                if (response != null) {
                    // A null answer leaves the mark unchanged, so the same range is asked again.
                    getVersionPreferences(appContext).edit().putLong(MyScheduleItemVersionManager.LAST_SYNCED_DOWN, response.version).commit();
                }
                return response;
            }
        }.queueSerial();
    }

    /**
     * Alarms are cancelled first, as their ids come from item ids that are gone after the delete.
     */
    public static void clearMyScheduleItemSyncDb(Context context) {
        MyScheduleItemDao dao = getAppSession(context).getMyScheduleItemDao();
        for (MyScheduleItem item : dao.loadAll()) {
            cancelAlarm(context, getAlarmId(item.getId(), false));
        }
        dao.deleteAll();
    }

    public static void clearEventConnectionDb(Context context) {
        getAppSession(context).getEventConnectionDao().deleteAll();
    }

    private static SharedPreferences getVersionPreferences(Context context) {
        return context.getSharedPreferences(MyScheduleItemVersionManager.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Stores the server's items, except those changed here since the last sync up, whose change
     * is still to be sent; then sets or cancels their reminders.
     */
    private static boolean apply(Context context, MyScheduleItemDao dao, List<SyncItem> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        long lastSyncedUp = getVersionPreferences(context).getLong(MyScheduleItemVersionManager.LAST_SYNCED_UP, 0);
        DaoGuideEventProvider eventProvider = new DaoGuideEventProvider(context);
        boolean changed = false;
        for (SyncItem syncItem : items) {
            MyScheduleItem item = dao.load(syncItem.id);
            // A local change still waiting to be sent wins over the server's copy.
            if (item != null && item.getReceived() != null && item.getReceived() > lastSyncedUp) {
                continue;
            }
            // The reminder lead time is taken from the server only for a new item; an existing
            // item keeps its local prior.
            if (item == null) {
                item = new MyScheduleItem();
                item.setId(syncItem.id);
                item.setPrior(syncItem.prior);
            }
            item.setGuideId(syncItem.guideId);
            item.setProductIdentifier(syncItem.productIdentifier);
            item.setHidden(syncItem.hidden);
            item.setStatus(syncItem.status);
            item.setEdited(syncItem.edited);
            // Stamped with the sync mark, not a new version, so the server's state is never sent
            // back by syncUp.
            item.setReceived(lastSyncedUp);
            dao.insertOrReplace(item);
            changed = true;

            // -1 stands for an item without a guide; a reminder is only touched when the guide and
            // the event can be found.
            GuideProvider guideProvider = new GuideGuideProvider(item.getGuideId() != null ? item.getGuideId() : -1);
            GuideEvent event = guideProvider.exists() ? eventProvider.getGuideEvent(guideProvider, item.getId()) : null;
            if (event != null) {
                // Hidden items, items without a reminder and reminders already past lose their
                // alarm; the others get it set again.
                if (!Boolean.TRUE.equals(item.getHidden()) && item.getPrior() != null
                        && isReminderInFuture(event, guideProvider.getDateTimeZone(), item.getPrior())) {
                    createEventAlertAlarm(context, (int) TimeUnit.MILLISECONDS.toMinutes(item.getPrior()), event,
                            guideProvider.getProductIdentifier(), guideProvider.getGuideId(), false);
                } else {
                    cancelEventAlertAlarm(context, event);
                }
            }
        }
        return changed;
    }

    private static DaoSession getAppSession(Context context) {
        // A new session on each call, so entities from different calls are not shared.
        return new GuidebookDatabase(context).newAppSession();
    }

    private static void ensureLocalDates(GuideEvent event) {
        // Computed only when missing, so times already set are kept.
        if (event.getLocalStartTime() == null) {
            event.setLocalDates();
        }
    }

    private static DateTimeZone getDateTimeZone(GuideEvent event) {
        // The event's own guide if downloaded, else the current guide, else the device's zone.
        Guide guide = event.getGuideId() != null ? GuideSet.get().getDownloadedWithId(event.getGuideId()) : null;
        if (guide == null) {
            guide = GlobalsUtil.GUIDE;
        }
        return guide != null ? guide.getSummary().dateTimeZone : DateTimeZone.getDefault();
    }

    /**
     * One sync call in the background; the screens are told when items changed.
     */
    private abstract static class SyncTask extends Task<Boolean> {

        private final Context context;

        private SyncTask(Context context) {
            this.context = context;
        }

        /**
         * Returns the server's answer, or null when there was nothing to do.
         */
        protected abstract SyncResponse sync(MyScheduleApi api, String authorization, MyScheduleItemDao dao);

        @Override
        protected Boolean execute() {
            MyScheduleItemDao dao = getAppSession(context).getMyScheduleItemDao();
            try {
                // The stored session data is sent as the Authorization header.
                SyncResponse response = sync(ApiUtil.newApi(context, MyScheduleApi.class), SessionState.getInstance(context).getData(), dao);
                return response != null && apply(context, dao, response.items);
            } catch (RetrofitError e) {
                // A network or server failure counts as no change, so no notification follows.
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute() {
            // Only a sync that changed stored items triggers the broadcast and the refresh event.
            if (Boolean.TRUE.equals(getResult())) {
                new BroadcastMessageManager(context).sendMessage(MESSAGE_MY_SCHEDULE_ITEM);
                EventBus.getDefault().post(new MyScheduleUpdateEvent());
            }
        }
    }

    /**
     * Both directions use the same endpoint: GET with the since version reads changes, POST sends
     * them.
     */
    interface MyScheduleApi {

        @GET("/ua/v2/my-schedule-items/")
        SyncResponse syncDown(@Query("since") long since, @Header("Authorization") String authorization);

        @POST("/ua/v2/my-schedule-items/")
        SyncResponse syncUp(@Body SyncBody body, @Header("Authorization") String authorization);
    }

    private static class SyncBody {
        @SerializedName("items")
        private final List<SyncItem> items;

        private SyncBody(List<SyncItem> items) {
            this.items = items;
        }
    }

    /**
     * version is the mark for the next syncDown; items are the server's current items.
     */
    private static class SyncResponse {
        @SerializedName("version")
        private long version;

        @SerializedName("items")
        private List<SyncItem> items;
    }

    /**
     * A My Schedule item as the server has it; its id is the session's.
     */
    private static class SyncItem {
        /**
         * Gson fills these fields by their serialized names; the nullable types keep absent values
         * as null.
         */
        @SerializedName("id")
        private long id;

        @SerializedName("guide_id")
        private Integer guideId;

        @SerializedName("product_identifier")
        private String productIdentifier;

        @SerializedName("hidden")
        private Boolean hidden;

        @SerializedName("prior")
        private Long prior;

        @SerializedName("status")
        private Integer status;

        @SerializedName("edited")
        private Long edited;

        /**
         * Copied field by field from the stored item; the received version stays local and is not
         * sent.
         */
        private SyncItem(MyScheduleItem item) {
            id = item.getId();
            guideId = item.getGuideId();
            productIdentifier = item.getProductIdentifier();
            hidden = item.getHidden();
            prior = item.getPrior();
            status = item.getStatus();
            edited = item.getEdited();
        }
    }
}
