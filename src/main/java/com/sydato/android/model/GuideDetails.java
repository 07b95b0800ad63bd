/*
 * Read-only view of a guide's id, product identifier, name, venue, dates, image and owner.
 */
package com.sydato.android.model;

import java.util.Date;

public interface GuideDetails {
    Long getId();
    String getProductIdentifier();
    String getName();
    Venue getVenue();
    Date getStartDate();
    Date getEndDate();
    String getImage();
    Long getOwnerId();
}
