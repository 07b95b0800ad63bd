/*
 * Field-less marker event announcing that an attendee search began.
 */
package com.sydato.android.messaging.event;

public class AttendeeSearchStarted {
}
