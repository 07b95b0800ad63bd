/*
 * Drives the app from its start through guide links to check a place's detail page. It checks the
 * page's shown text, the share chooser, and rating through a dialog whose result reaches the test
 * server. It also opens the guide's own info page. A second test checks that a guide allowing
 * neither sharing nor rating hides both. Ratings are read back over HTTP from AppDriver's server,
 * so the rating check waits on the server's count rather than on the screen.
 */
package com.sydato.android.app.activity.guide.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.RatingBar;

import com.sydato.android.AppDriver;
import com.sydato.android.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void placePageShowsItsDetailsAndIsSharedAndRated() throws Exception {
        AppDriver.start();
        AppDriver.download(101);

        // The link only resolves because guide 101 was downloaded just above. The checks expect
        // the title and subtitle as neighbouring lines of the joined screen text.
        Activity place = AppDriver.open("gb://guide/101/poi/1201");
        String shown = AppDriver.texts(place.getWindow().getDecorView());
        assertTrue(shown.contains("Lumen Labs Booth\nBooth 12\n"));
        assertTrue(shown.contains("Website\nLumen Labs\n"));

        // Share is chosen through the options menu. The app wraps its share intent in a chooser,
        // and the inner intent carries the place's link as EXTRA_TEXT.
        place.onOptionsItemSelected(shadowOf(place).getOptionsMenu().findItem(R.id.share));
        Intent chooser = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("/guide/101/poi/1201/"));

        // settle lets the rating dialog appear before it is fetched as the latest dialog.
        AppDriver.find(place.getWindow().getDecorView(), RatingView.class).performClick();
        AppDriver.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) AppDriver.find(dialog.getWindow().getDecorView(), RatingBar.class)).setRating(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rating is posted in the background, so the test polls the server until one rating is
        // counted. An average of 4.0 then shows that the single rating of 4 was stored, and the
        // page offers to change it.
        AppDriver.idleUntil(() -> ratings("poi", 1201).optInt("numRatings") == 1);
        assertEquals(4.0, ratings("poi", 1201).getDouble("averageRating"), 0.01);
        assertTrue(AppDriver.texts(place.getWindow().getDecorView()).contains(place.getString(R.string.CHANGE_RATING, 4)));

        // The guide's own page comes from its General Info item's link.
        Activity about = AppDriver.open("gb://guide/101/guideinfo");
        // The info page is opened by link as well, and its text must begin with the guide's name
        // followed by its address.
        assertTrue(AppDriver.texts(about.getWindow().getDecorView()).startsWith("Harbor Tech Summit\n12 Quay Road"));
    }

    @Test
    public void guideThatAllowsNeitherSharingNorRatingShowsNeither() {
        AppDriver.start();
        AppDriver.download(102);

        Activity place = AppDriver.open("gb://guide/102/poi/2201");
        assertTrue(AppDriver.texts(place.getWindow().getDecorView()).contains("Riverbank Grill"));
        // With sharing off, the menu has no share item at all, and the rating view is GONE rather
        // than merely disabled.
        Menu menu = shadowOf(place).getOptionsMenu();
        assertNull(menu.findItem(R.id.share));
        assertEquals(View.GONE, AppDriver.find(place.getWindow().getDecorView(), RatingView.class).getVisibility());
    }

    /**
     * Reads the rating summary for one object from the test server's ratings endpoint, for example
     * type poi and id 1201. Any network, body or JSON failure fails the test as an AssertionError.
     */
    private static JSONObject ratings(String type, long id) {
        Request request = new Request.Builder().url(AppDriver.server().url()
                + "/service/v2/guides/sydato.harbortech/ratings/?type=" + type + "&objID=" + id).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
