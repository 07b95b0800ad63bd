/*
 * Exercises the two download builders against the local server. The public builder reads a guide's
 * info by id; the private builder reads it by redeem code, and each refuses guides it must not
 * hand out. The last test chains build() into GuideSaver.save and checks the result on disk: the
 * bundle, its database and the unpacked files.
 */
package com.sydato.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sydato.android.AppDriver;
import com.sydato.android.util.Guide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * The guide download requests against the stand-in server: a public guide's JSON, a redeem code's
 * XML, and the bundle that follows them, saved and unpacked as the redeem service does.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideDownloadBuilderTest {

    @Test
    public void publicGuideIsReadAndPrivateOneRefused() {
        // getGuideInfo makes the request and parses the guide's JSON into GuideInfo, whose fields
        // are checked one by one.
        GuideSaver.GuideInfo info = new PublicGuideDownloadBuilder(101, AppDriver.app()).getGuideInfo();
        assertEquals("sydato.harbortech", info.productIdentifier);
        assertEquals(101, info.guideId);
        assertEquals("Harbor Tech Summit", info.name);
        assertEquals("Harbor Hall", info.venue.name);
        assertTrue(info.startDate.before(info.endDate));

        try {
            // Guide 103 is the redeem-code guide used below, so asking for it by public id must
            // raise PrivateGuideException.
            new PublicGuideDownloadBuilder(103, AppDriver.app()).getGuideInfo();
            fail("a private guide was given out");
        } catch (PublicGuideDownloadBuilder.PrivateGuideException expected) {
        }
        try {
            // An id the server does not know raises BuildDownloadError instead.
            new PublicGuideDownloadBuilder(999, AppDriver.app()).getGuideInfo();
            fail("an unknown guide was given out");
        } catch (GuideDownloadBuilder.BuildDownloadError expected) {
        }
    }

    @Test
    public void redeemCodeNamesItsGuideAndAWrongOneIsRefused() {
        // The code resolves to guide 103, the same guide the public builder refused.
        GuideSaver.GuideInfo info = new PrivateGuideDownloadBuilder("MAPLE-ORIENT", AppDriver.app()).getGuideInfo();
        assertEquals("sydato.maplecampus", info.productIdentifier);
        assertEquals(103, info.guideId);
        assertEquals("Maple Campus Orientation", info.name);
        assertEquals(1, info.mOwnerId);
        assertEquals("Maple College", info.venue.name);

        try {
            new PrivateGuideDownloadBuilder("NOT-A-CODE", AppDriver.app()).getGuideInfo();
            fail("a wrong code was accepted");
        } catch (PrivateGuideDownloadBuilder.InvalidRedeemCodeException e) {
            // the discovery screen tells a wrong code from other failures by this message
            assertEquals("Invalid redeem code", e.getMessage());
        }
    }

    @Test
    public void redeemedBundleIsSavedAndUnpacked() {
        // build() fetches the guide, and save() writes the bundle into app storage and unpacks it.
        GuideSaver.GuideSave save = new PrivateGuideDownloadBuilder("MAPLE-ORIENT", AppDriver.app()).build();
        Guide guide = new GuideSaver(save).save(AppDriver.app());

        assertTrue(guide.getBundle().exists());
        assertTrue(new File(guide.getDatabasePath()).length() > 0);
        assertEquals("Maple Campus Orientation", guide.getName());
        assertEquals(103, guide.getGuideId());
        String[] files = guide.getBundle().getRootDirectory().list();
        // No .zip name may remain in the bundle's root, so the downloaded archive is gone once it
        // has been unpacked. The file list is the failure message.
        assertFalse(Arrays.toString(files), Arrays.toString(files).contains(".zip"));
    }
}
