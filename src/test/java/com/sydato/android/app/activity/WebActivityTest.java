/*
 * Tests how guide menu links open. The guide's drawer is opened and its More folder expanded, then
 * each entry is tapped by its label, and the intent or activity it starts is checked.
 * AppDriver.started() returns the next started intent, and launch runs that intent when the test
 * needs the started screen's own behaviour. Which target a link gets depends on the apps the
 * package manager knows about, and install() registers launcher activities to change that. The
 * last test checks which loaded pages receive the signed-in user's token.
 */
package com.sydato.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.sydato.android.AppDriver;
import com.sydato.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void guideLinksOpenInTheAppsBrowserOrTheAppsThatShowThem() {
        AppDriver.start();
        View menu = openFolder(AppDriver.download(101));

        tap(menu, "Summit Website");
        // launch starts the web screen from the started intent so its WebView loads the page.
        Activity web = AppDriver.launch(AppDriver.started());
        String page = AppDriver.server().url() + "/pages/sydato.harbortech/about/";
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // No transit app here: its page opens instead.
        tap(menu, "Transit App");
        Activity externalApp = AppDriver.launch(AppDriver.started());
        // The external-app screen finishes itself and starts a screen with the store link as its
        // dataSource extra.
        assertTrue(externalApp.isFinishing());
        assertEquals("market://details?id=org.example.transit", AppDriver.started().getStringExtra("dataSource"));

        // No YouTube app here: the video opens in the app's browser.
        tap(menu, "Summit Video");
        Intent video = AppDriver.started();
        assertEquals(WebActivity.class.getName(), video.getComponent().getClassName());
        // The video link goes to WebActivity as its dataSource extra.
        assertEquals("https://www.youtube.com/watch?v=harbortech", video.getStringExtra("dataSource"));

        tap(menu, "Community");
        Intent community = AppDriver.started();
        // The community link leaves the app as a plain ACTION_VIEW intent with the URL as data.
        assertEquals(Intent.ACTION_VIEW, community.getAction());
        assertEquals("https://plus.google.com/communities/harbortech", community.getDataString());
    }

    @Test
    public void installedAppsTakeTheirLinks() {
        AppDriver.start();
        install("org.example.transit", "org.example.transit.MainActivity");
        install("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
        View menu = openFolder(AppDriver.download(101));

        tap(menu, "Transit App");
        Activity externalApp = AppDriver.launch(AppDriver.started());
        assertTrue(externalApp.isFinishing());
        // With the transit app installed, the external-app screen starts that app's launcher
        // activity directly.
        assertEquals(new ComponentName("org.example.transit", "org.example.transit.MainActivity"), AppDriver.started().getComponent());

        tap(menu, "Summit Video");
        Intent video = AppDriver.started();
        // With the video app installed, the link is aimed at its package, with the URL as data.
        assertEquals("com.google.android.youtube", video.getPackage());
        assertEquals("https://www.youtube.com/watch?v=harbortech", video.getDataString());
    }

    @Test
    public void signedInUsersTokenGoesOnlyToTheAppsOwnPages() {
        Activity home = AppDriver.start();
        AppDriver.signIn("tomas@example.com", "river-pass2");

        WebActivity.start(home, AppDriver.server().url() + "/pages/sydato.harbortech/about/");
        WebView own = AppDriver.<Activity>next(home).findViewById(R.id.webView);
        // Pages on the app's own server are loaded with an Authorization header that starts with
        // JWT.
        assertTrue(shadowOf(own).getLastAdditionalHttpHeaders().get("Authorization").startsWith("JWT "));

        WebActivity.start(home, "https://example.com/elsewhere");
        WebView other = AppDriver.<Activity>next(home).findViewById(R.id.webView);
        assertEquals("https://example.com/elsewhere", shadowOf(other).getLastLoadedUrl());
        // Other hosts get no additional headers, so the recorded header map is null.
        assertNull(shadowOf(other).getLastAdditionalHttpHeaders());
    }

    /** Opens the guide menu's "More" folder and returns the menu. */
    private static View openFolder(Activity guide) {
        // The clock is advanced first so delayed guide work has run, and the drawer is opened
        // without animation so there is nothing left to wait for.
        tick();
        ((DrawerLayout) guide.findViewById(R.id.folder)).openDrawer(Gravity.START, false);
        View menu = guide.findViewById(R.id.scroll_view);
        tap(menu, "More");
        return menu;
    }

    /**
     * Registers the activity with a MAIN/LAUNCHER filter so queries for the package's launcher
     * activity resolve to it.
     */
    private static void install(String packageName, String activity) {
        ShadowPackageManager packageManager = shadowOf(AppDriver.app().getPackageManager());
        ComponentName component = new ComponentName(packageName, activity);
        packageManager.addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, launcher);
    }

    private static void tap(View root, String text) {
        View view = AppDriver.findText(root, text);
        // Climbs to the nearest ancestor that has a click listener, because the label's own view
        // may have none.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // drain runs before the click and tick after it, so the tap lands on a settled screen and
        // its delayed work has run when the caller checks the result.
        AppDriver.drain();
        view.performClick();
        tick();
    }

    private static void tick() {
        // Advances the main looper's clock by 600 ms, running anything posted within that time,
        // then settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppDriver.settle();
    }
}
