package com.sydato.android.feed;

import android.text.TextUtils;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Arrays;
import java.util.List;

/**
 * Composes a query against the local guide data of events.  You can do case
 * insensitive, basic name searches of events, id filtering of events, and date filtering of
 * events.
 */
public class SessionQuery {
    /**
     * -1 for offset or limit means unset; both must be set for paging to apply.
     */
    private int mGuideId;
    private long[] mTrackIds;
    private boolean mOnlyShowCurrentEvents;
    private String mSearchText;
    private int mOffset = -1;
    private int mLimit = -1;

    /**
     * Return a query for all events in the database.
     *
     * @param guideId to use
     */
    public SessionQuery(final int guideId) {
        initialize(guideId, false, null, null);
    }

    /**
     * Return a query for all events in the database for the search text.
     *
     * @param guideId     to use
     * @param searchText to use for freeform search of events.
     */
    public SessionQuery(final int guideId, final String searchText) {
        initialize(guideId, false, searchText, null);
    }

    /**
     * Returns a query for events whose ids are in the array passed in.
     *
     * @param guideId              to use
     * @param onlyShowCurrentEvents filtering out events whose endTime is before now
     * @param trackIds             defining which ids to build the query against.
     */
    public SessionQuery(final int guideId, boolean onlyShowCurrentEvents, final long... trackIds) {
        initialize(guideId, onlyShowCurrentEvents, null, trackIds);
    }


    /**
     * Clause order: id filter, then either name search or current-events filter, then ordering,
     * then paging. Search text wins over the current-events filter.
     */
    public String getFullQuery() {
        StringBuilder mQueryFull = new StringBuilder("Select * from guidebook_event as T ");
        mQueryFull.append(getQuery());
        if (!TextUtils.isEmpty(mSearchText)) {
            appendSearchQuery(mQueryFull);
        } else {
            appendOnlyCurrentEvents(mQueryFull);
        }
        appendOrderBy(mQueryFull);
        appendLimitAndOffset(mQueryFull);
        return mQueryFull.toString();
    }

    public String getFullMyScheduleQuery(MyScheduleItemDao myScheduleItemDao) {
        StringBuilder mQueryFull = new StringBuilder("Select * from guidebook_event as T ");
        mQueryFull.append(getMyScheduleQuery(myScheduleItemDao));
        appendOrderBy(mQueryFull);
        return mQueryFull.toString();
    }


    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Builds a SQL list from visible schedule item ids, e.g. ids 4 and 9 give "(4, 9)"; no items
     * give "()".
     */
    public static String getMyScheduleItemIdSqlArray(MyScheduleItemDao myScheduleItemDao, int guideId) {
        List<MyScheduleItem> myScheduleItemList =
                getMyScheduleItems(myScheduleItemDao, guideId);
        StringBuilder mMyScheduleItemIdList = new StringBuilder();
        long[] myscheduleIds = new long[myScheduleItemList.size()];
        for (int i = 0; i < myScheduleItemList.size(); i++) {
            myscheduleIds[i] = myScheduleItemList.get(i).getId();
        }
        mMyScheduleItemIdList.append(Arrays.toString(myscheduleIds).replace('[', '(').replace(']', ')'));
        return mMyScheduleItemIdList.toString();
    }

    public static List<MyScheduleItem> getMyScheduleItems(MyScheduleItemDao myScheduleItemDao, int guideId) {
        WhereCondition notHidden = MyScheduleItemDao.Properties.Hidden.eq(Boolean.valueOf(false));
        WhereCondition belongsToThisGuide = MyScheduleItemDao.Properties.GuideId.eq(Integer.valueOf(guideId));
        final QueryBuilder<MyScheduleItem> queryBuilder =
                myScheduleItemDao.queryBuilder();
        // Matches items for this guide that are not hidden; both conditions must hold.
        queryBuilder.where(queryBuilder.and(belongsToThisGuide, notHidden));
        return queryBuilder.list();
    }

    private void initialize(final int guideId, boolean onlyShowCurrentEvents, final String searchText,
                            final long... trackIds) {
        mGuideId = guideId;
        mOnlyShowCurrentEvents = onlyShowCurrentEvents;
        mSearchText = searchText;
        mTrackIds = trackIds;

    }

    /**
     * Format this query into a string that can be used.  Format is an SQL WHERE clause.
     *
     * @return An SQL WHERE clause.
     */
    private String getQuery() {
        StringBuilder builder = new StringBuilder();

        appendBaseAndTrackWhere(builder);

        return builder.toString();
    }

    private String getMyScheduleQuery(MyScheduleItemDao myScheduleItemDao) {
        StringBuilder builder = new StringBuilder();

        appendMyScheduleWhere(builder, myScheduleItemDao);
        // getFullMyScheduleQuery appends the order clause.
        return builder.toString();
    }

    private void appendBaseAndTrackWhere(StringBuilder builder) {
        // Null or empty ids add no WHERE clause, so later clauses must open one themselves.
        if (mTrackIds == null || mTrackIds.length <= 0) {
            return;
        }
        appendWhere(builder);

        // This check always holds after the early return above.
        if (mTrackIds.length > 0) {
            appendTrackString(builder);
        }
    }

    private void appendTrackString(StringBuilder builder) {
        builder.append("T.id in (");

        for (int i = 0; i < mTrackIds.length; i++) {
            builder.append(mTrackIds[i]);
            if (i < mTrackIds.length - 1) {
                builder.append(",");
            }
        }
        builder.append(")");
    }

    private void appendMyScheduleWhere(StringBuilder builder, MyScheduleItemDao myScheduleItemDao) {
        // Opens the WHERE clause, as none comes before it.
        builder.append("where T.id in ");
        builder.append(getMyScheduleItemIdSqlArray(myScheduleItemDao, mGuideId));
    }

    private void appendWhere(StringBuilder builder) {
        builder.append("where ");
    }

    private void appendOnlyCurrentEvents(StringBuilder builder) {
        if (mOnlyShowCurrentEvents) {
            // Join with " and " when the id filter already opened the WHERE clause
            builder.append(mTrackIds != null && mTrackIds.length > 0 ? " and" : " where");
            // Keeps events whose end time is now or later, in device local time.
            builder.append(" datetime(T.endTime) >= datetime(current_timestamp, 'localtime')");
        }
    }

    private void appendOrderBy(StringBuilder mQueryFull) {
        mQueryFull.append(" order by T.startTime, T.rank, T.name, T.endTime");
    }

    private void appendSearchQuery(StringBuilder mQueryFull) {
        if (!TextUtils.isEmpty(mSearchText)) {
            // Uses a case-insensitive regex match on the name; single quotes become "." so they
            // cannot end the SQL string literal. There is no leading space, and with track ids set
            // it follows the id list without " and".
            mQueryFull.append(String.format("where T.name REGEXP %1$s", String.format("'(?i).*%s.*'", mSearchText.replaceAll("'", "."))));
        }
    }

    private void appendLimitAndOffset(StringBuilder mQueryFull) {
        // Paging applies only when both limit and offset have been set.
        if (mLimit != -1 && mOffset != -1) {
            mQueryFull.append(String.format(" LIMIT %s OFFSET %s", mLimit, mOffset));
        }
    }

}
