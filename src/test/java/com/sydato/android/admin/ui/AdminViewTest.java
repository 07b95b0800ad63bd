/*
 * Robolectric tests of the admin tools that appear in a guide's menu. One test opens the tools for
 * guide 101 and changes a session through the server's API as the signed-in admin, without going
 * through the app. It then resumes the guide screen until the unpublished notice shows, and
 * publishes from the app. The other test checks that guide 102's menu has no admin entry.
 */
package com.sydato.android.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.view.View;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.ui.view.HackyDrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class AdminViewTest {

    @Test
    public void anAdminSeesTheAdminToolsAndPublishesUnpublishedChanges() throws IOException {
        AppDriver.start();
        AppDriver.signIn("mira@example.com", "harbor-pass1");
        Activity guide = AppDriver.download(101);
        View drawer = openDrawer(guide);
        AppDriver.tap(drawer, string(R.string.ADMIN_TOOLS));
        View content = guide.findViewById(R.id.content);
        // The published status marks the admin content as loaded before its cards are checked.
        AppDriver.idleUntil(() -> AppDriver.findText(content, string(R.string.PUBLISHED)) != null);
        for (String card : new String[]{string(R.string.SCHEDULE), string(R.string.NOTIFICATIONS), string(R.string.GUIDEBOOK_SUPPORT)}) {
            assertNotNull(card, AppDriver.findText(content, card));
        }

        // A session renamed on the web leaves the guide with unpublished changes, shown on return.
        admin("PATCH", "/api/sessions/1002/", "{\"name\": {\"en\": \"Offline-First Apps\"}}");
        // Pausing and resuming stands in for the user leaving and returning, which is when the
        // notice is expected to show.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(guide);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(guide);
        AppDriver.idleUntil(() -> AppDriver.findText(content, string(R.string.UNPUBLISHED_UPDATES_EXCLAMATION)) != null);

        content.findViewById(R.id.action).performClick();
        AppDriver.idleUntil(() -> AppDriver.findText(content, string(R.string.PUBLISHED)) != null);
        // After publishing, the action button is hidden.
        assertEquals(View.GONE, content.findViewById(R.id.action).getVisibility());
        // The server itself must now report the guide as published, not only the screen.
        assertTrue(admin("GET", "/api/guides/101/", null).contains("\"publish_status\":\"published\""));
    }

    @Test
    public void theAdminToolsAreOnlyInTheMenuOfTheGuidesTheUserAdministers() {
        AppDriver.start();
        AppDriver.signIn("mira@example.com", "harbor-pass1");
        Activity guide = AppDriver.download(102);
        View menu = guide.findViewById(R.id.menuItems);
        // A known entry proves the menu has loaded, so the missing admin entry is not just an
        // empty menu.
        assertNotNull(AppDriver.findText(menu, "Line-up"));
        assertNull(AppDriver.findText(menu, string(R.string.ADMIN_TOOLS)));
    }

    private static String string(int id) {
        return AppDriver.app().getString(id);
    }

    private static View openDrawer(Activity guide) {
        HackyDrawerLayout drawer = guide.findViewById(R.id.folder);
        // Opens without animation, so one settle is enough before the drawer's rows are tapped.
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.settle();
        return drawer;
    }

    /** A call of the admin API as the signed-in admin, made elsewhere than in the app. */
    private static String admin(String method, String path, String json) throws IOException {
        // GET is called with a null body, since OkHttp accepts no body for it.
        RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(AppDriver.server().url() + path)
                .header("Authorization", SessionState.getInstance(AppDriver.app()).getData())
                .method(method, body)
                .build()).execute()) {
            // Any non-2xx answer fails the test at once.
            assertTrue(response.isSuccessful());
            // The body is read inside the try, before the response is closed.
            return response.body().string();
        }
    }
}
