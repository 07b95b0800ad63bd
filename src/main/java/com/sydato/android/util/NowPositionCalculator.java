package com.sydato.android.util;

import android.database.Cursor;

import com.sydato.android.model.GuideEventCursor;
import com.sydato.android.model.ScheduleRowData;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A class that calculates the "now" position
 */
public class NowPositionCalculator {

    /**
     * Row i of the cursor is assumed to match items.get(i).
     */
    private final Cursor cursor;
    private final List<ScheduleRowData> items;
    private final DateTimeZone dateTimeZone;

    /**
     * Both this field and the set are cleared after each calculation, so one instance can be
     * reused.
     */
    private Integer happeningLaterPosition;

    private final Set<NowCandidate> happeningNowPositions = new TreeSet<>();

    public NowPositionCalculator(Cursor cursor, List<ScheduleRowData> items, DateTimeZone dateTimeZone) {
        this.cursor = cursor;
        this.items = items;
        this.dateTimeZone = dateTimeZone;
    }

    /**
     * Calculates the "Now Position"
     * @return The now position. -1 if the cursor is empty. If nothing is happening now or later you
     *          will get back a 0.
     */
    public int calculate() {

        if (cursor.getCount() <= 0) {
            return -1;
        }

        doCalculation();
        return consumeNowPosition();
    }

    /**
     * Goes through all items, recording positions that are happening now or happening later
     */
    private void doCalculation() {

        // The current instant, in the guide's time zone.
        DateTime now = DateTime.now(dateTimeZone);
        GuideEventCursor nextEventCursor;

        for (int i = 0; i < cursor.getCount(); i++) {

            // skip rows with header id -2
            if (items.get(i).headerId == -2L) {
                // Rows with headerId -2 are never candidates.
                continue;
            }

            nextEventCursor = new GuideEventCursor(cursor, i);

            if (nextEventCursor.isHappeningNow(now, dateTimeZone)) {
                happeningNowPositions.add(new NowCandidate(i, nextEventCursor.getInterval(dateTimeZone).getStart()));
            } else if (nextEventCursor.isHappeningLater(now, dateTimeZone)) {
                // Stops at the first upcoming event, so events happening now that appear after it
                // in the cursor are not recorded.
                happeningLaterPosition = i;
                break;
            }
        }
    }

    /**
     * Figures out which position to use, based on recorded candidates
     * @return The position that is happening now, or the position that is happening later, or 0
     */
    private int consumeNowPosition() {

        int position;
        if (!happeningNowPositions.isEmpty()) {
            // get the happening now item with the latest start time
            // that's the top of the sorted tree set
            position = happeningNowPositions.iterator().next().position;
        } else if (happeningLaterPosition != null) {
            position = happeningLaterPosition;
        } else {
            position = 0;
        }

        happeningNowPositions.clear();
        happeningLaterPosition = null;

        return position;
    }

    /**
     * A struct holding a (position, start time) pair. Implements comparable in the reverse order of
     * start time, for use in a sorted data structure.
     */
    private static class NowCandidate implements Comparable<NowCandidate> {

        private final int position;
        private final DateTime startTime;

        private NowCandidate(int position, DateTime startTime) {
            this.position = position;
            this.startTime = startTime;
        }

        @Override
        public int compareTo(NowCandidate o) {
            // Reversed order gives latest first. Candidates with equal start times compare as
            // equal, so the TreeSet keeps only the first one added.
            return o.startTime.compareTo(startTime);
        }
    }
}
