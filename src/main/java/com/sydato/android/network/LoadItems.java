/*
 * Loads one day's schedule rows off the main thread and hands them to a listener. execute() runs a
 * query chosen by the subclass, turns each cursor row into a ScheduleRowData, optionally appends
 * the user's ad hoc items, and sorts the list. onPostExecute() then passes both the cursor and the
 * row list to the Listener. The All variant queries every guide event for the date and leaves out
 * ad hoc items. The Attending variant queries only events in the user's schedule and includes ad
 * hoc items.
 */
package com.sydato.android.network;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.DaoSession;
import com.sydato.android.EventConnectionDao;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.feature.schedule.util.ScheduleRowDataComparator;
import com.sydato.android.guide.GuideEventLocationDao;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.model.ScheduleRowDataFactory;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Subclasses only supply executeQuery; the row building, sorting and delivery live here.
 */
public abstract class LoadItems extends Task<Cursor> {

    public static final String TAG = "LoadScheduleItems";

    protected final EventsForDateQuery query;
    private final Context context;
    private final LocalDate date;
    private final int hourOffset;
    private final Guide guide;
    private final Listener listener;
    /**
     * Fixed by the factory method: false for All, true for Attending.
     */
    private boolean shouldDisplayAdhocScheduleItems;

    /**
     * Filled by execute() on the worker and read by onPostExecute(). It stays null if the query
     * throws before the list is created.
     */
    private List<ScheduleRowData> rowData;
    /**
     * Set at the start of execute(); the subclasses' executeQuery reads it, so it must be assigned
     * before the query runs.
     */
    protected GuideDatabase guideDb;

    public static LoadItems getLoadAll(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context, Listener listener) {
        return new All(query, date, hourOffset, guide, context, listener, false);
    }

    public static LoadItems getLoadAttending(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context, Listener listener) {
        return new Attending(query, date, hourOffset, guide, context, listener, true);
    }

    private LoadItems(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context, Listener listener,
                      boolean shouldDisplayAdhocScheduleItems) {
        this.query = query;
        this.context = context;
        this.date = date;
        this.hourOffset = hourOffset;
        this.guide = guide;
        this.listener = listener;
        this.shouldDisplayAdhocScheduleItems = shouldDisplayAdhocScheduleItems;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Cursor execute() throws Cancelled {
        // Assigned first because executeQuery in both subclasses depends on guideDb.
        guideDb = guide.getDatabase(context);

        GuideTrackDao guideTrackDao = guideDb.getSession().getGuideTrackDao();
        GuidebookDatabase guidebookDatabase = new GuidebookDatabase(context);
        DaoSession appSession = guidebookDatabase.newAppSession();
        EventConnectionDao eventConnectionDao = appSession.getEventConnectionDao();
        // The event location DAO comes from the shared per-guide session cache, keyed by guide id,
        // not from guideDb.
        GuideEventLocationDao locationDao = Persistence.GUIDE_SESSION.get(Long.valueOf(guide.getGuideId())).getGuideEventLocationDao();
        ScheduleRowDataFactory factory = new ScheduleRowDataFactory(date, hourOffset, guide.getSummary().dateTimeZone, context, guideTrackDao, eventConnectionDao, locationDao);
        Cursor cursor = null;

        try {
            MyScheduleItemDao myScheduleItemDao = appSession.getMyScheduleItemDao();
            cursor = executeQuery(myScheduleItemDao);
            // The list is presized to the row count. For example, a 12-row cursor gives capacity
            // 12, and a null cursor gives an empty list.
            rowData = new ArrayList<>(cursor != null ? cursor.getCount() : 0);
            if (null != cursor) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Each wrapper reads row i of the same cursor, so the cursor is reused across
                    // the loop and not copied.
                    GuideEventCursor row = new GuideEventCursor(cursor, i);
                    rowData.add(factory.fromEventCursor(row, myScheduleItemDao, false));
                }
            }
        } catch (OutOfMemoryError e) {
            // The task result becomes null, and the listener still runs with whatever rows were
            // built before the error.
            return null;
        } catch (SQLiteDatabaseCorruptException e) {
            // A corruption report is sent for the guide database before the null result.
            CrashlyticsUtil.sendDatabaseDebugReportForEvent(guideTrackDao.getDatabase(), e, guide.getGuideId(), 0);
            return null;
        }

        //adding ad hoc schedule items
        if (shouldDisplayAdhocScheduleItems) {
            List<AdHocScheduleItem> adHocScheduleItems = ScheduleUtil.getAdHocScheduleItems(context.getApplicationContext(), guide.getGuideId(), date.toDate());
            if (adHocScheduleItems != null && !adHocScheduleItems.isEmpty()) {
                for (AdHocScheduleItem adHocScheduleItem : adHocScheduleItems) {
                    rowData.add(factory.fromAdHocEvent(adHocScheduleItem, false));
                }
            }
        }

        // Real rows and ad hoc rows are sorted together, so ad hoc items are interleaved by the
        // comparator rather than left at the end.
        if (rowData != null && !rowData.isEmpty()) {
            final ScheduleRowDataComparator comparator = new ScheduleRowDataComparator(context.getApplicationContext());
            Collections.sort(rowData, new Comparator<ScheduleRowData>() {

                @Override
                public int compare(ScheduleRowData scheduleRowData, ScheduleRowData scheduleRowData1) {
                    return comparator.compare(scheduleRowData, scheduleRowData1);
                }
            });
        }

        // The cursor is returned as the task result, and getResult() hands it to the listener. It
        // is not closed here.
        return cursor;
    }

    @Override
    protected void onPostExecute() {
        // A null listener means the loaded data is simply dropped.
        if (null != listener) {
            listener.onCursorLoaded(getResult(), rowData);
        }
    }

    public interface Listener {
        void onCursorLoaded(Cursor cursor, List<ScheduleRowData> rowData);
    }

    /**
     * Receives the app-session schedule DAO so that a subclass can filter by the user's schedule.
     * It may return null, which yields an empty row list.
     */
    protected abstract Cursor executeQuery(MyScheduleItemDao myScheduleItemDao);

    private static class All extends LoadItems {
        @Override
        protected Cursor executeQuery(MyScheduleItemDao myScheduleItemDao) {
            return guideDb.queryGuideEvents(query);
        }

        private All(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context, Listener listener,
                    boolean shouldDisplayAdhocScheduleItems) {
            super(query, date, hourOffset, guide, context, listener, shouldDisplayAdhocScheduleItems);
        }
    }

    private static class Attending extends LoadItems {

        @Override
        protected Cursor executeQuery(MyScheduleItemDao myScheduleItemDao) {

            // Restricts the date query to events recorded in the user's schedule.
            return guideDb.queryGuideEventsInMySchedule(query, myScheduleItemDao);

        }

        private Attending(EventsForDateQuery query, LocalDate date, int hourOffset, Guide guide, Context context, Listener listener,
                    boolean shouldDisplayAdhocScheduleItems) {
            super(query, date, hourOffset, guide, context, listener, shouldDisplayAdhocScheduleItems);
        }
    }
}
