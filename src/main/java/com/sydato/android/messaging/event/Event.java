package com.sydato.android.messaging.event;

import de.greenrobot.event.c;

/**
 * Base event that posts itself to the shared greenrobot bus.
 */
public class Event {

    public void post() {
        c.a().d(this);
    }
}
