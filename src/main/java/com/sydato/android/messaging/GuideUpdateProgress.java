/*
 * Immutable progress snapshot for one guide update; subscribers filter by guide id and can compute
 * a fraction from progress and total.
 */
package com.sydato.android.messaging;

import com.sydato.android.messaging.event.Event;

/**
 * Progress of a guide update: progress steps done out of total.
 */
public class GuideUpdateProgress extends Event {

    public final int progress;
    public final int total;
    public final int guideId;

    public GuideUpdateProgress(int progress, int total, int guideId) {
        this.progress = progress;
        this.total = total;
        this.guideId = guideId;
    }

    /**
     * Lets each listener ignore progress posted for other guides.
     */
    public boolean matches(int guideId) {
        return this.guideId == guideId;
    }
}
