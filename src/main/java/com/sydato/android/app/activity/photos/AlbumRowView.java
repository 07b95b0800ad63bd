/*
 * Base class for the album row layouts: subclasses fill their fixed slots in bind and clear them
 * in recycleChildren. The list sets the album id before every bind.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sydato.android.rest.model.AlbumPhoto;

import java.util.List;

/**
 * One row of an album: a fixed set of photo slots, filled in order from a row's photos.
 */
public abstract class AlbumRowView extends LinearLayout {

    protected long albumId;

    public AlbumRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlbum(long albumId) {
        this.albumId = albumId;
    }

    public abstract void bind(List<AlbumPhoto> photoList);

    public abstract void recycleChildren();

    /**
     * Rows are not always full, so a missing index gives null.
     */
    protected AlbumPhoto getOrReturnNull(List<AlbumPhoto> photoList, int index) {
        // Also gives null for a null list. For example, with three slots and a two-photo list,
        // index 2 gives null and the subclass leaves that slot empty.
        return (photoList != null && index < photoList.size()) ? photoList.get(index) : null;
    }
}
