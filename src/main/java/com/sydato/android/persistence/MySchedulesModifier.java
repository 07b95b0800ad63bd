/*
 * Adds one My Schedule entry in a fixed order: the row goes to the app database first, then an
 * alarm may be set, the change is pushed to the server and an event is posted on the default
 * EventBus.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.util.ScheduleUtil;

import de.greenrobot.event.EventBus;

/**
 * Changes to My Schedule made by the user.
 */
public class MySchedulesModifier {

    /**
     * Stores the item (replacing an earlier, hidden one for the same session), sets the reminder
     * when it is still ahead, sends the change to the server and tells the screens.
     */
    public static void addMySchedule(MyScheduleItem item, GuideEvent event, Context context, GuideProvider guideProvider, int minutesBefore) {
        new GuidebookDatabase(context).newAppSession().getMyScheduleItemDao().insertOrReplace(item);

        // item.getPrior() is the lead time stored on the row; no alarm is set when that reminder
        // moment has already passed in the guide's time zone.
        if (ScheduleUtil.isReminderInFuture(event, guideProvider.getDateTimeZone(), item.getPrior())) {
            // The alarm is set from minutesBefore, not from the item's stored prior, so callers
            // must pass values that agree.
            ScheduleUtil.createEventAlertAlarm(context, minutesBefore, event, guideProvider.getProductIdentifier(), guideProvider.getGuideId(), false);
        }

        ScheduleUtil.syncUp(context);
        // Posted last, so screens that reload on this event read the row already stored.
        EventBus.getDefault().post(new MyScheduleUpdateEvent());
    }
}
