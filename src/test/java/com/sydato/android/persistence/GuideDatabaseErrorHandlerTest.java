/*
 * Damages guide 101's database file in place and reruns GuideSet.initialize. It then reads
 * manifest.json straight from the bundle to check the values written, and idles until the update
 * the app starts on its own has put a readable guide back.
 */
package com.sydato.android.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sydato.android.AppDriver;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * A downloaded guide whose guide.db got corrupted: the next start of the guide list leaves it out,
 * resets the bundle's manifest so every file counts as outdated, and forces an update from the
 * server, after which the guide is back and readable.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideDatabaseErrorHandlerTest {

    @Test
    public void corruptGuideIsLeftOutAndFetchedAgain() throws Exception {
        AppDriver.start();
        AppDriver.download(101);
        Guide guide = GuideSet.get().getDownloadedWithId(101);
        String path = guide.getDatabasePath();
        // GuideDatabase.clear runs on this path before the bytes change, so the next open meets
        // the damaged file.
        GuideDatabase.clear(path);
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            // The first 100 bytes stay as they were and the rest of the file is overwritten with
            // zeros at the same length; an 8192-byte file gets 8092 zero bytes.
            file.seek(100);
            file.write(new byte[(int) file.length() - 100]);
        }

        // Re-initializing the guide list is the step that opens each downloaded guide's database
        // and meets the damage.
        GuideSet.initialize(AppDriver.app());

        assertNull(GuideSet.get().getDownloadedWithId(101));
        JSONObject manifest = new JSONObject(FileUtils.readFileToString(guide.getBundle().getFile("manifest.json"), "utf-8"));
        assertEquals(0, manifest.getInt("guideVersion"));
        assertEquals(0, manifest.getInt("bundleVersion"));
        assertEquals(0, manifest.getJSONObject("files").getInt("guide.db"));

        // Nine events are what the freshly fetched guide.db holds, the same count the intact
        // download gives.
        AppDriver.idleUntil(() -> GuideSet.get().getDownloadedWithId(101) != null);
        Guide fetched = GuideSet.get().getDownloadedWithId(101);
        assertEquals(9, fetched.getDatabase(AppDriver.app()).getSession().getGuideEventDao().count());
    }
}
