/*
 * Exercises the signed-in user's own profile from the app's start, simulating other devices with
 * direct OkHttp calls to the test server. send makes a request with an optional session token and
 * requires status 200; sessionOf signs in that way and returns the jwt. profileOnServer reads the
 * profile with the app's own stored session. openOwnProfile sets up a like from another user and a
 * Google link made elsewhere, then signs in, downloads guide 101 and opens the profile from the
 * avatar menu. The tests then check alerts, connections, editing, the password change, Google
 * unlink and link, sign-out, and a save refused for lack of a first name.
 */
package com.sydato.android.feature.user.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.GoogleAuthenticationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One's own profile (J22), from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class UserProfileTest {

    /** Sends what another user's device sends, with that user's session; returns the answer. */
    private static String send(String token, String method, String path, String type, String body) throws Exception {
        Request.Builder request = new Request.Builder().url(AppDriver.server().url() + path)
                .method(method, RequestBody.create(MediaType.parse(type), body));
        // A null token sends no Authorization header, as when signing in.
        if (token != null) {
            request.header("Authorization", token);
        }
        // try-with-resources closes the response after its body is read, and a non-200 answer
        // fails the test before the body is used.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }

    /** The session another device gets when the user signs in there. */
    private static String sessionOf(String email, String password) throws Exception {
        // The credentials are form-encoded once more as a single value, so their own & and = stay
        // inside the credentials field: email=a&password=b becomes email%3Da%26password%3Db.
        String answer = send(null, "POST", "/ua/v1/login/", "application/x-www-form-urlencoded",
                "provider=guidebook&credentials=" + URLEncoder.encode("email=" + email + "&password=" + password, "UTF-8"));
        // The token is read from data.jwt in the JSON answer.
        return new JSONObject(answer).getJSONObject("data").getString("jwt");
    }

    private static String profileOnServer() throws Exception {
        Request request = new Request.Builder().url(AppDriver.server().url() + "/ua/v1/profile/")
                .header("Authorization", SessionState.getInstance(AppDriver.app()).getData()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Signs Tomas in (Lena having liked his comment, Google linked to his account) and opens his profile. */
    private static Activity openOwnProfile() throws Exception {
        AppDriver.start();
        // Another user likes comment 12, which gives the profile one new alert.
        send(sessionOf("lena@example.com", "lena-pass3"), "PATCH", "/ua/v2/user-likes/", "application/json",
                "{\"content_type\": \"comment\", \"object_id\": 12, \"liked\": true}");
        // Signing in on the server's OAuth page yields a redirect whose code parameter is used
        // below as the Google access token.
        String code = Uri.parse(AppDriver.submitLoginPage(AppDriver.server().url() + "/o/oauth2/auth?redirect_uri=http%3A%2F%2Flocalhost&state=1",
                "email", "tomas@gmail.example", "first_name", "Tomas", "last_name", "Berg")).getQueryParameter("code");
        // Links Google to the account from another session, so the app first sees the account
        // already linked.
        send(sessionOf("tomas@example.com", "river-pass2"), "POST", "/ua/v1/profile/account/", "application/x-www-form-urlencoded",
                "provider=google&credentials=" + URLEncoder.encode("access_token=" + code, "UTF-8"));
        AppDriver.signIn("tomas@example.com", "river-pass2");
        Activity guide = AppDriver.download(101);
        AppDriver.tap(((Toolbar) guide.findViewById(R.id.toolbar)).getMenu().findItem(R.id.avatarMenu).getActionView());
        Activity profile = AppDriver.next(guide);
        assertTrue(profile instanceof UserProfileActivity);
        return profile;
    }

    private static Activity editProfile(Activity profile) {
        ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.editProfile, 0);
        return AppDriver.next(profile);
    }

    @Test
    public void alertsConnectionsEditPasswordLinksAndSignOut() throws Exception {
        Activity profile = openOwnProfile();
        TabLayout tabs = (TabLayout) profile.findViewById(R.id.tabLayout);
        assertEquals("Messages", tabs.getTabAt(0).getText().toString());
        // The second tab counts the one like set up in openOwnProfile.
        assertEquals("1 New", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        AppDriver.idleUntil(() -> AppDriver.findText(profile, "Lena Okafor liked your post in Harbor Tech Summit.") != null);
        tabs.getTabAt(2).select();
        AppDriver.idleUntil(() -> AppDriver.texts(profile.findViewById(R.id.userProfileConnectionsList))
                .contains("Lena Okafor\nDesigner, Lumen Labs\n"));

        Activity edit = editProfile(profile);
        ((EditText) edit.findViewById(R.id.firstName)).setText("Tom");
        ((EditText) edit.findViewById(R.id.company)).setText("Harbor Apps");
        ((Spinner) edit.findViewById(R.id.gender)).setSelection(0);
        // Tapping the avatar starts an activity for a result, which the test answers with a small
        // PNG written to the cache directory.
        AppDriver.tap(edit.findViewById(R.id.editSettingsAvatarView));
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        File picture = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.saveProfile, 0);
        assertTrue(edit.isFinishing());
        // The save finishes the editor at once but reaches the server later, so the test polls.
        // The lambda cannot throw checked exceptions, so failures are rethrown as AssertionError.
        AppDriver.idleUntil(() -> {
            try {
                return profileOnServer().contains("Harbor Apps");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String saved = profileOnServer();
        // The saved avatar is a URL starting with http, so the picked picture reached the server
        // as a URL.
        assertTrue(saved, saved.contains("\"firstName\":\"Tom\"") && saved.contains("\"avatar\":\"http"));

        edit = editProfile(profile);
        AppDriver.tap(edit.findViewById(R.id.changePassword));
        Activity password = AppDriver.next(edit);
        ((EditText) password.findViewById(R.id.currentPassword)).setText("river-pass2");
        ((EditText) password.findViewById(R.id.newPassword)).setText("delta-pass9");
        AppDriver.tap(password.findViewById(R.id.changePasswordButton));
        AppDriver.idleUntil(password::isFinishing);
        // The toast confirms the change, and signing in with the new password at the end shows the
        // change took.
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());

        // Google, linked on another device, is unlinked here, then linked again through its login
        // page; a redirect with another state is ignored.
        View google = edit.findViewById(R.id.googleView);
        assertEquals("Linked", ((TextView) google.findViewById(R.id.linkButton)).getText().toString());
        AppDriver.tap(google.findViewById(R.id.linkButton));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> "Link".contentEquals(((TextView) google.findViewById(R.id.linkButton)).getText()));
        // After unlinking, the server profile no longer mentions Google.
        assertTrue(!profileOnServer().contains("google"));
        AppDriver.tap(google.findViewById(R.id.linkButton));
        GoogleAuthenticationView page = AppDriver.find(edit.getWindow().getDecorView(), GoogleAuthenticationView.class);
        String redirect = AppDriver.signInOnPage(page, "email", "tomas.berg@gmail.example", "first_name", "Tomas", "last_name", "Berg");
        // The same redirect with its state replaced must be ignored: the page stays attached and
        // nothing is linked.
        page.getWebViewClient().onPageStarted(page, redirect.replaceAll("state=[^&]*", "state=other"), null);
        AppDriver.settle();
        assertTrue(page.isAttachedToWindow() && !profileOnServer().contains("google"));
        page.getWebViewClient().onPageStarted(page, redirect, null);
        AppDriver.idleUntil(() -> "Linked".contentEquals(((TextView) google.findViewById(R.id.linkButton)).getText()));
        assertTrue(profileOnServer().contains("tomas.berg@gmail.example"));
        // After the accepted redirect, the login page is removed from its parent.
        assertTrue(page.getParent() == null);

        AppDriver.tap(edit.findViewById(R.id.logout));
        // Signing out clears the session and closes the editor.
        assertTrue(!AppDriver.signedIn());
        assertTrue(edit.isFinishing());
        // Signing in again with the changed password shows the change reached the server.
        AppDriver.signIn("tomas@example.com", "delta-pass9");
    }

    @Test
    public void aProfileWithoutItsNameIsNotSaved() throws Exception {
        Activity edit = editProfile(openOwnProfile());
        ((EditText) edit.findViewById(R.id.firstName)).setText("");
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.saveProfile, 0);
        AppDriver.settle();
        // An empty first name blocks the save, so the editor stays open and shows the
        // FULL_NAME_REQUIRED message.
        assertTrue(!edit.isFinishing());
        assertTrue(AppDriver.findText(edit, edit.getString(R.string.FULL_NAME_REQUIRED)) != null);
        // The server still holds the earlier first name, so nothing was saved.
        assertTrue(profileOnServer().contains("\"firstName\":\"Tomas\""));
    }
}
