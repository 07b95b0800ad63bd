/*
 * Adds a running byte count to the product identifier kept by GuideSaveEvent; each event replaces
 * the previous count rather than adding to it.
 */
package com.sydato.android.messaging.event;

/**
 * Posted while a guide downloads, with the bytes downloaded so far.
 */
public class GuideSaveProgress extends GuideSaveEvent {

    /**
     * An int caps the count at Integer.MAX_VALUE bytes.
     */
    public final int downloaded;

    public GuideSaveProgress(String productIdentifier, int downloaded) {
        super(productIdentifier);
        this.downloaded = downloaded;
    }
}
