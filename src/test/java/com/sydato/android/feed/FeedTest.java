/*
 * Runs the guide feed end to end from launch: reading, liking, posting with a photo and a tagged
 * session, commenting, deleting, reporting, checking in, and the sign-in rules for posting and
 * commenting. Cards are located by the start of their text through card and findTextStart, and
 * shownPost reads the adapter's item list to see the post object behind a card. serverGet and
 * serverCard read the feed as the server holds it with the app's token, so each action is checked
 * on screen and on the server. Steps that start another screen hand its result back by hand
 * through the shadow activity, because the tests drive each activity directly.
 */
package com.sydato.android.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.feed.model.card.Post;
import com.sydato.android.persistence.SessionState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The guide's activity feed (J19), from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class FeedTest {

    /** Signs in, downloads the guide and opens its feed from the guide menu. */
    private static Activity openFeed(String email, String password, int guideId, String item) {
        // Starts the app fresh, so every test builds its own state from launch.
        AppDriver.start();
        AppDriver.signIn(email, password);
        Activity guide = AppDriver.download(guideId);
        // The feed's entry in the guide menu has a different label per guide, hence the item
        // parameter.
        AppDriver.tap(AppDriver.findText(guide.findViewById(R.id.menuItems), item));
        // The overlay must first exist, then be GONE; until the feed fragment is attached the
        // lookup returns null.
        AppDriver.idleUntil(() -> guide.findViewById(R.id.loading_overlay_feed) != null
                && guide.findViewById(R.id.loading_overlay_feed).getVisibility() == View.GONE);
        // Settles once more so the cards bound after loading are laid out before they are
        // searched.
        AppDriver.settle();
        return guide;
    }

    /** The card of the feed that shows this text. */
    private static View card(Activity guide, String text) {
        // Matches by the start of the text because a card's text can run longer than the part
        // quoted by the tests.
        View view = findTextStart(guide.findViewById(R.id.feed_recycler_view), text);
        // Climbs to the direct child of the RecyclerView, which is the whole card; the text must
        // be inside the feed list.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first search in child order: the first view whose text starts with the given text
     * wins, and null means none matched.
     */
    private static View findTextStart(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findTextStart(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String likes(View card) {
        // The heart label reads either a count such as "1 like" or plain "Like" when no one likes
        // the post.
        return ((TextView) card.findViewById(R.id.feedCardHeartText)).getText().toString();
    }

    @Test
    public void readPostLikeCommentDeleteAndReport() throws Exception {
        // Granting storage access lets the composer read the picked picture from disk.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity guide = openFeed("tomas@example.com", "river-pass2", 101, "Home");
        assertEquals("Mira Castell", ((TextView) card(guide, "Coffee is served").findViewById(R.id.postAuthorName)).getText().toString());

        // Tomas's like of Lena's post came with the likes synced at the start: a tap takes it back.
        View lena = card(guide, "Who else is going to the keynote?");
        // The signed-in user's existing like was synced at startup, so the card starts at one
        // like.
        assertEquals("1 like", likes(lena));
        AppDriver.tap(lena.findViewById(R.id.feedCardLikeContainer));
        // Looks the card up again on each poll because the list rebinds after the like changes.
        AppDriver.idleUntil(() -> "Like".equals(likes(card(guide, "Who else is going to the keynote?"))));
        AppDriver.tap(card(guide, "Who else is going to the keynote?").findViewById(R.id.feedCardLikeContainer));
        AppDriver.idleUntil(() -> "1 like".equals(likes(card(guide, "Who else is going to the keynote?"))));

        // A post with a photo and a tagged session.
        Activity create = startPost(guide, "Slides from the offline talk");
        AppDriver.tap(create.findViewById(R.id.createPostTagSession));
        Activity tagSession = AppDriver.next(create);
        AppDriver.idleUntil(() -> AppDriver.findText(tagSession, "Design Sprint Workshop") != null);
        AppDriver.tap(AppDriver.findText(tagSession, "Design Sprint Workshop"));
        assertTrue(tagSession.isFinishing());
        // Robolectric does not deliver results between activities, so the tag screen's result is
        // handed to the composer here.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
                shadowOf(tagSession).getResultCode(), shadowOf(tagSession).getResultIntent());
        assertEquals("Design Sprint Workshop", ((TextView) create.findViewById(R.id.createPostTagSession)).getText().toString());
        postWithPhoto(create);
        // The post shows locally first; the server copy is checked separately on the next line.
        AppDriver.idleUntil(() -> findTextStart(guide.findViewById(R.id.feed_recycler_view), "Slides from the offline talk") != null);
        AppDriver.idleUntil(() -> serverCard("Slides from the offline talk") != null);
        // The uploaded photo zooms in, then the server's post takes the place of the one shown.
        AppDriver.idleUntil(() -> {
            // Advances the main looper 100 ms per poll so the photo's zoom animation can run to
            // its end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Post shown = shownPost(guide, "Slides from the offline talk");
            // A positive id means the server's post has replaced the local one, which is shown
            // before it has an id.
            return shown.getPhoto() != null && shown.getId() > 0;
        });
        JSONObject posted = serverCard("Slides from the offline talk");
        // The uploaded photo is filed in album 501 on the server.
        assertTrue(posted.getJSONObject("photo").getInt("album") == 501);
        // The tag map is keyed by a token naming session 1004, the session picked above.
        assertTrue(posted.getJSONObject("tags").has("<@session:1004>"));

        // A comment on Lena's post, and who liked it.
        AppDriver.tap(card(guide, "Who else is going to the keynote?").findViewById(R.id.feedCardCommentContainer));
        Activity detail = AppDriver.next(guide);
        AppDriver.idleUntil(() -> AppDriver.findText(detail, "Count me in!") != null);
        ((EditText) detail.findViewById(R.id.postDetailCommentText)).setText("Saving you a seat.");
        AppDriver.tap(detail.findViewById(R.id.postDetailSendIcon));
        AppDriver.idleUntil(() -> AppDriver.findText(detail, "Saving you a seat.") != null);
        RecyclerView likers = (RecyclerView) detail.findViewById(R.id.postDetailLikesRecyclerView);
        // Exactly one person liked this post, the signed-in user, whose profile opens from that
        // row.
        AppDriver.idleUntil(() -> likers.getChildCount() == 1);
        AppDriver.tap(likers.getChildAt(0));
        Activity liker = AppDriver.next(detail);
        AppDriver.idleUntil(() -> AppDriver.findText(liker, "Tomas Reyes") != null);
        liker.finish();
        detail.finish();
        AppDriver.settle();

        // Tomas deletes his own post and reports Mira's.
        AppDriver.tap(card(guide, "Slides from the offline talk").findViewById(R.id.feedCardOverflowIcon));
        AppDriver.choose("Delete Post");
        // Confirms the deletion in the dialog that follows the menu choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> findTextStart(guide.findViewById(R.id.feed_recycler_view), "Slides from the offline talk") == null);
        assertTrue(serverCard("Slides from the offline talk") == null);
        AppDriver.tap(card(guide, "Coffee is served").findViewById(R.id.feedCardOverflowIcon));
        AppDriver.choose("Report Post");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A report shows up only in the server's recorded calls, so the test waits for a "report"
        // record.
        AppDriver.idleUntil(() -> !AppDriver.server().records("report").isEmpty());
    }

    /** What the stand-in server answers the signed-in user at this path. */
    private static String serverGet(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.server().url() + path).openConnection();
            // Sends the token the app stored for the session, so the server answers as the
            // signed-in user.
            connection.setRequestProperty("Authorization", SessionState.getInstance(AppDriver.app()).getData());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // Any I/O failure, including an error status, fails the test.
            throw new AssertionError(e);
        }
    }

    /** Opens the post composer from the feed and writes the text. */
    private static Activity startPost(Activity guide, String text) {
        AppDriver.tap(guide.findViewById(R.id.createPostFabButton));
        // AppDriver.next returns the composer the feed button started.
        Activity create = AppDriver.next(guide);
        ((EditText) create.findViewById(R.id.createPostText)).setText(text);
        return create;
    }

    /** Adds a picture, picked as the picker app does, and posts. */
    private static void postWithPhoto(Activity create) throws IOException {
        AppDriver.tap(create.findViewById(R.id.createPostAddPhoto));
        // Takes the picker intent the composer started, then answers it with a freshly written
        // picture below.
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        File picture = new File(create.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small 40 by 30 PNG is enough for the upload path.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file's URI as the picker's data, as a picker app would.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((Toolbar) create.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.post, 0);
        // The composer finishes as soon as the post is handed off; the upload carries on in the
        // background.
        assertTrue(create.isFinishing());
    }

    /** The post the feed shows with this text. */
    private static Post shownPost(Activity guide, String text) {
        // Reads the adapter's private mItemList through reflection to get at the Post objects
        // behind the cards.
        List<FeedAdapterItem<?>> items = ReflectionHelpers.getField(
                ((RecyclerView) guide.findViewById(R.id.feed_recycler_view)).getAdapter(), "mItemList");
        for (FeedAdapterItem<?> item : items) {
            if (item.getObject() instanceof Post && text.equals(((Post) item.getObject()).getText())) {
                return (Post) item.getObject();
            }
        }
        // Fails the test if no post with exactly this text is in the list.
        throw new AssertionError("no post " + text);
    }

    /** The card of the guide's feed on the server that has this text, or null. */
    private static JSONObject serverCard(String text) {
        try {
            // Reads the guide's feed by its feed path on the server.
            JSONArray cards = new JSONObject(serverGet("/api/feed/sydato.harbortech/")).getJSONArray("cards");
            for (int i = 0; i < cards.length(); i++) {
                // optString yields an empty string for a card with no text, so such cards never
                // match the non-empty texts used here.
                if (text.equals(cards.getJSONObject(i).optString("text"))) {
                    return cards.getJSONObject(i);
                }
            }
            return null;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPhotoPostRefusedForAnEndedSessionAsksForTheSignIn() throws Exception {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity guide = openFeed("tomas@example.com", "river-pass2", 101, "Home");
        // Ends the session on the server while the app still holds its token, so the next upload
        // is refused.
        HttpURLConnection logout = (HttpURLConnection) new URL(AppDriver.server().url() + "/ua/v1/logout/").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("Authorization", SessionState.getInstance(guide).getData());
        assertEquals(200, logout.getResponseCode());

        postWithPhoto(startPost(guide, "Harbor at dusk"));
        // The refusal makes the guide screen start the login screen for a result.
        AppDriver.idleUntil(() -> shadowOf(guide).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guide).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The refused post never reached the server.
        assertTrue(serverCard("Harbor at dusk") == null);
    }

    @Test
    public void postingNeedsASignInAndAGuideThatAllowsIt() {
        // Downloads without signing in first.
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        AppDriver.tap(AppDriver.findText(guide.findViewById(R.id.menuItems), "Home"));
        AppDriver.idleUntil(() -> guide.findViewById(R.id.createPostFabButton) != null
                && guide.findViewById(R.id.createPostFabButton).isShown());
        AppDriver.tap(guide.findViewById(R.id.createPostFabButton));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Signed out, the post button opens a dialog asking to log in instead of opening the
        // composer.
        assertTrue(AppDriver.findText(dialog.getWindow().getDecorView(), "Log in to create a post.") != null);
        assertTrue(!CreatePostActivity.class.getName().equals(shadowOf(guide).peekNextStartedActivity().getComponent().getClassName()));

        // Guide 102 switches posting off.
        AppDriver.signIn("tomas@example.com", "river-pass2");
        Activity riverside = AppDriver.download(102);
        // Guide 102's feed is reached through its Feed menu entry.
        AppDriver.tap(AppDriver.findText(riverside.findViewById(R.id.menuItems), "Feed"));
        AppDriver.idleUntil(() -> riverside.findViewById(R.id.loading_overlay_feed) != null
                && riverside.findViewById(R.id.loading_overlay_feed).getVisibility() == View.GONE);
        // With posting switched off for the guide, the post button is hidden.
        assertTrue(!riverside.findViewById(R.id.createPostFabButton).isShown());
    }

    @Test
    public void aCommentWrittenSignedOutIsSentOnceTheUserHasLoggedIn() {
        // Signed out, Tomas writes a comment and is asked to log in; after the login it was never sent.
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        AppDriver.tap(AppDriver.findText(guide.findViewById(R.id.menuItems), "Home"));
        AppDriver.idleUntil(() -> findTextStart(guide.findViewById(R.id.feed_recycler_view), "Who else is going to the keynote?") != null);
        AppDriver.tap(card(guide, "Who else is going to the keynote?"));
        Activity detail = AppDriver.next(guide);
        EditText comment = detail.findViewById(R.id.postDetailCommentText);
        comment.setText("Saving you a seat.");
        // Focusing the comment box while signed out opens the login prompt.
        comment.requestFocus();
        AppDriver.settle();
        AppDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The prompt's positive button starts the login screen for a result.
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // The login screen covers the post; its result comes back before the post resumes.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(detail);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(detail);
        AppDriver.signIn("tomas@example.com", "river-pass2");
        ShadowInstrumentation.getInstrumentation().callActivityOnRestart(detail);
        ShadowInstrumentation.getInstrumentation().callActivityOnStart(detail);
        shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(detail);
        // The comment written before the login must appear once the result and resume have run.
        AppDriver.idleUntil(() -> AppDriver.findText(detail.findViewById(R.id.post_comments_recycler_view), "Saving you a seat.") != null);
    }

    /**
     * The guide screen turned with its feed open: the copy dialog of a card opens on the new
     * screen, and once that guide screen is gone none of its session cards still hears refreshes.
     */
    @Test
    public void theFeedAfterTurning() {
        AppDriver.start();
        AppDriver.signIn("jun@example.com", "jun-pass4");
        Activity downloaded = AppDriver.download(101);
        AppDriver.idleUntil(() -> AppDriver.findText(downloaded, "Upcoming Sessions") != null);
        // Counts the session cards subscribed before the test's own guide screen is built, so only
        // its own cards are compared below.
        long hearing = sessionCardsHearingRefreshes();
        // Builds a second guide screen from the same intent, which the test can recreate and
        // destroy.
        ActivityController<? extends Activity> guide = Robolectric.buildActivity(downloaded.getClass(), downloaded.getIntent()).setup();
        AppDriver.idleUntil(() -> AppDriver.findText(guide.get(), "Upcoming Sessions") != null);
        // Recreates the screen as a rotation would; the wait after it needs both the feed and the
        // session cards on the new instance.
        guide.recreate();
        AppDriver.idleUntil(() -> findTextStart(guide.get().findViewById(R.id.feed_recycler_view), "Coffee is served") != null
                && AppDriver.findText(guide.get(), "Upcoming Sessions") != null);
        // A long press on a card opens its copy dialog.
        card(guide.get(), "Coffee is served").performLongClick();
        AppDriver.settle();
        android.content.Context owner = ShadowDialog.getLatestDialog().getContext();
        // Unwraps the dialog's context through its ContextWrapper chain until the Activity is
        // reached.
        while (!(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        // The dialog must belong to the recreated screen, not the one it replaced.
        assertTrue(owner == guide.get());

        guide.pause().stop().destroy();
        AppDriver.settle();
        // After destroying the screen, the count is back to the baseline, so none of its session
        // cards still receives refresh events.
        assertEquals(hearing, sessionCardsHearingRefreshes());
    }

    private static long sessionCardsHearingRefreshes() {
        // Reads EventBus's private typesBySubscriber map, whose keys are the currently registered
        // subscribers.
        java.util.Map<?, ?> subscribers = ReflectionHelpers.getField(de.greenrobot.event.EventBus.getDefault(), "typesBySubscriber");
        return subscribers.keySet().stream().filter(s -> s instanceof com.sydato.android.feed.ui.SessionCardViewHelper).count();
    }

    @Test
    public void checkInFromTheFeedAndCommentOnADeletedPost() throws Exception {
        Activity guide = openFeed("jun@example.com", "jun-pass4", 101, "Home");
        // The check-in card's button checks the signed-in user into guide 101.
        AppDriver.tap(guide.findViewById(R.id.checkInCardButton));
        AppDriver.idleUntil(() -> {
            // Advances the main looper 100 ms per poll so the card's removal animation can finish
            // and the card leave the layout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return guide.findViewById(R.id.checkInCardButton) == null;
        });
        assertTrue(serverGet("/ua/v1/attendance/101/").contains("\"attending\":true"));
        // The latest check-ins line starts with the user who just checked in.
        assertTrue(((TextView) guide.findViewById(R.id.latestCheckInNames)).getText().toString().startsWith("Jun Park"));

        AppDriver.tap(card(guide, "Coffee is served").findViewById(R.id.feedCardCommentContainer));
        Activity detail = AppDriver.next(guide);
        // Mira deletes her post on her phone meanwhile.
        Request login = new Request.Builder().url(AppDriver.server().url() + "/ua/v1/login/")
                .post(new FormBody.Builder().add("provider", "guidebook")
                        .add("credentials", "email=mira%40example.com&password=harbor-pass1").build()).build();
        String mira;
        try (Response answer = new OkHttpClient().newCall(login).execute()) {
            mira = new JSONObject(answer.body().string()).getJSONObject("data").getString("jwt");
        }
        // Deletes item 13 through the comments endpoint with that attendee's token, before the app
        // sends its comment.
        Request delete = new Request.Builder().url(AppDriver.server().url() + "/api/comments/13/")
                .header("Authorization", mira).delete().build();
        try (Response answer = new OkHttpClient().newCall(delete).execute()) {
            assertTrue(answer.isSuccessful());
        }

        ((EditText) detail.findViewById(R.id.postDetailCommentText)).setText("On my way!");
        AppDriver.tap(detail.findViewById(R.id.postDetailSendIcon));
        // The send icon is enabled again once the refused request has finished.
        AppDriver.idleUntil(() -> detail.findViewById(R.id.postDetailSendIcon).isEnabled());
        // The comment stays in the box so it is not lost, and it is not added to the list.
        assertEquals("On my way!", ((TextView) detail.findViewById(R.id.postDetailCommentText)).getText().toString());
        assertTrue(AppDriver.findText(detail.findViewById(R.id.post_comments_recycler_view), "On my way!") == null);
    }
}
