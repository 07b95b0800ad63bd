/*
 * Chooses a display provider for an event cursor by where the current date falls in the event's
 * span. A standard event gets getStandard; otherwise the day is classed as first, end or middle,
 * checked in that order. Subclasses supply the four providers.
 */
package com.sydato.android.model;

import com.sydato.android.util.ScheduleUtil;

import org.joda.time.LocalDate;

public abstract class DisplayProviderFactory<T extends DisplayProvider> {

    protected final LocalDate currentDate;

    protected final int hourOffset;

    protected abstract T getStandard(GuideEventCursor event);

    protected abstract T getFirstDay(GuideEventCursor event);

    protected abstract T getMiddleDay(GuideEventCursor event);

    protected abstract T getEndDay(GuideEventCursor event);

    protected DisplayProviderFactory(LocalDate currentDate, int hourOffset) {
        this.currentDate = currentDate;
        this.hourOffset = hourOffset;
    }

    public T get(GuideEventCursor event) {
        // The standard check comes first, so a standard event never reaches the first, middle or
        // end-day providers.
        return ScheduleUtil.isStandardEvent(event, this.hourOffset) ? this.getStandard(event) : this.getNonStandard(event);
    }

    private T getNonStandard(GuideEventCursor event) {
        // First day is tested before end day, so a day that is both goes to getFirstDay; any other
        // day is treated as a middle day.
        return ScheduleUtil.isFirstDay(this.currentDate, this.hourOffset, event) ? this.getFirstDay(event) : (ScheduleUtil.isEndDay(this.currentDate, this.hourOffset, event) ? this.getEndDay(event) : this.getMiddleDay(event));
    }
}
