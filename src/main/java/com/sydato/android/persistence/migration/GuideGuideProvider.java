/*
 * Adapts a downloaded Guide to GuideProvider, given either directly or by id through GuideSet's
 * downloaded guides. A null guide means no downloaded guide was found: exists() reports false and
 * getGuideId returns -1, while the other getters read the wrapped guide directly.
 */
package com.sydato.android.persistence.migration;

import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.joda.time.DateTimeZone;

public class GuideGuideProvider implements GuideProvider {

    private final Guide guide;

    @Override
    public boolean exists() {
        return guide != null;
    }

    @Override
    public String getName() {
        return guide.getName();
    }

    @Override
    public int getGuideId() {
        return exists() ? guide.getGuideId() : -1;
    }

    @Override
    public String getProductIdentifier() {
        return guide.getProductIdentifier();
    }

    @Override
    public String getDatabasePath() {
        return guide.getDatabasePath();
    }

    @Override
    public DateTimeZone getDateTimeZone() {
        return guide.getSummary().dateTimeZone;
    }

    public GuideGuideProvider(Guide guide) {
        this.guide = guide;
    }

    public GuideGuideProvider(com.sydato.android.guide.Guide dbGuide) {
        // The database id is narrowed from long to int for the downloaded-guide lookup.
        this.guide = GuideSet.get().getDownloadedWithId((int) dbGuide.getId().longValue());
    }

    public GuideGuideProvider(int guideId) {
        this.guide = GuideSet.get().getDownloadedWithId(guideId);
    }

}
