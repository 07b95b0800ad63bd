/*
 * Builds raw SQL for the events shown on one schedule day of a guide, optionally limited to tracks
 * and to the user's visible schedule items. A day runs from dayStartHour on the date to the same
 * hour on the next date, with both bounds fixed as SQL datetime strings in the constructor. The
 * append helpers assemble a where clause, the optional track and schedule filters and a fixed
 * ordering. getAll and getAttending pass that clause to greenDAO's queryRaw, whose select uses the
 * alias T, while the getFull variants prefix their own select with the same alias.
 */
package com.sydato.android.network;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.guide.GuideEventDao;
import com.sydato.android.parsing.SqlDateTimeFormatter;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class EventsForDateQuery {

    /**
     * Bounds of the day window, formatted by SqlDateTimeFormatter and embedded as literals into
     * every query.
     */
    private final String dayStartTime;
    private final String dayEndTime;
    private final long[] trackIds;
    private final int guideId;
    private final LocalDate date;

    public String getFullQuery() {
        return "Select * from guidebook_event as T " + getQuery();
    }

    public String getFullMyScheduleQuery(MyScheduleItemDao myScheduleDao) {
        return "Select * from guidebook_event as T " + getMyScheduleQuery(myScheduleDao);
    }

    public List<GuideEvent> getAll(GuideEventDao dao) {
        return dao.queryRaw(getQuery());
    }

    public List<GuideEvent> getAttending(GuideEventDao guideEventDao, MyScheduleItemDao myScheduleDao) {
        return guideEventDao.queryRaw(getMyScheduleQuery(myScheduleDao));
    }

    public LocalDate getDate() {
        return date;
    }

    /**
     * With dayStartHour 5, dayStartTime is 05:00 on date and dayEndTime is 05:00 on the next date,
     * so events after midnight stay on the earlier day. Calling with no trackIds leaves an empty
     * array, which turns the track filter off.
     */
    public EventsForDateQuery(LocalDate date, int dayStartHour, int guideId, long... trackIds) {
        this.date = date;
        this.dayStartTime = date.toLocalDateTime(new LocalTime(dayStartHour, 0)).toString(SqlDateTimeFormatter.get());
        this.dayEndTime = date.plusDays(1).toLocalDateTime(new LocalTime(dayStartHour, 0, 0)).toString(SqlDateTimeFormatter.get());
        this.trackIds = trackIds;
        this.guideId = guideId;
    }

    /**
     * Turns the guide's visible schedule item ids into an SQL list: ids 4 and 9 give "[4, 9]" from
     * Arrays.toString and then "(4, 9)"; no items give "()".
     */
    public static String getMyScheduleItemIdSqlArray(MyScheduleItemDao dao, int guideId) {
        List<MyScheduleItem> attendingEvents = getMyScheduleItems(dao, guideId);
        long[] ids = new long[attendingEvents.size()];

        for (int i = 0; i < attendingEvents.size(); i++) {
            ids[i] = attendingEvents.get(i).getId();
        }

        return Arrays.toString(ids).replace('[', '(').replace(']', ')');
    }

    /**
     * Keeps only items of this guide whose Hidden flag is false.
     */
    public static List<MyScheduleItem> getMyScheduleItems(MyScheduleItemDao dao, int guideId) {
        QueryBuilder<MyScheduleItem> iBuilder = dao.queryBuilder();
        WhereCondition where = iBuilder.and(MyScheduleItemDao.Properties.GuideId.eq(guideId), MyScheduleItemDao.Properties.Hidden.eq(false));
        iBuilder = iBuilder.where(where, new WhereCondition[0]);

        return iBuilder.list();
    }

    private String getQuery() {
        StringBuilder query = new StringBuilder();
        appendBaseAndTrackWhere(query);
        appendOrderBy(query);
        return query.toString();
    }

    /**
     * Same as getQuery with the schedule filter placed between the base where and the ordering,
     * since order by must come last.
     */
    private String getMyScheduleQuery(MyScheduleItemDao dao) {
        StringBuilder query = new StringBuilder();
        appendBaseAndTrackWhere(query);
        appendMyScheduleWhere(query, dao);
        appendOrderBy(query);
        return query.toString();
    }

    private void appendBaseAndTrackWhere(StringBuilder query) {
        query.append("where ");
        appendBaseWhere(query);
        if (trackIds.length > 0) {
            appendTrackString(query);
        }
    }

    /**
     * Events with an end time must overlap the window; events without one must start inside it.
     */
    private void appendBaseWhere(StringBuilder query) {
        query.append("((T.endTime is not null and ");
        appendHasEndWhere(query);
        query.append(") ");
        query.append("or (T.endTime is null and ");
        appendNoEndWhere(query);
        query.append("))");
    }

    /**
     * Both comparisons are strict, so an event ending exactly at dayStartTime is left out.
     */
    private void appendHasEndWhere(StringBuilder query) {
        // events where endTime is after start of the day
        query.append("datetime(T.endTime) > datetime('").append(dayStartTime).append("') and ");
        // events where startTime is before end of the day
        query.append("datetime(T.startTime) < datetime('").append(dayEndTime).append("')");
    }

    /**
     * between is inclusive, so a start exactly at dayEndTime matches both this day and the next.
     */
    private void appendNoEndWhere(StringBuilder query) {
        // events where endTime doesn't exist and startTime starts on the specified day
        query.append("datetime(T.startTime) between datetime('").append(dayStartTime);
        query.append("') and datetime('").append(dayEndTime).append("')");
    }

    /**
     * trackIds {3, 7} append " and T.id in (select event_id from guidebook_event_scheduletrack
     * where schedule_id in (3,7))".
     */
    private void appendTrackString(StringBuilder query) {
        query.append(" and T.id in (select event_id from guidebook_event_scheduletrack where schedule_id in (");
        for (int i = 0; i < trackIds.length; i++) {
            query.append(trackIds[i]);
            if (i < trackIds.length - 1) {
                query.append(",");
            }
        }
        query.append("))");
    }

    /**
     * Matches T.id against the list built by getMyScheduleItemIdSqlArray for this guide.
     */
    private void appendMyScheduleWhere(StringBuilder query, MyScheduleItemDao dao) {
        query.append(" and T.id in ").append(getMyScheduleItemIdSqlArray(dao, guideId));
    }

    /**
     * Ties on start time fall back to rank, then name, then end time.
     */
    private void appendOrderBy(StringBuilder query) {
        query.append(" order by T.startTime, T.rank, T.name, T.endTime");
    }

}
