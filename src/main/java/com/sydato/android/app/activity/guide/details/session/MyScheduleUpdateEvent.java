package com.sydato.android.app.activity.guide.details.session;

/**
 * Posted on the event bus when My Schedule changed, so the screens showing it refresh.
 */
public class MyScheduleUpdateEvent {
}
