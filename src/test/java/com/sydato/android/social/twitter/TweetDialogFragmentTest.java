/*
 * Drives the guide's tweet flow through the UI. openTwitter taps the drawer item and returns the
 * tweet dialog it opens. signInToTwitter completes the authorization page in the sign-in dialog's
 * web view. The server's tweet records show what was posted and under which screen name.
 */
package com.sydato.android.social.twitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.feature.user.profile.edit_settings.EditSettingsActivity;
import com.sydato.android.ui.view.HackyDrawerLayout;
import com.sydato.android.ui.view.TwitterAuthenticationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TweetDialogFragmentTest {

    /**
     * The guide's Twitter item opens the tweet dialog with the item's hashtag; the first tweet
     * asks the user to sign in on Twitter's page, then Twitter holds it.
     */
    @Test
    public void aTweetFromTheGuidesDrawerIsPostedOnceTheUserSignsInToTwitter() {
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        AlertDialog dialog = openTwitter(guide);
        EditText text = dialog.findViewById(R.id.tweetText);
        assertEquals(" #harbortech", text.getText().toString());
        // The hashtag is prefilled after a leading space with the cursor at 0, so whatever the
        // user types goes in front of it.
        assertEquals(0, text.getSelectionStart());
        // Inserting at 0 acts like typing at the cursor, so the posted status reads the text, then
        // the space and the hashtag.
        text.getText().insert(0, "Ferry to the summit, on time!");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Posting with no Twitter session opens the sign-in dialog, and the tweet is sent only
        // after the sign-in completes.
        signInToTwitter("harbor_fan");
        // Waits until the server has recorded exactly one tweet, since it is sent outside the
        // click.
        AppDriver.idleUntil(() -> AppDriver.server().records("tweet").size() == 1);
        assertEquals("Ferry to the summit, on time! #harbortech", AppDriver.server().records("tweet").get(0).get("status").getAsString());
        assertEquals("harbor_fan", AppDriver.server().records("tweet").get(0).get("screen_name").getAsString());
        // The success toast can appear after the record is made, so the test waits for it
        // separately.
        AppDriver.idleUntil(() -> AppDriver.app().getString(R.string.SUCCESS).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The Twitter session is kept for the next tweets, until the user signs out of the app. */
    @Test
    public void theTwitterSessionLastsUntilTheUserSignsOut() {
        AppDriver.start();
        AppDriver.signIn("tomas@example.com", "river-pass2");
        Activity guide = AppDriver.download(101);
        // The prefilled text is posted unchanged; this test only needs the Twitter sign-in to
        // happen.
        openTwitter(guide).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signInToTwitter("tomas_t");
        AppDriver.idleUntil(() -> AppDriver.server().records("tweet").size() == 1);

        // There is no sign-in step this time: the kept session posts the second tweet under the
        // same screen name.
        AlertDialog dialog = openTwitter(guide);
        ((EditText) dialog.findViewById(R.id.tweetText)).setText("Second day");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> AppDriver.server().records("tweet").size() == 2);
        assertEquals("Second day", AppDriver.server().records("tweet").get(1).get("status").getAsString());
        assertEquals("tomas_t", AppDriver.server().records("tweet").get(1).get("screen_name").getAsString());

        Activity settings = AppDriver.launch(new Intent(AppDriver.app(), EditSettingsActivity.class));
        // Signing out of the app from settings also drops the Twitter session, so the next post
        // asks for sign-in again and goes out under a new screen name.
        settings.findViewById(R.id.logout).performClick();
        AppDriver.settle();
        openTwitter(guide).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        signInToTwitter("another_user");
        AppDriver.idleUntil(() -> AppDriver.server().records("tweet").size() == 3);
        assertEquals("another_user", AppDriver.server().records("tweet").get(2).get("screen_name").getAsString());
    }

    /** Taps Twitter in the guide's drawer and returns the tweet dialog it opens. */
    private static AlertDialog openTwitter(Activity guide) {
        HackyDrawerLayout drawer = guide.findViewById(R.id.folder);
        // The drawer opens without animation, so after settle it is fully open before the tap.
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.settle();
        AppDriver.tap(drawer, "Twitter");
        // The dialog the tap opened is taken as the latest dialog shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Signs in on Twitter's authorization page the sign-in dialog loads, as its form does, and
     * hands the redirect it answers with (the app's) to the view, as its navigation does.
     */
    private static void signInToTwitter(String screenName) {
        AppDriver.settle();
        // The authentication view is found inside the latest dialog, which is the sign-in dialog
        // that the post opened.
        TwitterAuthenticationView view = AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TwitterAuthenticationView.class);
        // Waits until the view has loaded a URL, the authorization page, before signing in on it.
        AppDriver.idleUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        // signInOnPage returns the redirect the page answers with, and handing it to onPageStarted
        // lets the view's client catch the app's callback and finish the sign-in.
        view.getWebViewClient().onPageStarted(view, AppDriver.signInOnPage(view, "screen_name", screenName), null);
    }
}
