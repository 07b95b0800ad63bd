package com.sydato.android.messaging;

import de.greenrobot.event.c;

/**
 * Static facade over one shared greenrobot event bus instance, so every caller registers and posts
 * on the same bus.
 */
public class Bus {
    private static final c BUS = c.a();

    public static void register(Object subscriber) {
        BUS.a(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.c(subscriber);
    }

    public static void post(Object event) {
        BUS.d(event);
    }
}
