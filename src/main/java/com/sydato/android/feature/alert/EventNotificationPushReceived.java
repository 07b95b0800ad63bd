package com.sydato.android.feature.alert;

/**
 * Posted (sticky) when an alert arrived by push while the app was in use and the unread count was
 * raised, so alert badges show the new count.
 */
public class EventNotificationPushReceived {
}
