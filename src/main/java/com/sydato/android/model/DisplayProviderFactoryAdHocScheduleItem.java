/*
 * Chooses which of four display variants an ad hoc schedule item gets. A standard event always
 * gets getStandard. Otherwise the choice between first, end and middle day depends on currentDate,
 * and every ScheduleUtil check also receives hourOffset. Subclasses supply the four variants and
 * fix the date and offset through the constructor.
 */
package com.sydato.android.model;

import com.sydato.android.AdHocScheduleItem;
import com.sydato.android.util.ScheduleUtil;

import org.joda.time.LocalDate;

/**
 * DisplayProviderFactory for the user's ad hoc schedule items.
 */
public abstract class DisplayProviderFactoryAdHocScheduleItem<T extends DisplayProvider> {

    protected final LocalDate currentDate;

    /**
     * Passed unchanged to every ScheduleUtil check, so all four decisions use the same shifted day
     * boundary.
     */
    protected final int hourOffset;

    protected abstract T getStandard(AdHocScheduleItem event);

    protected abstract T getFirstDay(AdHocScheduleItem event);

    protected abstract T getMiddleDay(AdHocScheduleItem event);

    protected abstract T getEndDay(AdHocScheduleItem event);

    protected DisplayProviderFactoryAdHocScheduleItem(LocalDate currentDate, int hourOffset) {
        this.currentDate = currentDate;
        this.hourOffset = hourOffset;
    }

    public T get(AdHocScheduleItem event) {
        return ScheduleUtil.isStandardEvent(event, this.hourOffset) ? this.getStandard(event) : this.getNonStandard(event);
    }

    private T getNonStandard(AdHocScheduleItem event) {
        // First day is tested before end day, so an item for which both hold gets getFirstDay;
        // getMiddleDay is the fallback when neither holds.
        return ScheduleUtil.isFirstDay(this.currentDate, this.hourOffset, event) ? this.getFirstDay(event) : (ScheduleUtil.isEndDay(this.currentDate, this.hourOffset, event) ? this.getEndDay(event) : this.getMiddleDay(event));
    }
}
