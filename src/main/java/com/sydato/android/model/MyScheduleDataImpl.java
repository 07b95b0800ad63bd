/*
 * Serves events straight from a cursor. Each lookup wraps the shared cursor in a new
 * GuideEventCursor at the requested position, so nothing is cached. The cursor must stay open for
 * as long as this object is used.
 */
package com.sydato.android.model;

import android.database.Cursor;

import com.sydato.android.guide.GuideEvent;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Reads the events at the given positions from the schedule cursor, whose rows match the row data
 * by position.
 */
public class MyScheduleDataImpl implements MyScheduleData {

    private final List<Integer> positions;
    private final Cursor cursor;
    private final TimeZone timeZone;

    public MyScheduleDataImpl(List<Integer> positions, Cursor cursor, List<ScheduleRowData> rowData, TimeZone timeZone) {
        this.positions = positions;
        this.cursor = cursor;
        this.timeZone = timeZone;
    }

    @Override
    public List<Integer> getPositions() {
        return positions;
    }

    @Override
    public GuideEvent getItem(int position) {
        return new GuideEventCursor(cursor, position).toGuideEvent();
    }

    @Override
    public Date getStartDate(int position) {
        // Every start date uses the time zone given at construction.
        return new GuideEventCursor(cursor, position).getStartDate(timeZone);
    }
}
