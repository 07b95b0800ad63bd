/*
 * Gives Joda-Time DateTimeZone objects that delegate to java.util.TimeZone. initialize() installs
 * this class as Joda's global provider; zones obtained before that call come from the previous
 * provider. getZone checks the id against the platform's list, returns Joda's own UTC for "UTC",
 * and caches one PlatformDateTimeZone per id. Those zones answer offsets directly and find
 * transitions by searching.
 */
package com.sydato.android.persistence;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Joda-Time zones backed by the platform's own time zone data (java.util.TimeZone), so no zone
 * file has to be read and compiled when a zone is first used.
 */
public class FastDateTimeZoneProvider implements Provider {

    private final Set<String> availableIds;
    /**
     * A concurrent map, since zones are requested from any thread. Two threads racing on a new id
     * may each build a zone; the later put wins, and both compare equal because equals checks the
     * id.
     */
    private final Map<String, DateTimeZone> zones = new ConcurrentHashMap<>();

    public static void initialize() {
        DateTimeZone.setProvider(new FastDateTimeZoneProvider());
    }

    public FastDateTimeZoneProvider() {
        Set<String> ids = new HashSet<>(Arrays.asList(TimeZone.getAvailableIDs()));
        // Joda's setProvider rejects a provider whose ids lack "UTC" or whose "UTC" zone is not
        // DateTimeZone.UTC, which is why "UTC" is added here and handled separately in getZone.
        ids.add("UTC");
        availableIds = Collections.unmodifiableSet(ids);
    }

    @Override
    public Set<String> getAvailableIDs() {
        return availableIds;
    }

    /**
     * Null for an id the platform does not know, which makes DateTimeZone.forID reject it.
     */
    @Override
    public DateTimeZone getZone(String id) {
        if (id == null || !availableIds.contains(id)) {
            return null;
        }
        if ("UTC".equals(id)) {
            return DateTimeZone.UTC;
        }
        DateTimeZone zone = zones.get(id);
        if (zone == null) {
            zone = new PlatformDateTimeZone(TimeZone.getTimeZone(id));
            zones.put(id, zone);
        }
        return zone;
    }

    /**
     * java.util.TimeZone gives offsets but no list of transitions, so transitions are found by
     * stepping a day at a time, up to a year from the instant, then narrowing down to the
     * millisecond. Beyond a year the zone reports no transition.
     */
    private static class PlatformDateTimeZone extends DateTimeZone {
        private static final long STEP = TimeUnit.DAYS.toMillis(1);
        private static final long SEARCH_SPAN = TimeUnit.DAYS.toMillis(366);

        private final TimeZone timeZone;

        PlatformDateTimeZone(TimeZone timeZone) {
            super(timeZone.getID());
            this.timeZone = timeZone;
        }

        @Override
        public String getNameKey(long instant) {
            // Uses the short English name of whichever offset is in force, standard or daylight,
            // for example "PST" or "PDT".
            return timeZone.getDisplayName(timeZone.inDaylightTime(new Date(instant)), TimeZone.SHORT, Locale.ENGLISH);
        }

        @Override
        public int getOffset(long instant) {
            return timeZone.getOffset(instant);
        }

        @Override
        public int getStandardOffset(long instant) {
            // TimeZone gives no standard offset per instant, so the daylight saving amount is
            // subtracted while daylight time is in force. Example: a summer offset of +02:00 with
            // 1 hour of savings gives +01:00.
            int offset = timeZone.getOffset(instant);
            return timeZone.inDaylightTime(new Date(instant)) ? offset - timeZone.getDSTSavings() : offset;
        }

        @Override
        public boolean isFixed() {
            return false;
        }

        /**
         * The first instant after the given one with another offset.
         */
        @Override
        public long nextTransition(long instant) {
            // Keeps the loop bound instant + SEARCH_SPAN from overflowing a long; instants this
            // far out report no transition.
            if (instant > Long.MAX_VALUE - SEARCH_SPAN) {
                return instant;
            }
            int offset = getOffset(instant);
            // Moves one day per step. With at most 366 steps and about 27 halvings once a change
            // is found, each lookup costs a few hundred offset queries.
            for (long low = instant; low < instant + SEARCH_SPAN; low += STEP) {
                long high = low + STEP;
                if (getOffset(high) != offset) {
                    // The binary search keeps getOffset(low) equal to the old offset and
                    // getOffset(high) different from it until the two are 1 ms apart, so high is
                    // the first millisecond of the new offset. Example: a change at 02:00:00.000
                    // narrows to low 01:59:59.999 and high 02:00:00.000.
                    while (high - low > 1) {
                        long mid = low + (high - low) / 2;
                        if (getOffset(mid) == offset) {
                            low = mid;
                        } else {
                            high = mid;
                        }
                    }
                    return high;
                }
            }
            // No change within a year; returning the instant itself is how Joda means that no
            // further transition exists.
            return instant;
        }

        /**
         * As in Joda's own zones, the last millisecond before the latest change at or before the
         * given instant.
         */
        @Override
        public long previousTransition(long instant) {
            // Guards against overflow in instant - SEARCH_SPAN, in the same way as nextTransition.
            if (instant < Long.MIN_VALUE + SEARCH_SPAN) {
                return instant;
            }
            int offset = getOffset(instant);
            for (long high = instant; high > instant - SEARCH_SPAN; high -= STEP) {
                long low = high - STEP;
                if (getOffset(low) != offset) {
                    // Here low keeps the other offset and high keeps the given one, so low ends as
                    // the last millisecond before the change. Example: a change at 02:00:00.000
                    // returns 01:59:59.999.
                    while (high - low > 1) {
                        long mid = low + (high - low) / 2;
                        if (getOffset(mid) == offset) {
                            high = mid;
                        } else {
                            low = mid;
                        }
                    }
                    return low;
                }
            }
            return instant;
        }

        @Override
        public boolean equals(Object object) {
            // Zones are equal by id alone, so a cached zone and a newly built zone for the same id
            // match.
            return object instanceof PlatformDateTimeZone && getID().equals(((PlatformDateTimeZone) object).getID());
        }
    }
}
