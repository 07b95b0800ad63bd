/*
 * Builds and posts a high-priority reminder notification for a scheduled event when its alarm
 * broadcast arrives. Extras are copied into instance fields first, the owning guide is looked up,
 * and the notification opens EventDetailsActivity for that event. The event's database id serves
 * both as the notification id, which removeEventNotificationAtBar cancels, and as the intent
 * action that keeps each event's PendingIntent distinct.
 */
package com.sydato.android.app.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.sydato.android.R;
import com.sydato.android.controller.Build;
import com.sydato.android.feature.schedule.EventDetailsActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

// This class receives an intent and triggers the creation of a notification
public class EventAlertAlarm extends BroadcastReceiver {
    
    public static String KEY_EVENT_TITLE = "event_title";
    public static String KEY_PRODUCT_ID = "product_id";
    public static String KEY_EVENT_ID = "event_id";
    public static String KEY_EVENT_DB_ID = "event_db_id";
    public static String KEY_GUIDE_ID = "guide_id";
    public static String KEY_IS_ADHOC = "is_adhoc";
    
    private String eventTitle;
    private String productIdentifier;
    private int eventId;
	private int eventDbId;
    private int guideId;
    private boolean isAdHoc;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The fields hold only this broadcast's values. With no extras bundle they keep their
        // defaults, guideId stays 0, and the check below returns.
        setExtras(intent);

        Guide guide = GuideSet.get().get(productIdentifier);
        if (guide == null) {
            // Used when the product identifier is missing or matches no guide.
            guide = GuideSet.get().getDownloadedWithId(guideId);
        }

        // guideId defaults to -1 when its extra is absent, so such an alarm never posts anything,
        // even if a guide was found by product id.
        if (guide == null || guideId <= 0) {
            return;
        }

        int smallIcon = Build.isStandalone(context) || Build.isEnterprise(context) ? R.drawable.ic_stat_alarm : R.drawable.ic_g;
        String contentTitle = context.getString(R.string.EVENT_REMINDER, eventTitle);
        long alertTime = System.currentTimeMillis();
        String tickerText = context.getString(R.string.REMINDER_TITLE);
        String contentText = eventTitle;

        Intent notificationIntent = EventDetailsActivity.getIntent(context, guideId, eventId, isAdHoc);
        GuideParams guideParams = new GuideParams(guideId);
        if (guideParams.getGuide() != null) {
            GlobalsUtil.setGuide(guideParams.getGuide());
        }
        guideParams.setAsExtras(notificationIntent);

        // PendingIntents with the same request code (0) and equal intents are treated as one. A
        // unique action per event stops FLAG_UPDATE_CURRENT from overwriting another event's
        // extras.
        notificationIntent.setAction(String.valueOf(eventDbId));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(smallIcon)
                .setContentTitle(contentTitle)
                .setWhen(alertTime)
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setTicker(tickerText)
                .setContentText(contentText)
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // Reusing eventDbId replaces an earlier reminder for the same event instead of stacking a
        // second one.
        NotificationManagerCompat.from(context).notify(eventDbId, notification);
    }

    private void setExtras(Intent intent) {
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            eventTitle = bundle.getString(KEY_EVENT_TITLE);
            productIdentifier = bundle.getString(KEY_PRODUCT_ID);
            eventId = bundle.getInt(KEY_EVENT_ID);
            eventDbId = bundle.getInt(KEY_EVENT_DB_ID);
            guideId = bundle.getInt(KEY_GUIDE_ID, -1);
            isAdHoc = bundle.getBoolean(KEY_IS_ADHOC, false);
        }
    }

    public static void removeEventNotificationAtBar(Context context, int eventDbId) {
        NotificationManagerCompat.from(context).cancel(eventDbId);
    }
}
