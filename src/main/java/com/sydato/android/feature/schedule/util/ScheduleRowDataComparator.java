package com.sydato.android.feature.schedule.util;

import android.content.Context;

import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.model.ScheduleRowData;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.ScheduleUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * Orders schedule rows as the day's event query does: by start time, then rank, name and end
 * time. Rows of guide sessions keep the order they came in from the query; the user's own items
 * fall in among them by their times.
 */
public class ScheduleRowDataComparator implements Comparator<ScheduleRowData> {

    private final Context context;
    private final Map<String, Key> keys = new HashMap<>();

    public ScheduleRowDataComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(ScheduleRowData lhs, ScheduleRowData rhs) {
        Key left = getKey(lhs);
        Key right = getKey(rhs);
        int result = compare(left.start, right.start);
        if (result == 0) {
            result = left.rank - right.rank;
        }
        if (result == 0) {
            result = left.name.compareTo(right.name);
        }
        if (result == 0) {
            result = compare(left.end, right.end);
        }
        return result;
    }

    private static int compare(LocalDateTime lhs, LocalDateTime rhs) {
        if (lhs == null || rhs == null) {
            return lhs == null ? (rhs == null ? 0 : -1) : 1;
        }
        return lhs.compareTo(rhs);
    }

    private Key getKey(ScheduleRowData row) {
        String id = (row.isAdHocEvent ? "adhoc:" : "event:") + row.guideId + ":" + row.eventId;
        Key key = keys.get(id);
        if (key == null) {
            key = row.isAdHocEvent ? loadAdHocKey(row) : loadEventKey(row);
            keys.put(id, key);
        }
        return key;
    }

    private Key loadEventKey(ScheduleRowData row) {
        DaoSession session = Persistence.GUIDE_SESSION.get(row.guideId);
        GuideEvent event = session != null ? session.getGuideEventDao().load(row.eventId) : null;
        if (event == null) {
            return new Key(null, null, 0, row.eventTitleString);
        }
        event.setLocalDates();
        return new Key(event.getLocalStartTime(), event.getLocalEndTime(), event.getRank(), event.getName());
    }

    private Key loadAdHocKey(ScheduleRowData row) {
        AdHocScheduleItem item = ScheduleUtil.getAdHocScheduleItem(context, row.guideId, row.eventId);
        if (item == null) {
            return new Key(null, null, 0, row.eventTitleString);
        }
        return new Key(LocalDateTime.fromDateFields(item.getTimeStart()),
                item.getTimeEnd() != null ? LocalDateTime.fromDateFields(item.getTimeEnd()) : null, 0, item.getTitle());
    }

    private static class Key {
        private final LocalDateTime start;
        private final LocalDateTime end;
        private final int rank;
        private final String name;

        private Key(LocalDateTime start, LocalDateTime end, int rank, String name) {
            this.start = start;
            this.end = end;
            this.rank = rank;
            this.name = name != null ? name : "";
        }
    }
}
