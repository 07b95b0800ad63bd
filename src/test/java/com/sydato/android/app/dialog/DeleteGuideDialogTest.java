/*
 * Downloads a guide before the home screen starts, then long-presses its card in home's row of
 * downloaded guides and confirms the dialog. The guide must then leave the guide set and its
 * bundle folder must be removed from storage. The row must also hide once no guide is left in it.
 */
package com.sydato.android.app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.discovery.browse.GuidePageView;
import com.sydato.android.persistence.GuideBundle;
import com.sydato.android.util.GuideSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteGuideDialogTest {

    /** The guide's screens leave work running; it ends here, not in the next test's process. */
    @After
    public void finishBackgroundWork() {
        AppDriver.finishBackgroundWork();
    }

    @Test
    public void aLongPressOnADownloadedGuideDeletesIt() {
        // The guide is downloaded before home starts, so it is already among home's downloaded
        // guides.
        AppDriver.download(102);
        File bundle = new File(GuideBundle.getGuideBundleRootPath("sydato.riverside", AppDriver.app()));
        assertTrue(bundle.exists());

        Activity home = AppDriver.start();
        View myGuides = home.findViewById(R.id.first_content_row);
        AppDriver.idleUntil(() -> myGuides.isShown() && AppDriver.findText(myGuides, "Riverside Music Days") != null);
        View card = AppDriver.findText(myGuides, "Riverside Music Days");
        // Climbs from the title text up to the card view, whose selector takes the long press.
        while (!(card instanceof GuidePageView)) {
            card = (View) card.getParent();
        }
        card.findViewById(R.id.selector).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is titled with the guide's name, so the check ties it to the card pressed.
        assertEquals("Riverside Music Days", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion runs in the background, so the guide set is polled before the bundle folder is
        // checked.
        AppDriver.idleUntil(() -> !GuideSet.get().contains(102));
        assertFalse(bundle.exists());
        AppDriver.idleUntil(() -> !myGuides.isShown());
    }
}
