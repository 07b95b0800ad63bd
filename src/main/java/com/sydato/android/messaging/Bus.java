/*
 * Static wrapper around the default greenrobot EventBus, so every caller registers, unregisters
 * and posts through one shared bus instance.
 */
package com.sydato.android.messaging;

import de.greenrobot.event.EventBus;

public class Bus {
    private static final EventBus BUS = EventBus.getDefault();

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    public static void post(Object event) {
        BUS.post(event);
    }
}
