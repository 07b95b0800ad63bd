/*
 * Checks guide updates end to end. The first test changes guide 101 on the server through its
 * admin API, reopens the guide, and follows the app through its version check, file download and
 * restart. The second feeds UpdateController a manifest whose minimum app version is above the
 * running app's and checks that nothing is kept. The helpers organizerToken and admin talk to
 * AppDriver's server with plain OkHttp, outside the app's own clients, and admin needs the token
 * organizerToken returns.
 */
package com.sydato.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.SearchableActivity;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.util.GuideSet;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {

    @Test
    public void changesTheOrganizerPublishesReachTheGuideWhenItIsOpenedAgain() throws Exception {
        AppDriver.start();
        AppDriver.download(101);
        // Version 3 is the baseline; the publish below should raise it to 4, which is checked
        // after the restart.
        assertEquals(3, (int) GuideSet.get().getDownloadedWithId(101).getSummary().guideVersion);

        // The organizer renames a session and publishes: the server's guide version goes up.
        String jwt = organizerToken();
        admin(jwt, "PATCH", "/api/sessions/1001/", "{\"name\": {\"en\": \"Opening Keynote: New Tides\"}}");
        admin(jwt, "POST", "/api/guides/101/publish/", "");

        // Opened again, the guide checks its version, takes the changed files and starts anew.
        Activity again = AppDriver.open("gb://guide/101");
        // Each poll also advances the main looper by 100 ms so that delayed posts in the update
        // flow run; the loop ends once the reopened activity finishes itself to restart.
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return again.isFinishing();
        });
        assertEquals(again.getString(R.string.UPDATES_COMPLETE), ShadowToast.getTextOfLatestToast());
        // The restart intent is the next activity the finishing one started, and its RESTARTED
        // extra marks it as the relaunch after the update.
        Intent restart = shadowOf(again).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("RESTARTED", false));
        assertEquals(4, (int) GuideSet.get().getDownloadedWithId(101).getSummary().guideVersion);

        // Searching the relaunched guide for the new session name shows that the new guide.db is
        // the one being read, not only that the version number changed.
        ContainerActivity updated = (ContainerActivity) AppDriver.launch(restart);
        SearchableActivity.start(updated, 101);
        Activity search = AppDriver.next(updated);
        ((EditText) search.findViewById(R.id.searchEditText)).setText("Keynote");
        AppDriver.settle();
        assertTrue(AppDriver.texts(search.findViewById(R.id.list)).contains("Opening Keynote: New Tides"));
    }

    @Test
    public void updateThatNeedsANewerAppIsNotDownloaded() throws Exception {
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        AppDriver.settle();
        String productIdentifier = GuideSet.get().getDownloadedWithId(101).getProductIdentifier();

        // Built directly instead of through opening the guide, so the test controls the manifest;
        // the constructor alone already marks the product as updating.
        UpdateController controller = new UpdateController(productIdentifier, guide, true);
        assertTrue(UpdateController.isGuideUpdating(productIdentifier));
        int appVersion = guide.getResources().getInteger(R.integer.gb_version);
        Bundle manifest = new Bundle();
        manifest.putInt("finished", 1);
        // The minAppVersion-android value is one above gb_version, for example 48 when gb_version
        // is 47, so the running app is too old for this manifest.
        manifest.putString("Stream", "{\"bundleVersion\": 1, \"guideVersion\": 4, \"minAppVersion-android\": "
                + (appVersion + 1) + ", \"files\": {\"guide.db\": 2}}");
        Message message = new Message();
        message.setData(manifest);
        // Calling handleMessage directly runs the begin-update step on the test thread with this
        // exact manifest.
        controller.getBeginUpdateHandler().handleMessage(message);
        AppDriver.settle();

        assertEquals(Build.getStringUpdateNeeded(guide), ShadowToast.getTextOfLatestToast());
        assertFalse(UpdateController.isGuideUpdating(productIdentifier));
        // The refused update clears the updating flag and leaves no temporary bundle directory on
        // disk.
        assertFalse(GuideBundle.getTemporaryGuideBundleDirectory(productIdentifier, guide).exists());
    }

    /** The organizer of guide 101 signs in on the builder (not in the app). */
    private static String organizerToken() throws Exception {
        // Logs in through the server's login endpoint with form fields provider and credentials;
        // the credentials value is itself a URL-encoded string.
        FormBody login = new FormBody.Builder().add("provider", "guidebook")
                .add("credentials", "email=mira%40example.com&password=harbor-pass1").build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(AppDriver.server().url() + "/ua/v1/login/").post(login).build()).execute()) {
            // The JWT sits under data.jwt in the JSON answer; try-with-resources closes the
            // response once it has been read.
            return new JSONObject(response.body().string()).getJSONObject("data").getString("jwt");
        }
    }

    private static void admin(String jwt, String method, String path, String json) throws Exception {
        // Sends the token as the whole Authorization header value, with the JSON as the body for
        // any method; the publish call passes an empty string, giving an empty JSON body.
        Request request = new Request.Builder().url(AppDriver.server().url() + path).header("Authorization", jwt)
                .method(method, RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Any status other than 200 fails the test here, before the app is asked to update.
            assertEquals(200, response.code());
        }
    }
}
