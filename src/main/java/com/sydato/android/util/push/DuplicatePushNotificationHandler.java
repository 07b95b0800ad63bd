/*
 * Stores, per guide, the text and time of the last push message shown, in a private preferences
 * file. It answers whether a message repeats that one and whether that last one is more than five
 * minutes old.
 */
package com.sydato.android.util.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the last message shown for each guide, so that the same message arriving again soon
 * after is not shown twice.
 */
public class DuplicatePushNotificationHandler {

    private static final String PREFERENCES = "push_messages";
    /**
     * Five minutes, 300000 ms.
     */
    private static final long ALLOWED_TIME_FRAME_MILLIS = 5 * 60 * 1000;

    public static boolean isMessageNew(Context context, int guideId, String message) {
        // When nothing is stored the comparison is unequal, so a guide's first message counts as
        // new.
        return !message.equals(getPreferences(context).getString(getMessageKey(guideId), null));
    }

    /**
     * True when the last message of the guide was shown longer ago than the allowed time frame,
     * or never.
     */
    public static boolean isLastDuplicateMessagePastAllowedTimeFrame(Context context, int guideId) {
        long shownAt = getPreferences(context).getLong(getTimeKey(guideId), 0);
        // Example: a message shown at t gives false at t plus four minutes and true at t plus six;
        // a guide with no message reads 0 and gives true.
        return System.currentTimeMillis() - shownAt > ALLOWED_TIME_FRAME_MILLIS;
    }

    public static void storePushMessagesLocally(Context context, int guideId, String message) {
        // Text and time go in one commit, so they always belong to the same message.
        getPreferences(context).edit()
                .putString(getMessageKey(guideId), message)
                .putLong(getTimeKey(guideId), System.currentTimeMillis())
                .commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String getMessageKey(int guideId) {
        return "message:" + guideId;
    }

    private static String getTimeKey(int guideId) {
        return "time:" + guideId;
    }
}
