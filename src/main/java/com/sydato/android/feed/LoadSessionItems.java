/*
 * Loads a guide's sessions as a Cursor on a background Task and builds one ScheduleRowData per
 * row. execute gathers the guide database, the guide's DAO session, the app session and the needed
 * DAOs, and returns null as soon as any is missing. It then runs the subclass query through
 * executeQuery and converts each row with a ScheduleRowDataFactory. onPostExecute hands the cursor
 * and row data to the listener set through setListener.
 */
package com.sydato.android.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideTrackDao;
import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.model.ScheduleRowDataFactory;
import com.sydato.android.network.Task;
import com.sydato.android.persistence.GuideDatabase;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Loads sessions from the guide database.
 */
public abstract class LoadSessionItems extends Task<Cursor> {
    public static final String TAG = "LoadSessionItems";

    /**
     * Get the loader used to load all sessions for a particular guide.
     *
     * @param query containing the logic to compose the database query
     * @return a load all loader
     */
    public static LoadSessionItems getLoadAll(
            final SessionQuery query, final Guide guide, final Context context) {
        return new All(query, guide, context);
    }

    private Listener mListener;
    private Context mContext;
    private Guide mGuide;
    /**
     * Assigned in execute only after a non-null cursor comes back; on every earlier return it is
     * left unassigned, so the listener can receive null row data.
     */
    private List<ScheduleRowData> mRowData;
    /**
     * Set at the start of execute; subclasses read it in executeQuery, which runs later in the
     * same call.
     */
    protected GuideDatabase mGuidedb;

    protected SessionQuery mQuery;

    public void setListener(Listener l){
        mListener = l;
    }

    @Override
    protected void onPreExecute() {
    }

    public interface Listener {
        public void onCursorLoaded(Cursor c, List<ScheduleRowData> rowData);

    }

    @Override
    protected Cursor execute() throws Task.Cancelled {
        mGuidedb = mGuide.getDatabase(mContext);
        if (mGuidedb == null)
            return null;

        // The guide's DAO session comes from Persistence.GUIDE_SESSION, keyed by
        // GlobalsUtil.GUIDE_ID rather than taken from mGuide.
        final com.sydato.android.guide.DaoSession session =
                Persistence.GUIDE_SESSION != null ? Persistence.GUIDE_SESSION.get(
                        Long.valueOf(GlobalsUtil.GUIDE_ID)) : null;

        if (session == null) {
            return null;
        }

        final com.sydato.android.guide.GuideEventLocationDao myDataDao =
                session.getGuideEventLocationDao();

        Context context = this.mContext;
        final com.sydato.android.DaoSession appSession = new GuidebookDatabase(context).newAppSession();

        if (appSession == null) {
            return null;
        }

        final com.sydato.android.EventConnectionDao
                eventConnectionDao = appSession.getEventConnectionDao();

        final GuideTrackDao guideTrackDao;

        if (mGuidedb.getSession() != null) {
            guideTrackDao = mGuidedb.getSession()
                    .getGuideTrackDao();
        } else {
            guideTrackDao = null;
        }


        // The factory below needs the connection and track DAOs and the guide summary's time zone;
        // if any of them is missing, the result is null.
        if (eventConnectionDao == null || guideTrackDao == null ||
                GlobalsUtil.GUIDE == null || GlobalsUtil.GUIDE.getSummary() == null ||
                GlobalsUtil.GUIDE.getSummary().dateTimeZone == null) {
            return null;
        }
        LocalDate date;
        try {
            // Rows are built relative to today's date, which the static LocalDate.now() takes in
            // the default time zone.
            date = new LocalDate().now();
            final ScheduleRowDataFactory factory = new ScheduleRowDataFactory(date, 0,
                    GlobalsUtil.GUIDE.getSummary().dateTimeZone, mContext, guideTrackDao,
                    eventConnectionDao, myDataDao);

            MyScheduleItemDao myScheduleItemDao = appSession.getMyScheduleItemDao();

            Cursor cursor = executeQuery(myScheduleItemDao);

            if (cursor == null) {
                return null;
            }

            int cursorSize = cursor.getCount();
            mRowData = new ArrayList<>(cursorSize);

            // Each index i views the same cursor at row i, so a cursor with 3 rows gives 3 entries
            // in mRowData, in cursor order.
            for (int i = 0; i < cursor.getCount(); i++) {
                GuideEventCursor eventCursor = new GuideEventCursor(cursor, i);
                mRowData.add(factory.fromEventCursor(eventCursor, myScheduleItemDao, true));
            }

            return cursor;
        } catch (NullPointerException e) {
            CrashlyticsUtil.sendDatabaseDebugReportForEvent(guideTrackDao.getDatabase(), e,
                    mGuide.getGuideId(), 0L);
        } catch (OutOfMemoryError outOfMemoryError) {
            Crashlytics.logException(outOfMemoryError);
        } catch (SQLiteDatabaseCorruptException e) {
            CrashlyticsUtil.sendDatabaseDebugReportForEvent(guideTrackDao.getDatabase(), e,
                    mGuide.getGuideId(), 0L);
        }
        return null;

    }

    @Override
    protected void onPostExecute() {
        if (mListener != null){
            // The cursor and row data reach a caller only through this listener; if no listener is
            // set, they are not delivered.
            mListener.onCursorLoaded(getResult(), mRowData);
        }
    }

    /**
     * Being private, the constructor lets only nested classes such as All extend this class, and
     * getLoadAll builds one for outside callers.
     */
    private LoadSessionItems(final SessionQuery query, final Guide guide, final Context context) {
        this.mQuery = query;
        this.mContext = context;
        this.mGuide = guide;
    }

    protected abstract Cursor executeQuery(MyScheduleItemDao myScheduleItemDao);

    private static class All extends LoadSessionItems {

        @Override
        protected Cursor executeQuery(MyScheduleItemDao myScheduleItemDao) {
            // Uses the query stored at construction; execute sets mGuidedb before it calls this
            // method.
            return mGuidedb.queryGuideSessions(mQuery);
        }

        private All(final SessionQuery query, final Guide guide, final Context context) {
            super(query, guide, context);

        }
    }
}
