/*
 * Covers the download button on a guide's page. A guide tapped on the home screen downloads on
 * click, then hands off to the guide container and finishes the page. A guide needing a newer app
 * build is refused twice. Tapping its card only shows the update toast and starts nothing. Its
 * page opened by link shows an error, and its button neither adds the guide to GuideSet nor starts
 * a screen.
 */
package com.sydato.android.app.activity.discovery.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.browse.GuidePageView;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.util.GuideSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadButtonPresenterTest {

    /** The guide's screens leave work running; it ends here, not in the next test's process. */
    @After
    public void finishBackgroundWork() {
        AppDriver.finishBackgroundWork();
    }

    @Test
    public void aGuideFromTheHomeScreenDownloadsAndOpens() {
        Activity home = AppDriver.home();
        AppDriver.idleUntil(() -> AppDriver.findText(home, "Riverside Music Days") != null);
        tapCard(AppDriver.findText(home, "Riverside Music Days"));
        Activity details = AppDriver.next(home);
        assertTrue(details instanceof DownloadDetailsActivity);

        View button = details.findViewById(R.id.downloadButton);
        // The button is only usable after the page has loaded the guide. Waiting for both shown
        // and enabled keeps the click from landing too early.
        AppDriver.idleUntil(() -> button.isShown() && button.isEnabled());
        button.performClick();
        AppDriver.idleUntil(() -> GuideSet.get().getDownloadedWithId(102) != null);
        Activity guide = AppDriver.next(details);
        assertTrue(guide instanceof ContainerActivity);
        // The page is finishing once the container has started.
        assertTrue(details.isFinishing());
    }

    @Test
    public void aGuideNeedingANewerAppIsRefused() {
        Activity home = AppDriver.home();
        AppDriver.idleUntil(() -> AppDriver.findText(home, "Future Builders Forum") != null);
        tapCard(AppDriver.findText(home, "Future Builders Forum"));
        AppDriver.settle();
        // The expected toast text comes from Build.getStringUpdateNeeded, so the check follows
        // whatever wording that returns.
        assertEquals(Build.getStringUpdateNeeded(home), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        Activity details = AppDriver.open("gb://guide/105");
        AppDriver.idleUntil(() -> details.findViewById(R.id.error_message).isShown());
        details.findViewById(R.id.downloadButton).performClick();
        AppDriver.settle();
        assertFalse(GuideSet.get().contains(105));
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** Taps the guide card that shows this text. */
    private static void tapCard(View text) {
        // Climbs from the text to the enclosing GuidePageView, then clicks its selector view. Text
        // outside any GuidePageView would climb past the root and fail with a cast or null error.
        while (!(text instanceof GuidePageView)) {
            text = (View) text.getParent();
        }
        text.findViewById(R.id.selector).performClick();
    }
}
