/*
 * Drives the app's launch paths from outside through AppDriver and checks which screen each one
 * ends on. The paths are a fresh first start, a first start while the test server holds a deferred
 * download, a stored user without a server id, and a guide link sent as a VIEW intent. Each test
 * starts the app itself. The @After hook ends leftover background work so it cannot leak into the
 * next test.
 */
package com.sydato.android.app.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sydato.android.AppDriver;
import com.sydato.android.app.activity.discovery.download.DownloadDetailsActivity;
import com.sydato.android.app.activity.onboarding.OnboardingActivity;
import com.sydato.android.app.receiver.ExternalIntentReceiver;
import com.sydato.android.util.GlobalsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {

    /** Work the screens leave running ends here, not in the next test's process. */
    @After
    public void finishBackgroundWork() {
        AppDriver.finishBackgroundWork();
    }

    @Test
    public void firstStartShowsHomeThenOnboardingOnce() {
        // On a first start the home screen comes first. Onboarding is read only after the home
        // list shows a known guide name, so the wait has to come before reading the next started
        // screen.
        Activity home = AppDriver.start();
        assertTrue(home instanceof DiscoveryActivity);
        AppDriver.idleUntil(() -> AppDriver.findText(home, "Harbor Tech Summit") != null);
        Activity onboarding = AppDriver.next(home);
        assertTrue(onboarding instanceof OnboardingActivity);

        // A second start checks that onboarding appears once: after the main thread settles,
        // nothing further has been started.
        Activity again = AppDriver.start();
        assertTrue(again instanceof DiscoveryActivity);
        AppDriver.settle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void firstStartOpensTheGuideWaitingForDownload() {
        // Making the server hold a deferred download for guide 102 before the start is what sends
        // the first start to that guide's download page instead of onboarding.
        AppDriver.server().waitForDeferredDownload(102);
        Activity home = AppDriver.start();
        Activity details = AppDriver.next(home);
        assertTrue(details instanceof DownloadDetailsActivity);
        AppDriver.idleUntil(() -> AppDriver.findText(details, "Riverside Music Days") != null);
    }

    @Test
    public void aSignedInUserWithoutAnIdIsSignedOutOnTheHomeScreen() {
        AppDriver.signIn("jun@example.com", "jun-pass4");
        // as a user kept by an older version, without the server's user id
        GlobalsUtil.CURRENT_USER.setIdLegacy("");
        // Starting with an empty id must sign the user out, clear CURRENT_USER and show the
        // "Invalid User ID" toast, all before any screen is used.
        AppDriver.start();
        assertFalse(AppDriver.signedIn());
        assertNull(GlobalsUtil.CURRENT_USER);
        assertEquals("Invalid User ID", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkOpensItsScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gb://guide/101"));
        link.setPackage(AppDriver.app().getPackageName());
        link.setComponent(AppDriver.app().getPackageManager().resolveActivity(link, 0).activityInfo.getComponentName());
        Activity receiver = AppDriver.launch(link);
        assertTrue(receiver instanceof ExternalIntentReceiver);
        assertTrue(receiver.isFinishing());
        Activity details = AppDriver.next(receiver);
        assertTrue(details instanceof DownloadDetailsActivity);
        AppDriver.idleUntil(() -> AppDriver.findText(details, "Harbor Tech Summit") != null);
    }
}
