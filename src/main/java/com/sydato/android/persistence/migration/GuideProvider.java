package com.sydato.android.persistence.migration;

import org.joda.time.DateTimeZone;

/**
 * The facts about a downloaded guide that migration and alarms need.
 */
public interface GuideProvider {
    boolean exists();

    String getName();

    int getGuideId();

    String getProductIdentifier();

    String getDatabasePath();

    DateTimeZone getDateTimeZone();
}
