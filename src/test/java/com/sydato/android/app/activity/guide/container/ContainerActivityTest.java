/*
 * Runs downloaded guides inside ContainerActivity and checks the navigation drawer, header actions
 * and lifecycle edge cases. Each test starts the app and downloads a guide through AppDriver. It
 * then drives the drawer menu and checks which fragment fills R.id.content. tap() and tick()
 * advance the main looper 600 ms after each click because module switches are delayed; without
 * that, content() would still return the old fragment. Other tests cover a guide whose database
 * file was deleted before GuideSet is reloaded, and a finished-update event after the guide was
 * left and resumed.
 */
package com.sydato.android.app.activity.guide.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.SearchableActivity;
import com.sydato.android.app.activity.WebActivity;
import com.sydato.android.app.activity.discovery.DiscoveryActivity;
import com.sydato.android.app.activity.guide.details.poi.PoiDetailsActivity;
import com.sydato.android.app.activity.registration.SignUpForkActivity;
import com.sydato.android.app.fragment.GoogleMapsFragment;
import com.sydato.android.app.fragment.ScheduleContainerFragment;
import com.sydato.android.feed.ui.FullFeedFragment;
import com.sydato.android.messaging.GuideUpdateFinished;
import com.sydato.android.util.GuideSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    @Test
    public void downloadedGuideOpensOnItsMenuAndEachItemShowsItsModule() {
        AppDriver.start();
        // Downloading guide 101 ends on its container screen, which is returned here. tick lets
        // the first module attach.
        ContainerActivity guide = (ContainerActivity) AppDriver.download(101);
        tick();

        // The guide opens on its home: the feed item its home_screen_menuitem option names.
        assertTrue(content(guide) instanceof FullFeedFragment);

        DrawerLayout drawer = guide.findViewById(R.id.folder);
        // The drawer opens without animation, so one tick is enough for the menu rows to be shown.
        drawer.openDrawer(Gravity.START, false);
        tick();
        View menu = guide.findViewById(R.id.scroll_view);
        assertTrue(AppDriver.findText(menu, "Harbor Tech Summit").isShown());
        assertTrue(AppDriver.findText(menu, "Portville, North Shore").isShown());
        assertTrue(AppDriver.findText(menu, guide.getString(R.string.LOG_IN)).isShown());

        tap(menu, "Schedule");
        assertTrue(content(guide) instanceof ScheduleContainerFragment);
        tap(menu, "Around Town");
        assertTrue(content(guide) instanceof GoogleMapsFragment);

        // Back walks the history to the home item, in the folder that holds it.
        tap(menu, "More");
        assertNotNull(AppDriver.findText(menu, "Summit Website"));
        // After two modules have been visited inside the More folder, one back press returns to
        // the feed and closes the folder, so its child row is gone.
        guide.onBackPressed();
        tick();
        assertTrue(content(guide) instanceof FullFeedFragment);
        assertNull(AppDriver.findText(menu, "Summit Website"));

        tap(menu, "More");
        AppDriver.drain();
        tap(menu, "About the Summit");
        Activity about = AppDriver.next(guide);
        assertTrue(about instanceof PoiDetailsActivity);
        // texts collects the strings under the decor view. The address shows the page loaded that
        // item's details.
        assertTrue(AppDriver.texts(about.getWindow().getDecorView()).contains("12 Quay Road"));

        // The folder's own row goes back up.
        tap(menu, "More");
        assertNull(AppDriver.findText(menu, "Summit Website"));
        assertNotNull(AppDriver.findText(menu, "Schedule"));
    }

    @Test
    public void guideHeaderSharesSearchesUpdatesAndExitsWhileSponsorsAndSignInOpenTheirPages() {
        AppDriver.start();
        ContainerActivity guide = (ContainerActivity) AppDriver.download(101);
        tick();
        ((DrawerLayout) guide.findViewById(R.id.folder)).openDrawer(Gravity.START, false);
        tick();
        AppDriver.drain();
        Toolbar header = guide.findViewById(R.id.menuToolbar);

        // performIdentifierAction runs the toolbar menu's handler as a tap on that item would,
        // with no popup involved.
        header.getMenu().performIdentifierAction(R.id.shareGuide, 0);
        // The share goes out wrapped in a chooser, so the subject is read from the inner intent
        // under EXTRA_INTENT.
        Intent share = AppDriver.started();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Harbor Tech Summit",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));

        header.getMenu().performIdentifierAction(R.id.searchGuide, 0);
        assertEquals(SearchableActivity.class.getName(), AppDriver.started().getComponent().getClassName());

        header.getMenu().performIdentifierAction(R.id.updateGuide, 0);
        // The update check answers later, so the wait is on the UPDATES_NONE toast.
        AppDriver.idleUntil(() -> guide.getString(R.string.UPDATES_NONE).equals(ShadowToast.getTextOfLatestToast()));

        View sponsor = guide.findViewById(R.id.sponsors);
        assertEquals(View.VISIBLE, sponsor.getVisibility());
        sponsor.performClick();
        Intent sponsorPage = AppDriver.started();
        assertEquals(WebActivity.class.getName(), sponsorPage.getComponent().getClassName());
        // The sponsor page address is built from the test server's base URL followed by a
        // per-guide path.
        assertTrue(sponsorPage.getStringExtra("dataSource").startsWith(AppDriver.server().url() + "/pages/sydato.harbortech/"));

        tap(guide.findViewById(R.id.scroll_view), guide.getString(R.string.LOG_IN));
        assertEquals(SignUpForkActivity.class.getName(), AppDriver.started().getComponent().getClassName());

        guide.findViewById(R.id.exitGuide).performClick();
        assertTrue(guide.isFinishing());
        assertEquals(DiscoveryActivity.class.getName(), AppDriver.started().getComponent().getClassName());
    }

    @Test
    public void drawerOfAGuideWithoutSponsorsLetsTheMainThreadRest() {
        AppDriver.start();
        ContainerActivity guide = (ContainerActivity) AppDriver.download(102);
        tick();
        ((DrawerLayout) guide.findViewById(R.id.folder)).openDrawer(Gravity.START, false);
        // Guide 102 has no sponsors, so the sponsor view is GONE. Both the drawer opening and the
        // module switch are followed by a check that the main thread comes to rest.
        AppDriver.assertMainThreadRests();
        assertEquals(View.GONE, guide.findViewById(R.id.sponsors).getVisibility());

        tap(guide.findViewById(R.id.scroll_view), "Line-up");
        assertTrue(content(guide) instanceof ScheduleContainerFragment);
        AppDriver.assertMainThreadRests();
    }

    @Test
    public void guideWhoseDatabaseIsGoneClosesWithAMessage() {
        Activity home = AppDriver.start();
        AppDriver.download(101);
        // The delete result is asserted, so the test cannot pass with the database still in place.
        assertTrue(new File(GuideSet.get().getDownloadedWithId(101).getDatabasePath()).delete());
        // The guides are read again, as at the next start: one without its database is left out.
        GuideSet.initialize(AppDriver.app());
        AppDriver.drain();

        // goHome produces a container intent for 101. Building the activity from it and calling
        // only create shows the check runs during creation: it finishes with the GUIDE_LAUNCH_FAIL
        // toast.
        ContainerActivity.goHome(home, 101);
        Activity guide = Robolectric.buildActivity(ContainerActivity.class, AppDriver.started()).create().get();

        assertTrue(guide.isFinishing());
        assertEquals(guide.getString(R.string.GUIDE_LAUNCH_FAIL), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFinishedUpdateRestartsAGuideThatWasLeftAndReturnedToOnce() {
        // The user leaves the guide and comes back; the update's end restarted it twice.
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Pause, stop, restart, start and resume form one leave-and-return cycle. drain lets work
        // triggered by the resume finish before the event is posted.
        instrumentation.callActivityOnPause(guide);
        instrumentation.callActivityOnStop(guide);
        instrumentation.callActivityOnRestart(guide);
        instrumentation.callActivityOnStart(guide);
        instrumentation.callActivityOnResume(guide);
        AppDriver.drain();

        // The finished-update event for 101 must start exactly one intent marked RESTARTED. The
        // second getNextStartedActivity being null shows there was no duplicate.
        new GuideUpdateFinished(101).post();
        AppDriver.settle();
        assertTrue(shadowOf(guide).getNextStartedActivity().getBooleanExtra("RESTARTED", false));
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    private static Fragment content(ContainerActivity guide) {
        return guide.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps the row showing this text, and lets the delayed module switch run. */
    private static void tap(View root, String text) {
        View view = AppDriver.findText(root, text);
        // Climbs from the label to the first ancestor with a click listener, because rows, not
        // their labels, take the click.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        tick();
    }

    private static void tick() {
        // 600 ms covers the delayed module switch; settle then runs whatever that switch queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppDriver.settle();
    }
}
