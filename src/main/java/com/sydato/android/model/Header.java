/*
 * Immutable pair that ScheduleRowDataFactory copies into each row's header id and header text.
 */
package com.sydato.android.model;

/**
 * A schedule section header: rows with the same id share the header showing text.
 */
public class Header {

    public final long id;
    public final String text;

    public Header(long id, String text) {
        this.id = id;
        this.text = text;
    }
}
