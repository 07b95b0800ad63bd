/*
 * Common read-only accessors shared by sessions and POIs, so detail code can handle both and
 * branch on getType.
 */
package com.sydato.android.app.activity.guide.details;

/**
 * An item of a guide module with a detail page: a session (type 1) or a POI (type 2).
 */
public interface Details {

    int getType();

    Integer getGuideId();

    Long getId();

    String getName();

    String getDescription();

    String getImageString();

    String getLinkString();
}
