/*
 * Turns incoming push payloads of two formats into app actions. Legacy payloads first try to queue
 * an inbox message update from their gb URL. Then, by type code, they start a to-do or schedule
 * sync, finish an external sync, or show a system notification. Newer payloads of the
 * notification-center type either show a system notification or raise the unread count in the
 * activity feed cache. Shown notifications share one path: look up the guide, drop repeats through
 * DuplicatePushNotificationHandler, build the notification with the guide's name and logo, and
 * attach a PendingIntent to PushMessageHelperActivity that carries the payload.
 */
package com.sydato.android.util.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.R;
import com.sydato.android.cache.ActivityFeedEventCache;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.UpdateMessages;
import com.sydato.android.controller.sync.MyScheduleItemAsyncEdge;
import com.sydato.android.controller.sync.TodoListResourceAsyncEdge;
import com.sydato.android.core.messaging.BroadcastMessageManager;
import com.sydato.android.feature.alert.EventNotificationPushReceived;
import com.sydato.android.network.ExternalSyncTimeout;
import com.sydato.android.persistence.MysSessionState;
import com.sydato.android.util.GlobalsUtil;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideUtil;
import com.sydato.android.util.push.model.PushNotification;
import com.sydato.android.util.push.model.PushNotificationLegacy;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushNotificationHandler {
    private static final int INBOUND_CONNECTION = 1;
    private static final int ACTIVE_CONNECTION = 2;

    private static final int TODO_ITEM_UPDATE = 4;
    private static final int MY_SCHEDULE_ITEM_UPDATE = 5;
    private static final int EXTERNAL_SYNC_COMPLETED = 6;
    private static final int USER_LIKE_UPDATE = 7;
    private static final int NOTIFICATION_CENTER = 8;

    /**
     * Shared counter for notification ids; it starts at 100 when the class loads, so a new process
     * begins again at 100.
     */
    private static int nextNotificationId = 100;

    public static int getNextNotificationId() {
        // Post-increment: the first call returns 100 and leaves 101 for the next, so each posted
        // notification gets a fresh id rather than replacing an earlier one.
        return nextNotificationId ++;
    }

    public static void handle(Context context, PushNotificationLegacy pushNotificationLegacy) {
        // Runs for every legacy type code before the switch, so even silent sync pushes can queue
        // an inbox update when their URL carries a guide and message id.
        refreshInboxMessages(context, pushNotificationLegacy.getGbUrl());

        switch (pushNotificationLegacy.getTypeCode()) {
            // To-do updates only pull fresh data; no notification is shown for them.
            case TODO_ITEM_UPDATE:
                TodoListResourceAsyncEdge todoEdge = TodoListResourceAsyncEdge.getInstance(context);
                todoEdge.syncDown();
                break;
            // Schedule updates both pull data and may show a notification, subject to the display
            // and duplicate checks in showNotification.
            case MY_SCHEDULE_ITEM_UPDATE:
                MyScheduleItemAsyncEdge myScheduleItemEdge = MyScheduleItemAsyncEdge.getInstance(context);
                myScheduleItemEdge.syncDown();
                showNotification(context, pushNotificationLegacy);
                break;
            case EXTERNAL_SYNC_COMPLETED:
                // cancel the external sync timeout
                ExternalSyncTimeout.cancel(pushNotificationLegacy.getGuideId());

                final MysSessionState sessionState = new MysSessionState(context);
                // The setup state is stored before the broadcast below, so a receiver that reads
                // the session state finds the new value.
                sessionState.setSetupState(2);

                BroadcastMessageManager broadcastManager = new BroadcastMessageManager(context);

                // The broadcast key is derived from the guide id, so the message goes out on that
                // guide's change key.
                String key = MysSessionState.makeChangeEventKey(pushNotificationLegacy.getGuideId());

                broadcastManager.sendMessage(key);
                break;
            // Any other code, such as 1 or 2, falls back to a notification when the payload allows
            // display.
            default:
                showNotification(context, pushNotificationLegacy);
                break;
        }
    }

    public static void handle(final Context context, PushNotification pushNotification) {
        // -1 means no signed-in user; it is checked below along with id 0.
        int userId = -1;
        if (GlobalsUtil.CURRENT_USER != null) {
            userId = GlobalsUtil.CURRENT_USER.getId();
        }

        // Only the notification-center code is handled; pushes with any other type code are
        // ignored.
        switch (pushNotification.getTypeCode()) {
            case NOTIFICATION_CENTER:
                // A user id of 0 or -1, or the app being in the background, gets a system notification.
                // Otherwise the unread count is raised and an in-app event is posted instead.
                if (userId <= 0 || GlobalsUtil.APP_IN_FOREGROUND == false) {
                    showNotification(context, pushNotification);
                } else {
                    // The cache is scoped to the signed-in user's id and is closed right after its
                    // unread count is raised by one.
                    final ActivityFeedEventCache activityFeedEventCache = new ActivityFeedEventCache(context, userId);
                    if (activityFeedEventCache != null) {
                        activityFeedEventCache.setNumUnread(activityFeedEventCache.getNumUnread() + 1);
                        activityFeedEventCache.close();
                    }

                    // Posted sticky, so a subscriber that registers after this moment still
                    // receives the latest event.
                    EventBus.getDefault().postSticky(new EventNotificationPushReceived());
                }
                break;
        }
    }

    public static NotificationCompat.Builder makeNotificationBuilder(Context context, String title, String message) {
        // Builds that are not normal use the calendar icon; normal builds use ic_g.
        final int smallIconResId = !Build.isNormal(context) ? R.drawable.ic_notification_calendar : R.drawable.ic_g;
        final int smallIconColor = context.getResources().getColor(R.color.navbar_icon_primary);

        // BigTextStyle lets a long message expand in full, and auto-cancel removes the
        // notification when the user taps it.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(smallIconResId)
                .setColor(smallIconColor)
                .setTicker(message)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
    }

    public static PendingIntent createPendingIntent(Context context, Guide guide, String gbUrl) {
        Intent guideIntent = new Intent(context, PushMessageHelperActivity.class);

        // A null guide or an empty URL just leaves that extra out, so the intent may carry either,
        // both or neither.
        if (guide != null) {
            guideIntent.putExtra("guideId", guide.getGuideId());
        }

        if (!TextUtils.isEmpty(gbUrl)) {
            guideIntent.putExtra("stringuri", gbUrl);
        }

        return createPendingIntent(context, guideIntent);
    }

    public static PendingIntent createPendingIntent(Context context, PushNotificationLegacy pushNotificationLegacy) {
        Intent deepLinkRouterIntent = new Intent(context, PushMessageHelperActivity.class);

        Bundle data = new Bundle();
        // The whole legacy payload rides along as a Parcelable extra under
        // "push_notification_legacy".
        data.putParcelable("push_notification_legacy", pushNotificationLegacy);
        deepLinkRouterIntent.putExtras(data);

        return createPendingIntent(context, deepLinkRouterIntent);
    }

    public static PendingIntent createPendingIntent(Context context, PushNotification pushNotification) {
        Intent deepLinkRouterIntent = new Intent(context, PushMessageHelperActivity.class);

        Bundle data = new Bundle();
        // The whole payload rides along as a Parcelable extra under "push_notification".
        data.putParcelable("push_notification", pushNotification);
        deepLinkRouterIntent.putExtras(data);

        return createPendingIntent(context, deepLinkRouterIntent);
    }

    private static PendingIntent createPendingIntent(Context context, Intent intent) {
        // All three public variants end here, so every notification intent carries the
        // PushNotificationLaunched flag. NEW_TASK is needed because the activity is started from a
        // non-activity context.
        intent.putExtra("PushNotificationLaunched", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code comes from the current time in milliseconds, narrowed to int. With
        // FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and an equal
        // intent has its extras replaced by these.
        return PendingIntent.getActivity(
                context, (int) (System.currentTimeMillis() & ~0), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Notification makeNotification(Context context, Guide guide, String title, String message, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = makeNotificationBuilder(context, title, message);
        builder.setContentIntent(pendingIntent);

        // The large icon is the guide bundle's logo.png when the guide and its bundle exist;
        // otherwise the notification keeps only the small icon.
        Bitmap bitmap = (guide != null) && (guide.getBundle() != null) ? guide.getBundle().getBitmap("logo.png") : null;

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        return builder.build();
    }

    private static void showNotification(Context context, PushNotification pushNotification) {
        // A payload that lacks its data, notification or metadata part is dropped without notice.
        if ((pushNotification.getData() == null) || (pushNotification.getNotification() == null) || (pushNotification.getNotificationMetadata() == null)) {
            return;
        }

        if (TextUtils.isEmpty(pushNotification.getData().getGbUrl())) {
            pushNotification.getData().setGbUrl("gb://");
        }

        if (pushNotification.getNotificationMetadata().shouldDisplay() && !TextUtils.isEmpty(pushNotification.getNotification().getBody())) {
            Guide guide = null;

            // A nonzero guide id wins; with id 0 the guide is taken from the gb URL instead.
            if (pushNotification.getData().getGuideId() != 0) {
                guide = GuideUtil.getGuideById(pushNotification.getData().getGuideId());
            } else {
                guide = GuideUtil.getGuideFromGbUrl(pushNotification.getData().getGbUrl());
            }

            // Shown only when a guide was found and either the body is new for that guide or the
            // last duplicate is older than the allowed time frame; without a guide nothing is
            // shown.
            if ((guide != null) && (DuplicatePushNotificationHandler.isMessageNew(context, guide.getGuideId(), pushNotification.getNotification().getBody()) || DuplicatePushNotificationHandler.isLastDuplicateMessagePastAllowedTimeFrame(context, guide.getGuideId()))) {
                // The body is stored before the notification is built, so the next check for this
                // guide can compare against it.
                DuplicatePushNotificationHandler.storePushMessagesLocally(context, guide.getGuideId(), pushNotification.getNotification().getBody());

                // Falls back to the app name when the guide has no name.
                String title = !TextUtils.isEmpty(guide.getName()) ? guide.getName() : context.getString(R.string.app_name);
                Notification notification = makeNotification(context, guide, title, pushNotification.getNotification().getBody(), createPendingIntent(context, pushNotification));
                showNotification(context, notification);
            }
        }
    }

    private static void showNotification(Context context, PushNotificationLegacy pushNotificationLegacy) {
        if (TextUtils.isEmpty(pushNotificationLegacy.getGbUrl())) {
            pushNotificationLegacy.setGbUrl("gb://");
        }

        // Legacy payloads carry the display flag and message directly, and the guide always comes
        // from the gb URL, since no guide id is consulted here.
        if (pushNotificationLegacy.shouldDisplay() && !TextUtils.isEmpty(pushNotificationLegacy.getMessage())) {
            Guide guide = GuideUtil.getGuideFromGbUrl(pushNotificationLegacy.getGbUrl());

            if ((guide != null) && (DuplicatePushNotificationHandler.isMessageNew(context, guide.getGuideId(), pushNotificationLegacy.getMessage()) || DuplicatePushNotificationHandler.isLastDuplicateMessagePastAllowedTimeFrame(context, guide.getGuideId()))) {
                DuplicatePushNotificationHandler.storePushMessagesLocally(context, guide.getGuideId(), pushNotificationLegacy.getMessage());

                String title = !TextUtils.isEmpty(guide.getName()) ? guide.getName() : context.getString(R.string.app_name);
                Notification notification = makeNotification(context, guide, title, pushNotificationLegacy.getMessage(), createPendingIntent(context, pushNotificationLegacy));
                showNotification(context, notification);
            }
        }
    }

    private static void showNotification(Context context, Notification notification) {
        try {
            // A failure while getting the manager or posting is logged to Crashlytics and
            // swallowed, so it does not abort push handling.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(getNextNotificationId(), notification);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    private static void refreshInboxMessages(Context context, String gbUrl) {
        // Nothing happens unless the URL is non-empty, contains "m" and matches the guide pattern
        // below.
        if (!TextUtils.isEmpty(gbUrl) && gbUrl.contains("m")) {
            String patternString = ".*://guide/([0-9]+)/.*";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(gbUrl);

            if (matcher.matches()) {
                try {
                    int guideId = Integer.parseInt(matcher.group(1));

                    Uri uri = Uri.parse(gbUrl);
                    // A missing i parameter gives null, which parseInt rejects with
                    // NumberFormatException. That case, and an id too large for int, land in the
                    // catch below and skip the update.
                    int messageId = Integer.parseInt(uri.getQueryParameter("i"));

                    UpdateMessages.fromGuideId(guideId, messageId, context).queue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
