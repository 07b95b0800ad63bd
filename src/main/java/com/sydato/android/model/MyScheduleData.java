/*
 * Callers get the listed positions first, then read the event and the start time at each of those
 * positions.
 */
package com.sydato.android.model;

import com.sydato.android.guide.GuideEvent;

import java.util.Date;
import java.util.List;

/**
 * The schedule rows at some list positions.
 */
public interface MyScheduleData {

    List<Integer> getPositions();

    GuideEvent getItem(int position);

    Date getStartDate(int position);
}
