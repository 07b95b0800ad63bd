/*
 * Re-creates event reminder alarms after boot. Each saved schedule item is matched to its guide
 * and event, and items whose guide or event can't be found are skipped. An exception is printed
 * per item so the loop goes on. Ad hoc schedule alarms are rebuilt last.
 */
package com.sydato.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sydato.android.MyScheduleItem;
import com.sydato.android.guide.GuideEvent;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.migration.DaoGuideEventProvider;
import com.sydato.android.persistence.migration.GuideEventProvider;
import com.sydato.android.persistence.migration.GuideGuideProvider;
import com.sydato.android.persistence.migration.GuideProvider;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class OnBootAlarmSetup extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This receiver is used to restart the alarms after
        // booting up.

        Log.d("Guidebook", "Booted");

        final GuideEventProvider provider = new DaoGuideEventProvider(context);
        final GuidebookDatabase db = new GuidebookDatabase(context);

        List<MyScheduleItem> scheduleItems = db.newAppSession().getMyScheduleItemDao().loadAll();
        for (MyScheduleItem scheduleItem: scheduleItems) {
            try {
                final Guide guide = GuideSet.get().get(scheduleItem.getProductIdentifier());
                final GuideProvider guideProvider = new GuideGuideProvider(guide);
                if (!guideProvider.exists()) {
                    continue;
                }

                final GuideEvent guideEvent = provider.getGuideEvent(guideProvider, scheduleItem.getId());
                if (guideEvent == null) {
                    continue;
                }

                // getPrior is in milliseconds and is converted to whole minutes, truncating; e.g.
                // 900000 ms gives 15 and 90000 ms gives 1.
                ScheduleUtil.createEventAlertAlarm(context, (int) TimeUnit.MILLISECONDS.toMinutes(scheduleItem.getPrior()), guideEvent, guideProvider.getProductIdentifier(), guideProvider.getGuideId(), false);
            }  catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        ScheduleUtil.updateAdHocScheduleAlarms(context);
    }
}
