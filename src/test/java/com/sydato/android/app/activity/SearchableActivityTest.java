/*
 * Tests guide search. The guide toolbar's search action opens the search screen, and every query
 * set in its field is followed by AppDriver.settle so the result list has updated before it is
 * read. AppDriver.texts flattens a list's visible text into one line per text, so each expected
 * row appears as its title followed by a second line: a session's section label or a place's
 * location.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsActivity;
import com.sydato.android.feature.schedule.EventDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchableActivityTest {

    @Test
    public void searchInAGuideFindsItsSessionsAndPlacesAndOpensThem() {
        AppDriver.start();
        // download returns the guide screen. Its toolbar's search item is run through
        // performIdentifierAction, which invokes the handler without the menu being drawn.
        Activity guide = AppDriver.download(101);
        ((Toolbar) guide.findViewById(R.id.menuToolbar)).getMenu().performIdentifierAction(R.id.searchGuide, 0);
        Activity search = AppDriver.next(guide);
        EditText query = search.findViewById(R.id.searchEditText);
        ListView results = search.findViewById(R.id.list);

        query.setText("booth");
        AppDriver.settle();
        // A query matches places by name, in list order.
        assertEquals("Lumen Labs Booth\nBooth 12\nTidal Systems Booth\nBooth 18\n", AppDriver.texts(results));

        query.setText("  ");
        AppDriver.settle();
        // A blank query shows no rows at all rather than every item.
        assertEquals(0, results.getCount());

        query.setText("Keynote");
        AppDriver.settle();
        assertEquals("Opening Keynote: Tides of Change\n" + search.getString(R.string.SCHEDULE) + "\n", AppDriver.texts(results));
        results.performItemClick(results.getChildAt(0), 0, 0);
        // Clicks start activities through the application context, so the started intent is read
        // from the app's shadow.
        Intent session = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), session.getComponent().getClassName());

        query.setText("Lumen");
        AppDriver.settle();
        results.performItemClick(results.getChildAt(0), 0, 0);
        Intent place = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(PoiDetailsActivity.class.getName(), place.getComponent().getClassName());
        // The place id is passed as a String extra.
        assertEquals("1201", place.getStringExtra("id"));
    }
}
