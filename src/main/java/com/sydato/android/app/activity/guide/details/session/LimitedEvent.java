/*
 * Exposes the figures and local times that registration checks need. All of them are object types,
 * so an implementation may return null for any of them.
 */
package com.sydato.android.app.activity.guide.details.session;

import org.joda.time.LocalDateTime;

/**
 * The registration figures and times of a session whose places may be limited.
 */
public interface LimitedEvent {

    Integer getMaxCapacity();

    Integer getRegisteredAttendees();

    Boolean getWaitlist();

    Boolean getRequireLogin();

    LocalDateTime getLocalStartTime();

    LocalDateTime getLocalEndTime();

    LocalDateTime getLocalRegistrationStartTime();
}
