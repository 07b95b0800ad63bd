package com.sydato.android.feature.user.profile.misc;

/**
 * Posted after the alerts and their unread count were updated.
 */
public class EventNotificationUpdate {
}
