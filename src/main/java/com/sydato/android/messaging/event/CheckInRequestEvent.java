package com.sydato.android.messaging.event;

/**
 * Asks the check-in button to run the same check-in flow as a tap on it.
 */
public class CheckInRequestEvent {
}
