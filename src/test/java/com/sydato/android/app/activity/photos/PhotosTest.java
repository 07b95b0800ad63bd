/*
 * Exercises a guide's photo album end to end. A signed-in user opens the album from a downloaded
 * guide and pages through the gallery to like, comment on, share, save, report and delete photos,
 * and a photo link reopens the album and then the photo. The upload test starts signed out and
 * passes through the sign-in screen before the picker. It then ends the session on the server so
 * the first upload fails, and retries from the failure notification. Effects on the server are
 * checked through the records AppDriver's server keeps. The screen qualifier gives a tall display
 * for the album's thumbnails.
 */
package com.sydato.android.app.activity.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.persistence.SessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The guide's photo album (J17) and uploads to it (J18), from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PhotosTest {

    /** Signs in, downloads guide 101 and opens its Photos from the guide menu. */
    private static Activity openAlbum(String email, String password) {
        AppDriver.start();
        AppDriver.signIn(email, password);
        Activity guide = AppDriver.download(101);
        AppDriver.tap(AppDriver.findText(guide, "Photos"));
        // The album loads in the background, and the first thumbnail being shown marks it ready to
        // tap.
        AppDriver.idleUntil(() -> guide.findViewById(R.id.smallImage1) != null && guide.findViewById(R.id.smallImage1).isShown());
        return guide;
    }

    /** The page of the gallery that shows this caption. */
    private static View page(Activity gallery, String caption) {
        View view = AppDriver.findText(gallery.findViewById(R.id.view_pager), caption);
        // Climbs from the caption's text view to the pager's direct child, which is the whole page
        // holding that photo's buttons. The caption must be inside the pager for the climb to end
        // there.
        while (!(view.getParent() instanceof ViewPager)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void pageLikeCommentShareSaveDeleteAndReport() throws Exception {
        Activity guide = openAlbum("tomas@example.com", "river-pass2");
        AppDriver.tap(guide.findViewById(R.id.smallImage1));
        Activity gallery = AppDriver.next(guide);
        // The wait is for the second photo's caption, so that both pages the test uses are in the
        // pager before it starts.
        AppDriver.idleUntil(() -> AppDriver.findText(gallery, "Main stage setup") != null);

        // Lena's photo: liked, commented on, shared, saved and reported.
        View pier = page(gallery, "The pier at sunrise");
        assertEquals("Lena Okafor", ((TextView) pier.findViewById(R.id.username)).getText().toString());
        AppDriver.tap(pier.findViewById(R.id.like));
        // Liking is posted in the background. The count text reaching "2 likes" shows the like was
        // counted.
        AppDriver.idleUntil(() -> "2 likes".contentEquals(((TextView) pier.findViewById(R.id.likeCount)).getText()));

        // Tapping the comment count opens this photo's comment screen. The existing comment
        // appearing shows the list loaded before a new comment is typed.
        AppDriver.tap(pier.findViewById(R.id.photoCommentCount));
        Activity comments = AppDriver.next(gallery);
        AppDriver.idleUntil(() -> AppDriver.findText(comments, "Great view!") != null);
        ((EditText) comments.findViewById(R.id.postDetailCommentText)).setText("Lovely light.");
        AppDriver.tap(comments.findViewById(R.id.postDetailSendIcon));
        AppDriver.idleUntil(() -> AppDriver.findText(comments, "Lovely light.") != null);
        // Finishing the comment screen returns to the gallery, whose page views the next taps use.
        comments.finish();

        AppDriver.tap(pier.findViewById(R.id.photoOverflowMenuIcon));
        AppDriver.choose("Share");
        // The share is read from the gallery's started activities: a chooser whose inner intent's
        // EXTRA_TEXT holds the link to photo 21 in album 501.
        Intent share = shadowOf(gallery).getNextStartedActivity();
        String text = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("http://share.example/guide/101/album/501/photo/21/"));

        AppDriver.tap(pier.findViewById(R.id.photoOverflowMenuIcon));
        AppDriver.choose("Download Photo");
        // Saving reports success only through a toast, so the latest toast's text is what gets
        // checked.
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());

        AppDriver.tap(pier.findViewById(R.id.photoOverflowMenuIcon));
        AppDriver.choose("Report Photo");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed report is checked on the server side, where its report records must become
        // non-empty.
        AppDriver.idleUntil(() -> !AppDriver.server().records("report").isEmpty());

        // Tomas's own photo: deleted, which closes the gallery and leaves it out of the album.
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
        View stage = page(gallery, "Main stage setup");
        AppDriver.tap(stage.findViewById(R.id.photoOverflowMenuIcon));
        AppDriver.choose("Delete Photo");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting finishes the gallery, and the album then hides its second thumbnail because
        // that photo is gone.
        AppDriver.idleUntil(gallery::isFinishing);
        AppDriver.idleUntil(() -> !guide.findViewById(R.id.smallImage2).isShown());

        // A link to a photo opens its album, then the photo.
        Activity album = AppDriver.open("gb://guide/101/album/501/photo/21");
        assertTrue(album instanceof AlbumActivity);
        Activity linked = AppDriver.next(album);
        AppDriver.idleUntil(() -> AppDriver.findText(linked, "The pier at sunrise") != null);
    }

    /** Answers the screen's request to pick a picture with a small one, as the picker app does. */
    private static void pickPicture(Activity activity) throws Exception {
        // Takes the request the screen made for a result and checks that it asks for content. It
        // writes a 40 by 30 PNG into the cache directory and hands back that file's Uri with
        // RESULT_OK.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void uploadAfterSignInAndRetryAFailedUpload() throws Exception {
        // The picked file is read from storage, so the permission is granted before the app
        // starts.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        AppDriver.tap(AppDriver.findText(guide, "Photos"));
        AppDriver.idleUntil(() -> guide.findViewById(R.id.smallImage2) != null && guide.findViewById(R.id.smallImage2).isShown());
        // The upload action lives in the guide's toolbar menu, so it is triggered through that
        // menu.
        Menu menu = ((Toolbar) guide.findViewById(R.id.toolbar)).getMenu();

        // Signed out, adding a photo asks for the sign-in first, then for the photo.
        menu.performIdentifierAction(R.id.upload_photo, 0);
        // Signed out, the upload action starts the login screen for a result instead of the
        // picker. The test signs in through AppDriver and answers that request with RESULT_OK,
        // which lets the guide go on to ask for a picture.
        ShadowActivity.IntentForResult login = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        AppDriver.signIn("tomas@example.com", "river-pass2");
        shadowOf(guide).receiveResult(login.intent, Activity.RESULT_OK, null);

        // The session has ended on the server meanwhile: the upload fails and offers a retry.
        HttpURLConnection logout = (HttpURLConnection) new URL(AppDriver.server().url() + "/ua/v1/logout/").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("Authorization", SessionState.getInstance(guide).getData());
        assertEquals(200, logout.getResponseCode());
        pickPicture(guide);
        NotificationManager notifications = (NotificationManager) guide.getSystemService(Context.NOTIFICATION_SERVICE);
        // The upload runs in the background and reports its failure by a notification titled
        // Upload failed. The test waits for that notification, then checks its text offers a
        // retry.
        AppDriver.idleUntil(() -> failedUpload(notifications) != null);
        assertEquals("Upload failed. Tap to retry.", failedUpload(notifications).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Signed in again, the retry from the notification uploads the photo into the album.
        AppDriver.signIn("tomas@example.com", "river-pass2");
        // After signing in again, sending the notification's content intent retries the upload. A
        // third thumbnail appearing shows the photo joined the album, and the failure notification
        // must be gone.
        failedUpload(notifications).contentIntent.send();
        AppDriver.idleUntil(() -> guide.findViewById(R.id.smallImage3).isShown());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /**
     * Returns the first posted notification whose title is exactly Upload failed, or null while
     * none is posted. contentEquals keeps a notification with no title from matching.
     */
    private static Notification failedUpload(NotificationManager notifications) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if ("Upload failed".contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }
}
