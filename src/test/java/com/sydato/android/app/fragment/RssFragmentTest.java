/*
 * Runs the guide's RSS feed through the app against the test server. It downloads guide 101, opens
 * the drawer's News entry and waits for the feed list to show all three items with their dates. It
 * then taps the second item and checks that the item screen shows that item's title, time and
 * body. Last, it checks that the item's more button asks the system to view the item's link, which
 * lives on the same test server.
 */
package com.sydato.android.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.RssInfoActivity;
import com.sydato.android.ui.view.HackyDrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The tall screen qualifier gives the list room to lay out all three rows as child views; the wait
 * below needs getChildCount to reach 3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class RssFragmentTest {

    @Test
    public void theGuidesFeedListsItsItemsAndAnItemOpensWithItsLink() {
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        HackyDrawerLayout drawer = guide.findViewById(R.id.folder);
        // Passing false opens the drawer without animation, so one settle is enough before its
        // entries are searched.
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.settle();
        // The matched view is the entry's label, and the click is sent to its parent, the entry's
        // row.
        View news = AppDriver.findText(drawer, "News");
        ((View) news.getParent()).performClick();
        // Advances the main looper by a second, so work that is posted or delayed after the tap
        // runs before the content view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = guide.findViewById(R.id.content).findViewById(R.id.list);
        // Both counts are needed: getCount says the adapter holds the three items, and
        // getChildCount says their rows are laid out, which texts reads from.
        AppDriver.idleUntil(() -> list.getCount() == 3 && list.getChildCount() == 3);
        assertEquals("Keynote speaker announced\nMon, 07 Dec 2026 09:00:00 +0000\n"
                + "Workshop seats are limited\nWed, 09 Dec 2026 12:00:00 +0000\n"
                + "Ferry timetable\nFri, 11 Dec 2026 08:30:00 +0000\n", AppDriver.texts(list));

        // Position 1 and id 1 select the second row, "Workshop seats are limited", which the
        // assertions below expect.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity item = AppDriver.next(guide);
        assertEquals(RssInfoActivity.class, item.getClass());
        assertEquals("Workshop seats are limited", ((TextView) item.findViewById(R.id.rssTitle)).getText().toString());
        assertEquals("Wed, 09 Dec 2026 12:00:00 +0000", ((TextView) item.findViewById(R.id.rssTime)).getText().toString());
        // The body is not a view's text but the HTML last given to the WebView through
        // loadDataWithBaseURL, which the shadow records.
        String body = shadowOf((WebView) item.findViewById(R.id.rssWebView)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("Register early for the hands-on sessions."));

        item.findViewById(R.id.rssMoreButton).performClick();
        Intent link = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link is built from the test server's URL, so it does not depend on the port the
        // server runs on.
        assertEquals(AppDriver.server().url() + "/pages/sydato.harbortech/about/", link.getDataString());
    }
}
