/*
 * The guide is passed as a GuideProvider, so callers can supply any implementation of it.
 */
package com.sydato.android.persistence.migration;

import com.sydato.android.guide.GuideEvent;

/**
 * Looks up a schedule event in the database of the guide it belongs to; null when there is none.
 */
public interface GuideEventProvider {
    GuideEvent getGuideEvent(GuideProvider provider, long eventId);
}
