/*
 * Downloads guide 101 once and reads it in two ways: through the per-guide Persistence holders
 * keyed by guide id, and through GuideDatabase's query methods. The names helper drains each
 * query's cursor into a sorted list of names, so the checks do not depend on row order.
 */
package com.sydato.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.sydato.android.AppDriver;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A guide downloaded through the app from the stand-in server, its guide.db read through the guide
 * DAOs by the persistence classes and through GuideDatabase's map queries.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideDatabaseTest {

    @Test
    public void downloadedGuideIsReadThroughItsDaosAndQueries() {
        AppDriver.start();
        AppDriver.download(101);
        Guide guide = GuideSet.get().getDownloadedWithId(101);

        // Each Persistence holder is looked up by guide id and serves the downloaded guide's data.
        DaoSession session = Persistence.GUIDE_SESSION.get(101);
        assertEquals(9, session.getGuideEventDao().count());
        assertEquals("Opening Keynote: Tides of Change", session.getGuideEventDao().load(1001L).getName());
        assertEquals("Harbor Tech Summit", Persistence.GUIDE_PERSISTENCE.get(101).getName(101));
        assertEquals("sydato.harbortech", Persistence.GUIDE_PERSISTENCE.get(101).getProductIdentifier(101));
        assertEquals("Harbor Hall", Persistence.VENUE_PERSISTENCE.get(101).getVenue(101).getName());
        GuideOptionPersistence options = Persistence.GUIDE_OPTION_PERSISTENCE.get(101);
        assertTrue(options.sharing());
        assertTrue(options.chat());
        assertFalse(options.feedPostingDisabled());
        SponsorPersistence sponsors = Persistence.SPONSOR_PERSISTENCE.get(101);
        // next cycles through the sponsors: from 0 it gives 1601, from 1601 it gives 1602, and
        // from the last one, 1602, it wraps back to 1601.
        assertEquals(1601L, (long) sponsors.next(101, 0).getId());
        assertEquals(1602L, (long) sponsors.next(101, 1601).getId());
        assertEquals(1601L, (long) sponsors.next(101, 1602).getId());

        GuideDatabase database = guide.getDatabase(AppDriver.app());
        // The text argument filters by name ("Room" keeps Room A and Room B), and an empty string
        // keeps every row of that kind.
        assertEquals(List.of("Room A", "Room B"), names(database.queryMapLocations("Room")));
        assertEquals(List.of("Harbor Café", "Pier Garden"), names(database.queryGoogleMapLocations("")));
        // The number selects a POI category by id, and the text filters within it.
        assertEquals(List.of("Lumen Labs Booth", "Tidal Systems Booth"), names(database.queryMapPoiCategory("", 1401)));
        assertEquals(List.of("Pier Garden Food Trucks"), names(database.queryGoogleMapPoiCategory("Food", 1402)));
        // Event queries also take the Guide object itself.
        assertEquals(List.of("Design Sprint Workshop"), names(database.queryMapEventNames("Workshop", guide)));
        // the reception was yesterday, so it is no longer listed
        assertEquals(List.of(), names(database.queryGoogleMapEventNames("Reception", guide)));
        assertTrue(database.queryGuidePoiCategoryRankExists());
    }

    /** The second column (the name) of every row, sorted. */
    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column 1 is read, so each query's cursor must have the name as its second column.
            names.add(cursor.getString(1));
        }
        // The cursor is closed once drained, and sorting afterwards makes the comparison ignore
        // the query's own ordering.
        cursor.close();
        Collections.sort(names);
        return names;
    }
}
