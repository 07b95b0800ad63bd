/*
 * Drives the app from its start to reach the hidden diagnostics entry. Guide 101 is downloaded and
 * its drawer is open, and repeated clicks on a plain View inside the toolbar must start
 * DiagnosticsActivity on exactly the eighth click. The first test goes on to send the report and
 * unpacks the zip attached to the ACTION_SEND intent. The second test checks that seven clicks
 * start nothing and that closing the drawer resets the count. openDrawer and tap each end with
 * AppDriver.settle, so posted work has run before the assertions read the started activities.
 */
package com.sydato.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.AppDriver;
import com.sydato.android.R;
import com.sydato.android.app.activity.DiagnosticsActivity;
import com.sydato.android.ui.view.HackyDrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class DiagnosticsLauncherHelperTest {

    @Test
    public void eightTapsOnTheActionBarOpenDiagnosticsWhichMailsAReport() throws IOException {
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        View actionBar = openDrawer(guide);
        tap(actionBar, 8);
        Activity diagnostics = AppDriver.next(guide);
        assertEquals(DiagnosticsActivity.class, diagnostics.getClass());
        // The diagnostics screen lists the device model from Build, the guide's name and the app
        // id, and the mailed report must carry the last two strings as well.
        assertNotNull(AppDriver.findText(diagnostics, Build.MODEL));
        assertNotNull(AppDriver.findText(diagnostics, "Harbor Tech Summit"));
        assertNotNull(AppDriver.findText(diagnostics, "sydato.harbortech"));

        shadowOf(diagnostics).clickMenuItem(R.id.sendReport);
        Intent mail = shadowOf(diagnostics).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri report = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The EXTRA_STREAM Uri points at a file, so its path opens the zip directly;
        // try-with-resources closes the zip even when an assertion fails.
        try (ZipFile zip = new ZipFile(report.getPath())) {
            ZipEntry text = zip.getEntry("diagnostics.txt");
            String content = new String(zip.getInputStream(text).readAllBytes(), StandardCharsets.UTF_8);
            // The content is passed as the message, so a failing run shows what the report held.
            assertTrue(content, content.contains("Harbor Tech Summit") && content.contains("sydato.harbortech"));
        }
    }

    @Test
    public void onlyTheEighthTapInARowWithTheDrawerOpenCounts() {
        AppDriver.start();
        Activity guide = AppDriver.download(101);
        // Empties the queue of activities started while downloading, so the peeks below see only
        // what the taps start; each call removes one intent until none is left.
        while (shadowOf(guide).getNextStartedActivity() != null) {
            // the screens started before
        }
        View actionBar = openDrawer(guide);
        tap(actionBar, 7);
        assertNull(shadowOf(guide).peekNextStartedActivity());

        // Closing the drawer starts the count again.
        HackyDrawerLayout drawer = guide.findViewById(R.id.folder);
        // Closing without animation lets openDrawer reopen the drawer at once.
        drawer.closeDrawer(GravityCompat.START, false);
        actionBar = openDrawer(guide);
        tap(actionBar, 7);
        assertNull(shadowOf(guide).peekNextStartedActivity());
        // Seven clicks came before this one since the drawer reopened, so this is the eighth in a
        // row; the seven from before the close are not carried over.
        tap(actionBar, 1);
        assertEquals(DiagnosticsActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the guide's drawer and returns the view over its action bar that takes the taps. */
    private static View openDrawer(Activity guide) {
        HackyDrawerLayout drawer = guide.findViewById(R.id.folder);
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.settle();
        ViewGroup toolbar = guide.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Compares exact classes, so only a child that is a plain View matches, never a
            // TextView or another subclass; if no child matches, the method returns null.
            if (toolbar.getChildAt(i).getClass() == View.class) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
        // Settles only after the last click, so no posted work runs between the clicks.
        AppDriver.settle();
    }
}
