/*
 * Copies the event id, the guide's id and product identifier, and the reminder lead time into a
 * new, visible MyScheduleItem, stamped with the timestamp provider's time and the version given to
 * the constructor. It only builds the object; storing it is left to the caller.
 */
package com.sydato.android.persistence.migration;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.core.sync.TimestampProvider;
import com.sydato.android.guide.GuideEvent;

import java.util.concurrent.TimeUnit;

/**
 * Builds the My Schedule row for a guide event. The row is keyed by the event id, so adding the
 * same event again replaces the earlier row.
 */
public class MyScheduleItemCreator {

    private final int minutesPrior;
    private final GuideEvent event;
    private final GuideProvider guideProvider;
    private final TimestampProvider timestampProvider;
    private final long version;

    public MyScheduleItemCreator(int minutesPrior, GuideEvent event, GuideProvider guideProvider, TimestampProvider timestampProvider, long version) {
        this.minutesPrior = minutesPrior;
        this.event = event;
        this.guideProvider = guideProvider;
        this.timestampProvider = timestampProvider;
        this.version = version;
    }

    /**
     * The reminder is stored in milliseconds, like MyScheduleItemWrapper.setMinutesPriorNoSync.
     */
    public MyScheduleItem toMyScheduleItem() {
        MyScheduleItem item = new MyScheduleItem();
        item.setId(event.getId());
        item.setGuideId(guideProvider.getGuideId());
        item.setProductIdentifier(guideProvider.getProductIdentifier());
        item.setHidden(false);
        // Minutes become milliseconds: 15 minutes gives 900000.
        item.setPrior(TimeUnit.MINUTES.toMillis(minutesPrior));
        // The timestamp is taken when toMyScheduleItem runs, not at construction.
        item.setEdited(timestampProvider.getTimestamp());
        item.setReceived(version);
        return item;
    }
}
