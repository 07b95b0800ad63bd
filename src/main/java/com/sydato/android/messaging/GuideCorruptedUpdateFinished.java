/*
 * Immutable event naming the re-downloaded guide by product identifier, with a null-safe check
 * subscribers use to filter for their own guide.
 */
package com.sydato.android.messaging;

import com.sydato.android.messaging.event.Event;

/**
 * Posted once a corrupted guide has been downloaded again, keyed by product identifier.
 */
public class GuideCorruptedUpdateFinished extends Event {

    public final String productIdentifier;

    public GuideCorruptedUpdateFinished(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    /**
     * A null stored identifier never matches, not even a null argument; otherwise this is plain
     * string equality.
     */
    public boolean matches(String productIdentifier) {
        return this.productIdentifier != null && this.productIdentifier.equals(productIdentifier);
    }
}
