package com.sydato.android.feature.alert;

/**
 * Posted when the user's alerts were marked read, so alert badges show the new count.
 */
public class AlertChangedEvent {
}
