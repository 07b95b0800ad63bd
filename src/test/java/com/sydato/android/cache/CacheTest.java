/*
 * Checks the on-device caches against each other. After a sign-in, the current user is cleared and
 * reloaded from the cache. Two AttendeeCache instances for different guides keep their own entries
 * and their own last-checked times. deleteAll(true) removes the entries but keeps the time, while
 * deleteAll() also resets it to 0. WhoLikedCache keeps one time for each id. A second test makes
 * sure a photo is read by its exact id even when another photo's id starts with the same digits.
 */
package com.sydato.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sydato.android.AppDriver;
import com.sydato.android.rest.model.AlbumPhoto;
import com.sydato.android.rest.model.Attendee;
import com.sydato.android.util.AccountUtil;
import com.sydato.android.util.GlobalsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The caches share one store handle; each keeps its own entries and its own last-checked time,
 * which its callers compare with their update interval (0, never checked, is always stale).
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void eachCacheKeepsItsEntriesAndLastCheckedTime() {
        AppDriver.signIn("mira@example.com", "harbor-pass1");
        // Clearing the in-memory user proves that the cache, not the sign-in, supplies the user
        // read below.
        GlobalsUtil.CURRENT_USER = null;
        AccountUtil.loadCurrentUserFromCache(AppDriver.app());
        assertEquals("mira@example.com", GlobalsUtil.CURRENT_USER.getEmail());

        AttendeeCache harbor = new AttendeeCache(AppDriver.app(), "sydato.harbortech");
        AttendeeCache river = new AttendeeCache(AppDriver.app(), "sydato.riverside");
        assertEquals(0L, harbor.getLastTimeChecked());
        long before = System.currentTimeMillis();
        harbor.write(attendee(3));
        harbor.write(attendee(4));
        harbor.updateLastTimeChecked();
        long checked = harbor.getLastTimeChecked();
        // The last-checked time is the clock at the update, so it falls between the time taken
        // before the writes and now.
        assertTrue(checked >= before && checked <= System.currentTimeMillis());
        // The river cache starts empty and unchecked although it shares the store with the harbor
        // cache.
        assertEquals(0L, river.getLastTimeChecked());
        assertEquals(0, river.count());
        assertEquals(checked, harbor.getLastTimeChecked());
        assertEquals(4, harbor.getAttendee(4).getId());

        // deleteAll(true) empties the entries but keeps the last-checked time; the plain
        // deleteAll() after it resets the time to 0.
        assertTrue(harbor.deleteAll(true));
        assertEquals(0, harbor.count());
        assertEquals(checked, harbor.getLastTimeChecked());
        assertTrue(harbor.deleteAll());
        assertEquals(0L, harbor.getLastTimeChecked());

        WhoLikedCache whoLiked = new WhoLikedCache(AppDriver.app(), "sydato.harbortech");
        whoLiked.updateLastTimeChecked(7);
        // Ids 7 and 8 have separate times: 7 was just updated, while 8 was never checked and reads
        // 0.
        assertTrue(whoLiked.getLastTimeChecked(7) >= checked);
        assertEquals(0L, whoLiked.getLastTimeChecked(8));
    }

    @Test
    public void aPhotoIsReadAlthoughAnotherPhotosIdStartsWithItsId() {
        // An album with photos 3 and 30 is cached; photo 3's key is a prefix of 30's.
        AlbumPhotoCache album = new AlbumPhotoCache(AppDriver.app(), 501);
        album.updateCache(Arrays.asList(new Gson().fromJson("[{\"id\": 3}, {\"id\": 30}]", AlbumPhoto[].class)), true);
        // Reading photo 3 must return photo 3 itself, not photo 30, whose key starts with 3's key.
        assertEquals(3, album.getPhoto(3).getId());
    }

    /**
     * The attendee carries only an id, which is all the cache needs to store and read it back.
     */
    private static Attendee attendee(int id) {
        Attendee attendee = new Attendee();
        attendee.setId(id);
        return attendee;
    }
}
