/*
 * Walks the browse path. The home screen lists guides and categories, and a category opens its own
 * screen showing only current guides. Tapping the Past filter brings in an older guide, whose row
 * then opens its download page. drawFrames sits between the filter tap and the wait because the
 * list only settles when frames are drawn.
 */
package com.sydato.android.app.activity.discovery.browse;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sydato.android.AppDriver;
import com.sydato.android.app.activity.CategoryActivity;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BrowseViewTest {

    @Test
    public void homeShowsGuidesAndCategoriesThenACategoryByFilter() {
        Activity home = AppDriver.home();
        AppDriver.idleUntil(() -> AppDriver.findText(home, "Riverside Music Days") != null);

        ((View) AppDriver.findText(home, "Conferences").getParent()).performClick();
        Activity category = AppDriver.next(home);
        assertTrue(category instanceof CategoryActivity);
        AppDriver.idleUntil(() -> AppDriver.findText(category, "Harbor Tech Summit") != null);
        // Before the filter is used, the past guide is absent from the category screen.
        assertNull(AppDriver.findText(category, "Old Mill Expo"));

        AppDriver.findText(category, "Past").performClick();
        drawFrames(category);
        AppDriver.idleUntil(() -> AppDriver.findText(category, "Old Mill Expo") != null);
        AppDriver.tapRow(AppDriver.findText(category, "Old Mill Expo"));
        Activity details = AppDriver.next(category);
        assertTrue(details instanceof DownloadDetailsActivity);
        AppDriver.idleUntil(() -> AppDriver.findText(details, "Old Mill Expo") != null);
    }

    /** Draws the screen frame by frame for a second, as the display does, so scrolling settles. */
    private static void drawFrames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the window must already be laid out with a
        // non-zero size. 60 steps of 16 ms cover about one second of looper time, with a draw
        // after each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }
}
