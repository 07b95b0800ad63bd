/*
 * Immutable event carrying the numeric id of the guide whose update ended; subscribers filter it
 * with matches.
 */
package com.sydato.android.messaging;

import com.sydato.android.messaging.event.Event;

/**
 * Posted when an update of a guide has ended, whether it succeeded or failed.
 */
public class GuideUpdateFinished extends Event {

    public final int guideId;

    public GuideUpdateFinished(int guideId) {
        this.guideId = guideId;
    }

    /**
     * Plain int comparison, so it only works for ids that fit in an int.
     */
    public boolean matches(int guideId) {
        return this.guideId == guideId;
    }
}
