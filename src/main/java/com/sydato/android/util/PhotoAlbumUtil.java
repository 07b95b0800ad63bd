/*
 * Finds the current guide's photo albums by reading the links of its photo album menu items, in
 * the same way those links are opened. An album id comes from an "album" parameter in the link, or
 * else from the id of the link's last module segment. A link that cannot be parsed or gives no id
 * yields -1, and such items are left out of the id list.
 */
package com.sydato.android.util;

import android.content.Context;

import com.sydato.android.controller.urilauncher.GuideUri;
import com.sydato.android.controller.urilauncher.GuideUriParser;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.persistence.MenuItemsPersistence;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo albums of the current guide: its "Photos" menu items, each linking to one album.
 */
public class PhotoAlbumUtil {

    /**
     * Query parameter in an album link whose value is the album id.
     */
    private static final String KEY_ALBUM_ID = "album";

    /**
     * The menu item of the album, whose link opens it; null when the guide has no such album.
     */
    public static GuideMenuItem getGuideAlbum(Context context, long albumId) {
        for (GuideMenuItem item : GuideUtil.getMenuItemsWithPurpose(context, MenuItemsPersistence.PURPOSE_PHOTO_ALBUM)) {
            // The first item in menu order whose link resolves to the id wins.
            if (getAlbumId(context, item) == albumId) {
                return item;
            }
        }
        return null;
    }

    /**
     * In menu order; empty when the guide has no album.
     */
    public static List<Long> getGuideAlbumIds(Context context) {
        List<Long> albumIds = new ArrayList<>();
        for (GuideMenuItem item : GuideUtil.getMenuItemsWithPurpose(context, MenuItemsPersistence.PURPOSE_PHOTO_ALBUM)) {
            long albumId = getAlbumId(context, item);
            // -1 marks a link that gives no album and is skipped.
            if (albumId != -1L) {
                albumIds.add(albumId);
            }
        }
        return albumIds;
    }

    /**
     * Read the way album links are opened: the "album" parameter, else the id of the last module;
     * -1 when the link gives neither.
     */
    private static long getAlbumId(Context context, GuideMenuItem item) {
        try {
            // The parser may throw ParseException on a malformed link; it is caught below and
            // gives -1.
            GuideUri uri = new GuideUriParser(item.getUrl(), context).parse();
            if (uri.parameters.hasKey(KEY_ALBUM_ID)) {
                // The parameter wins over the module id. A value that is not a number throws
                // NumberFormatException, which also ends in -1.
                return Long.parseLong(uri.parameters.get(KEY_ALBUM_ID));
            }
            // A link with no module segments counts as having no id.
            GuideUri.Segment last = uri.modules.length > 0 ? uri.modules[uri.modules.length - 1] : null;
            return (last != null && last.hasId()) ? last.getId() : -1L;
        } catch (GuideUriParser.ParseException | NumberFormatException e) {
            return -1L;
        }
    }
}
