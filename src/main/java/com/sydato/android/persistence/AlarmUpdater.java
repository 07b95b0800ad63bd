/*
 * Goes through the visible My Schedule rows of one guide and, for each row whose session the guide
 * still has, either sets its reminder alarm again or cancels it. The GuideProvider supplies the
 * guide's id, time zone and product identifier. A DaoGuideEventProvider looks up each row's
 * session, and ScheduleUtil sets and cancels the actual alarms. Both operations do nothing when
 * there is no context or the guide is not present.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.MyScheduleItemDao;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.migration.DaoGuideEventProvider;
import com.sydato.android.persistence.migration.GuideEventProvider;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sets or cancels the reminder alarms of the sessions on My Schedule for one guide.
 */
public class AlarmUpdater {

    private final Context context;
    private final GuideProvider guideProvider;

    public AlarmUpdater(Context context, GuideProvider guideProvider) {
        this.context = context;
        this.guideProvider = guideProvider;
    }

    public AlarmUpdater(Context context, int guideId) {
        // Shortcut that finds the guide from its id.
        this(context, new GuideGuideProvider(guideId));
    }

    /**
     * Sets again the alarm of every session whose reminder is still ahead, for example after the
     * guide was updated and its session times may have moved.
     */
    public void update() {
        if (context == null || !guideProvider.exists()) {
            return;
        }
        GuideEventProvider eventProvider = new DaoGuideEventProvider(context);
        for (MyScheduleItem item : getMyScheduleItems()) {
            GuideEvent event = eventProvider.getGuideEvent(guideProvider, item.getId());
            // Skips rows that have no reminder offset (prior is null), rows whose session is gone,
            // and reminders whose time has already passed.
            if (event != null && item.getPrior() != null && ScheduleUtil.isReminderInFuture(event, guideProvider.getDateTimeZone(), item.getPrior())) {
                // prior is stored in milliseconds, but the alarm takes minutes; for example, a
                // prior of 900000 is passed as 15.
                ScheduleUtil.createEventAlertAlarm(context, (int) TimeUnit.MILLISECONDS.toMinutes(item.getPrior()), event,
                        guideProvider.getProductIdentifier(), guideProvider.getGuideId(), false);
            }
        }
    }

    public void cancelAll() {
        if (context == null || !guideProvider.exists()) {
            return;
        }
        GuideEventProvider eventProvider = new DaoGuideEventProvider(context);
        for (MyScheduleItem item : getMyScheduleItems()) {
            GuideEvent event = eventProvider.getGuideEvent(guideProvider, item.getId());
            // Rows whose session is no longer in the guide are skipped, because cancelling an
            // alarm needs the event.
            if (event != null) {
                ScheduleUtil.cancelEventAlertAlarm(context, event);
            }
        }
    }

    private List<MyScheduleItem> getMyScheduleItems() {
        // Hidden rows are left out, so this class never sets or cancels their alarms.
        return new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao().queryBuilder()
                .where(MyScheduleItemDao.Properties.GuideId.eq(guideProvider.getGuideId()), MyScheduleItemDao.Properties.Hidden.eq(false))
                .list();
    }
}
