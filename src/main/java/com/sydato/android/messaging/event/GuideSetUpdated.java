/*
 * A plain GuideSetUpdated signals some change to the set. The nested Removed subtype narrows it to
 * one guide, which subscribers can detect with instanceof and then read the identifier.
 */
package com.sydato.android.messaging.event;

/**
 * Posted when the set of downloaded guides changed.
 */
public class GuideSetUpdated extends Event {

    /**
     * The change was the removal of the guide with this product identifier.
     */
    public static class Removed extends GuideSetUpdated {

        /**
         * Identifies the guide that left the set.
         */
        public final String productIdentifier;

        public Removed(String productIdentifier) {
            this.productIdentifier = productIdentifier;
        }
    }
}
