/*
 * The private constructor makes post the only way to create this event, so every instance is
 * posted as soon as it is built.
 */
package com.sydato.android.messaging.event;

/**
 * Posted when a downloaded guide bundle was deleted.
 */
public class GuideDeleted extends Event {

    public final String productIdentifier;

    private GuideDeleted(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    /**
     * Builds the event and immediately posts it through Event.post.
     */
    public static void post(String productIdentifier) {
        new GuideDeleted(productIdentifier).post();
    }
}
