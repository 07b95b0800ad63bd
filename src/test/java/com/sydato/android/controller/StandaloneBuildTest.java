/*
 * Checks the standalone flavour, which starts straight into its bundled guide. On both a first and
 * a second start, the launched activity is a ContainerActivity showing "Week Plan", with no
 * exit-guide button and no other activity started behind it. The second test opens the drawer,
 * checks through AppDriver that the main thread comes to rest, and taps "Week Plan" there to show
 * the schedule fragment.
 */
package com.sydato.android.controller;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.guide.container.ContainerActivity;
import com.sydato.android.app.fragment.ScheduleContainerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The standalone flavour (pom.xml, execution standalone: its resources, its bundled guide). */
@RunWith(RobolectricTestRunner.class)
public class StandaloneBuildTest {

    @After
    public void finishBackgroundWork() {
        AppDriver.finishBackgroundWork();
    }

    @Test
    public void opensItsBundledGuideWithNoHomeBehindIt() {
        // Two passes cover the first start and a later one, and both must behave the same.
        for (int start = 1; start <= 2; start++) {
            Activity guide = AppDriver.start();
            assertTrue(guide instanceof ContainerActivity);
            AppDriver.idleUntil(() -> AppDriver.findText(guide, "Week Plan") != null);
            // assertNotEquals lets either INVISIBLE or GONE pass.
            assertNotEquals(View.VISIBLE, guide.findViewById(R.id.exitGuide).getVisibility());
            // No activity was started from the guide, so nothing such as a home screen lies under
            // it.
            assertNull(AppDriver.started());
        }
    }

    /** The bundled guide has no sponsors: its drawer still lets the main thread rest and leads on. */
    @Test
    public void itsDrawerLeadsToTheWeekPlan() {
        ContainerActivity guide = (ContainerActivity) AppDriver.start();
        AppDriver.idleUntil(() -> AppDriver.findText(guide, "Week Plan") != null);
        ((DrawerLayout) guide.findViewById(R.id.folder)).openDrawer(Gravity.START, false);
        AppDriver.assertMainThreadRests();
        // The text is looked up within the scroll view, which picks the drawer's entry over other
        // texts with the same words.
        AppDriver.tap(guide.findViewById(R.id.scroll_view), "Week Plan");
        assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ScheduleContainerFragment);
    }
}
