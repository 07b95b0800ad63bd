/*
 * A single-method interface, so a lambda can implement it; T is whatever a schedule row displays,
 * such as text or a layout value.
 */
package com.sydato.android.model;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * Gives a schedule row's display value for an event running from start to end, as seen on
 * currentDate.
 */
public interface DisplayProvider<T> {
    /**
     * The time zone is passed with local date-times so implementations can place start and end
     * relative to currentDate.
     */
    T get(LocalDateTime start, LocalDateTime end, LocalDate currentDate, DateTimeZone timeZone);
}
