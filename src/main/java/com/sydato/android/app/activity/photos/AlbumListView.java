/*
 * Shows an album as a vertical list of photo rows, one list item per entry of the view-type list
 * passed to init. The view type picks the row layout, whose root is an AlbumRowView. Binding a
 * position reads that row's photos from a fresh AlbumPhotoCache, drops null entries and sorts the
 * photos by descending like count. The list then hands the photos and the album id to the row.
 * Nothing shows until init runs, because init sets the album id and the types and installs the
 * adapter.
 */
package com.sydato.android.app.activity.photos;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.cache.AlbumPhotoCache;
import com.sydato.android.rest.model.AlbumPhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The album's rows, one per PhotoRow view type; each row takes the photos the partition placed in
 * it from the album cache.
 */
public class AlbumListView extends RecyclerView {

    /**
     * The big photo of a row has the most likes of the row, so it comes first, as the rows expect.
     */
    private static final Comparator<AlbumPhoto> BIG_PHOTO_FIRST = new Comparator<AlbumPhoto>() {
        @Override
        public int compare(AlbumPhoto photo1, AlbumPhoto photo2) {
            // The arguments are reversed to give descending order: with counts 5 and 9, this
            // compares 9 to 5 and returns a positive value, so the 9-like photo sorts first.
            return photo2.getLikeCount().compareTo(photo1.getLikeCount());
        }
    };

    private long mAlbumId;
    /**
     * Starts empty so the list can be measured before init. Entry i is the view type of album row
     * i, and the same position i is used to read that row's photos from the cache.
     */
    private List<Integer> mViewTypes = new ArrayList<>();

    public AlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows stack vertically, one full row per list item.
        setLayoutManager(new LinearLayoutManager(context));
    }

    public void init(long albumId, List<Integer> viewTypes) {
        mAlbumId = albumId;
        // A null list becomes an empty one, so the adapter reports zero rows instead of failing. A
        // non-null list is kept as given, not copied.
        mViewTypes = viewTypes != null ? viewTypes : new ArrayList<Integer>();
        // A new adapter on every call, so calling init again rebinds all rows with the new album
        // and types.
        setAdapter(new RowAdapter());
    }

    private static class RowHolder extends RecyclerView.ViewHolder {

        private final AlbumRowView rowView;

        private RowHolder(AlbumRowView rowView) {
            super(rowView);
            this.rowView = rowView;
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public int getItemCount() {
            return mViewTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mViewTypes.get(position);
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of every row layout must be an AlbumRowView, or this cast throws.
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new RowHolder((AlbumRowView) LayoutInflater.from(parent.getContext()).inflate(getRowLayout(viewType), parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            // A cache is opened on each bind and closed as soon as the row is read, so no cache
            // stays open between binds.
            AlbumPhotoCache cache = new AlbumPhotoCache(getContext(), mAlbumId);
            List<AlbumPhoto> photos = cache.getPhotoRow(position);
            cache.close();

            // Only the big photo has to come first; equal like counts keep the cache order.
            if (photos != null) {
                // Removes every null entry, so the comparator and the row only ever see real
                // photos.
                photos.removeAll(Collections.singleton(null));
                Collections.sort(photos, BIG_PHOTO_FIRST);
            }

            // The album id is set before bind, so the row already has it while filling its slots.
            holder.rowView.setAlbum(mAlbumId);
            holder.rowView.bind(photos);
        }

        @Override
        public void onViewRecycled(RowHolder holder) {
            // Lets the row release what its slots hold once it scrolls out and is kept for reuse.
            holder.rowView.recycleChildren();
        }

        private int getRowLayout(int viewType) {
            switch (viewType) {
                case PhotoRow.LARGE_LEFT:
                    return R.layout.album_row_large_left;
                case PhotoRow.LARGE_RIGHT:
                    return R.layout.album_row_large_right;
                case PhotoRow.MEDIUM_LEFT:
                    return R.layout.album_row_medium_left;
                case PhotoRow.MEDIUM_RIGHT:
                    return R.layout.album_row_medium_right;
                case PhotoRow.SMALL:
                    return R.layout.album_row_small;
                default:
                    // Any type not matched above, including unknown values, falls back to the
                    // single small layout.
                    return R.layout.album_row_small_single;
            }
        }
    }
}
