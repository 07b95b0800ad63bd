/*
 * Shares one Joda formatter for SQLite-style date-time text; Joda formatters are immutable, so
 * this single instance can be used from any thread.
 */
package com.sydato.android.parsing;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Formats date-times the way SQLite's datetime() writes them, so formatted values compare with
 * it as text.
 */
public class SqlDateTimeFormatter {

    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    public static DateTimeFormatter get() {
        return FORMATTER;
    }
}
