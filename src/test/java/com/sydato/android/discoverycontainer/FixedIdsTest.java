/*
 * Checks the package's own R against the app's resources. Each pinned id must resolve to the named
 * resource, the pinned integer must read 60, the pinned dimen must equal the app's generated one,
 * and the pinned layout must inflate with its view finder view.
 */
package com.sydato.android.discoverycontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hand-kept R of this package names the app's resources by their pinned ids.
 */
@RunWith(RobolectricTestRunner.class)
public class FixedIdsTest {
    @Test
    public void pinnedIdsNameTheirResources() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Unqualified R is this package's R. getResourceName throws if an id matches no resource,
        // so each line checks both that the id exists and that it names the right entry.
        assertEquals("com.sydato.android:id/code", resources.getResourceName(R.id.code));
        assertEquals("com.sydato.android:color/viewfinder_border", resources.getResourceName(R.color.viewfinder_border));
        assertEquals(60, resources.getInteger(R.integer.viewfinder_border_length));
        assertEquals(com.sydato.android.R.dimen.frame_top_margin, R.dimen.frame_top_margin);

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Inflating into a parent attaches the merge layout's children to that parent, so the view
        // finder is found on the parent.
        LayoutInflater.from(parent.getContext()).inflate(R.layout.merge_camera_preview_view_finder, parent);
        assertNotNull(parent.findViewById(R.id.view_finder_view));
    }
}
